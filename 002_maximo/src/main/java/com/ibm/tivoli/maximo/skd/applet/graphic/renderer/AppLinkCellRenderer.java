package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/** A resource table cell that links to an application: its value drawn as a link. */
public class AppLinkCellRenderer extends SKDDefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Super sets the colours on each call, so the link colour must be set after it. Selected
		// cells keep the selection colour.
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected)
			c.setForeground(Color.BLUE);
		return c;
	}
}
