/*
 * Serializable bean for a scheduler object: its names, its data group, a sequence number and a
 * growing list of manager descriptions. Managers are kept in the order addObjectManagerInfo was
 * called, and the iterator returns them in that order. Nothing here sorts them by invocation
 * sequence.
 */
package com.ibm.tivoli.maximo.skd.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An object shown by a scheduler object (SKDOBJECT row) with its data managers in invocation order.
 */
public class SKDObjectInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Final, so the list itself is never replaced; it starts empty, so the iterator yields nothing
	 * until a manager is added.
	 */
	private final ArrayList<SKDObjectManagerInfo> objectManagers = new ArrayList<SKDObjectManagerInfo>();

	private String objectName;
	private String sKDObjectName;
	private String sameAsObjectName;
	private String dataGroupName;
	private int objectSequence;

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getSKDObjectName() {
		return sKDObjectName;
	}

	public void setSKDObjectName(String sKDObjectName) {
		this.sKDObjectName = sKDObjectName;
	}

	public String getSameAsObjectName() {
		return sameAsObjectName;
	}

	public void setSameAsObjectName(String sameAsObjectName) {
		this.sameAsObjectName = sameAsObjectName;
	}

	public String getDataGroupName() {
		return dataGroupName;
	}

	public void setDataGroupName(String dataGroupName) {
		this.dataGroupName = dataGroupName;
	}

	public int getObjectSequence() {
		return objectSequence;
	}

	public void setObjectSequence(int objectSequence) {
		this.objectSequence = objectSequence;
	}

	public void addObjectManagerInfo(SKDObjectManagerInfo info) {
		objectManagers.add(info);
	}

	/**
	 * Returns the live list's iterator, so its remove call changes this object's list, and adding
	 * a manager during iteration makes the iterator fail on its next step.
	 */
	public Iterator<SKDObjectManagerInfo> getObjectManagerInfoIterator() {
		return objectManagers.iterator();
	}

}
