/*
 * Collapses chart rows: the selected ones or, when nothing is selected, the root row's direct
 * children, which it reads from the chart's model.
 */
package com.ibm.tivoli.maximo.skd.applet.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;

/** Collapses the selected rows of a chart (the root's children when none is selected). */
public class CollapseAllAction extends AbstractAction
{
	private final IlvHierarchyChart chart;

	public CollapseAllAction(IlvHierarchyChart chart)
	{
		// The label comes from the window's messages under the collapse-all key.
		super(SKDUtility.getSKDUtility().getMessage("ganttviewer_collapse_all_label"));
		this.chart = chart;
	}

	public void actionPerformed(ActionEvent e)
	{
		IlvHierarchyNode[] rows = chart.getSelectedRows();
		// With no selection and no root row, rows stays empty and nothing is collapsed.
		if (rows.length == 0 && chart.getRootRow() != null)
		{
			// Only the direct children are gathered, so a root holding A and B collapses A and B.
			int n = chart.getGanttModel().getChildCount(chart.getRootRow());
			rows = new IlvHierarchyNode[n];
			for (int i = 0; i < n; i++)
			{
				rows[i] = chart.getGanttModel().getChild(chart.getRootRow(), i);
			}
		}
		for (IlvHierarchyNode row : rows)
		{
			chart.collapseRow(row);
		}
	}
}
