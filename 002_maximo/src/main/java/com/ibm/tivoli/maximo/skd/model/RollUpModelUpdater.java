/*
 * Build the updater with a processor for the model's tree and optional visitors and handler, then
 * call update on the root or on any subtree. The counters add up across calls on the same
 * instance.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import psdi.util.MXException;

/**
 * Walks an activity tree depth first: a leaf goes to the item visitor, a parent to the summary
 * visitor after all its children. Each changed activity is marked uncommitted and handed to the
 * change handler.
 */
public class RollUpModelUpdater
{
	public interface ItemVisitor
	{
		boolean updateItem(IMXActivity item) throws MXException;
	}

	public interface SummaryVisitor
	{
		boolean updateSummary(IMXActivity parent, List<IMXActivity> children) throws MXException;
	}

	private final IMXActivityModelProcessor processor;
	private final ItemVisitor itemVisitor;
	private final SummaryVisitor summaryVisitor;
	private final IMXGanttModelChangedHandler changeHandler;

	private int processed = 0;
	private int changed = 0;

	public RollUpModelUpdater(IMXActivityModelProcessor processor, ItemVisitor itemVisitor, SummaryVisitor summaryVisitor,
			IMXGanttModelChangedHandler changeHandler)
	{
		this.processor = processor;
		this.itemVisitor = itemVisitor;
		this.summaryVisitor = summaryVisitor;
		this.changeHandler = changeHandler;
	}

	public void update(IMXActivity activity) throws MXException
	{
		// processed counts every activity visited, leaves and parents alike: a parent with two
		// leaf children adds 3.
		processed++;
		// A childless activity always goes to the item visitor and never to the summary visitor.
		if (processor.getChildActivityCount(activity) == 0)
		{
			if (itemVisitor != null && itemVisitor.updateItem(activity))
			{
				markChanged(activity);
			}
			return;
		}
		List<IMXActivity> children = new ArrayList<IMXActivity>();
		Iterator<IMXActivity> it = processor.childActivityIterator(activity);
		// Children are updated before the list reaches the summary visitor, so it sees their new
		// values. A null iterator leaves the list empty, and the summary visitor is still called
		// with it.
		while (it != null && it.hasNext())
		{
			IMXActivity child = it.next();
			update(child);
			children.add(child);
		}
		if (summaryVisitor != null && summaryVisitor.updateSummary(activity, children))
		{
			markChanged(activity);
		}
	}

	private void markChanged(IMXActivity activity)
	{
		changed++;
		activity.setProperty("_UNCOMMITTED", Boolean.TRUE);
		if (changeHandler != null)
		{
			changeHandler.handleModifiedActivity(activity);
		}
	}

	public int getProcessed()
	{
		return processed;
	}

	public int getChanged()
	{
		return changed;
	}
}
