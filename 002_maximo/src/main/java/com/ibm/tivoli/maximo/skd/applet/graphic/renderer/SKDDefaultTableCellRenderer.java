/*
 * Draws resource table cells whose value is the row's resource object by showing the property
 * named by the column's identifier. Any other value is drawn as given.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import ilog.views.gantt.property.IlvUserPropertyHolder;

/** A resource table cell: the row's value of the column's property (the column's identifier). */
public class SKDDefaultTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (value instanceof IlvUserPropertyHolder)
		{
			Object id = table.getColumnModel().getColumn(column).getIdentifier();
			// A column without an identifier gets a null value, which the default renderer shows
			// as an empty cell.
			value = id == null ? null : ((IlvUserPropertyHolder) value).getProperty(id.toString());
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
