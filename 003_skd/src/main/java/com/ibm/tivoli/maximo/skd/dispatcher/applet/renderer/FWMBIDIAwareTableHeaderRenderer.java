/*
 * Lets the wrapped renderer draw each header cell, then sets the cell's direction and, for a
 * label, its alignment from the window's mirroring setting.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;

/**
 * Draws the table headers with the given renderer, right to left when the window is mirrored.
 */
public class FWMBIDIAwareTableHeaderRenderer implements TableCellRenderer
{
	private final TableCellRenderer delegate;

	public FWMBIDIAwareTableHeaderRenderer(TableCellRenderer delegate)
	{
		this.delegate = delegate;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The setting is read on every call, so a header painted after mirroring changes picks up
		// the new direction.
		boolean mirrored = FWMUtility.getUtility().isGUIMirrored();
		c.applyComponentOrientation(mirrored ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
		// Only labels have their text alignment changed; other components only get their
		// orientation.
		if (c instanceof JLabel)
		{
			((JLabel) c).setHorizontalAlignment(mirrored ? SwingConstants.RIGHT : SwingConstants.LEFT);
		}
		return c;
	}
}
