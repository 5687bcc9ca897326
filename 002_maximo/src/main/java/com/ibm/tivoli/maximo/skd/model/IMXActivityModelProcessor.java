package com.ibm.tivoli.maximo.skd.model;

import java.util.Iterator;

/**
 * Walks the activity tree of one kind of schedule model.
 */
public interface IMXActivityModelProcessor
{
	IMXActivity getRootActivity();

	/**
	 * RollUpModelUpdater treats a count of 0 as a leaf.
	 */
	int getChildActivityCount(IMXActivity parent);

	/**
	 * RollUpModelUpdater treats a null iterator as no children.
	 */
	Iterator<IMXActivity> childActivityIterator(IMXActivity parent);
}
