/*
 * Renders the tree column of the resource table: a resource's name, padded on the left according
 * to how many ancestors it has.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.property.IlvResourceNameProperty;
import ilog.views.gantt.swing.IlvJTable;

/**
 * The tree column of the resource table: each resource's name, indented by its depth in the tree.
 */
public class TreeTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	private final IlvResourceNameProperty property;

	public TreeTableCellRenderer(IlvResourceNameProperty property)
	{
		this.property = property;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Object text = value;
		int depth = 0;
		// Any other value, or a plain JTable, is shown as given at depth 0.
		if (value instanceof IlvHierarchyNode && table instanceof IlvJTable)
		{
			IlvHierarchyNode node = (IlvHierarchyNode) value;
			text = property.getValue(node);
			IlvGanttModel model = ((IlvJTable) table).getHierarchyChart().getGanttModel();
			// Counts ancestors up to the top. The root resource has depth 0 and its children have
			// depth 1.
			for (IlvHierarchyNode p = model.getParent(node); p != null; p = model.getParent(p))
			{
				depth++;
			}
		}
		JLabel l = (JLabel) super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		// Runs after the default renderer, so this padding replaces the focus border that renderer
		// sets. Depth 0 or 1 gives 4 px, depth 2 gives 16 px, and depth 3 gives 28 px.
		l.setBorder(BorderFactory.createEmptyBorder(0, 4 + 12 * Math.max(0, depth - 1), 0, 0));
		return l;
	}
}
