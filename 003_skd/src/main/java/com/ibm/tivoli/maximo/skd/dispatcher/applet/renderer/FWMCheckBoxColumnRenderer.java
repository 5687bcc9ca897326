/*
 * Builds a table column whose cells show a check box for the row's named user property. A row
 * without the property shows an empty cell.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import ilog.views.gantt.property.IlvUserPropertyHolder;

/**
 * The resource table's check box column: checked when the row's property is "true" (a labor or
 * crew row shown on the map), blank for rows without the property.
 */
public class FWMCheckBoxColumnRenderer extends TableColumn
{
	private static final long serialVersionUID = 1L;

	private final int columnWidth;

	public FWMCheckBoxColumnRenderer(String title, int width, final String propertyName)
	{
		// Model index 0 and the given width; the property name becomes the column's identifier.
		super(0, width);
		this.columnWidth = width;
		setHeaderValue(title);
		setIdentifier(propertyName);
		// One check box and one label are reused for every cell, so each call must set their state
		// and background again.
		final JCheckBox box = new JCheckBox();
		box.setHorizontalAlignment(SwingConstants.CENTER);
		final JLabel none = new JLabel();
		none.setOpaque(true);
		setCellRenderer(new TableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				Object flag = value instanceof IlvUserPropertyHolder ? ((IlvUserPropertyHolder) value).getProperty(propertyName) : null;
				// A missing or empty value gives the plain label, coloured like the row so a
				// selected row stays highlighted.
				if (flag == null || flag.toString().length() == 0)
				{
					none.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
					return none;
				}
				// The check is set when the text is "true" in any case, so "TRUE" is checked and
				// "yes" or "1" is not.
				box.setSelected(Boolean.parseBoolean(String.valueOf(flag)));
				box.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
				return box;
			}
		});
	}

	/**
	 * The width given at construction, which does not follow later resizing.
	 */
	public int getColumnWidth()
	{
		return columnWidth;
	}
}
