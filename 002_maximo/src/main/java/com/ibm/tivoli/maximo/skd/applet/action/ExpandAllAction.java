package com.ibm.tivoli.maximo.skd.applet.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;

/** Expands the selected rows of a chart and every row below them (all rows when none is selected). */
public class ExpandAllAction extends AbstractAction
{
	private final IlvHierarchyChart chart;

	public ExpandAllAction(IlvHierarchyChart chart)
	{
		super(SKDUtility.getSKDUtility().getMessage("ganttviewer_expand_all_label"));
		this.chart = chart;
	}

	public void actionPerformed(ActionEvent e)
	{
		IlvHierarchyNode[] rows = chart.getSelectedRows();
		// Empty selection: every row is expanded.
		if (rows.length == 0)
		{
			chart.expandAllRows();
			return;
		}
		for (IlvHierarchyNode row : rows)
		{
			// Each selected row and everything below it is expanded; rows outside those subtrees
			// keep their state.
			chart.expandAllRows(row);
		}
	}
}
