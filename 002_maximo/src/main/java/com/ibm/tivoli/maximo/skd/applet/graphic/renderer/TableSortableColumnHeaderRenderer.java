package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Header of a sortable table column: remembers the identifier of the column the table is sorted
 * by and marks that column's header.
 */
public class TableSortableColumnHeaderRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	private Object sort;

	public Object getSort()
	{
		return sort;
	}

	public void setSort(Object columnId)
	{
		this.sort = columnId;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		// Called for its fonts and colours; the text is set again below.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		Object id = table == null ? null : table.getColumnModel().getColumn(column).getIdentifier();
		// Matched by equals against the column identifier, so a header reordered by the user keeps
		// its mark. Unsorted headers show the bare value.
		setText((value == null ? "" : value.toString()) + (sort != null && sort.equals(id) ? " \u25B2" : ""));
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		// One component serves every header, so each call must set the text and border afresh.
		return this;
	}
}
