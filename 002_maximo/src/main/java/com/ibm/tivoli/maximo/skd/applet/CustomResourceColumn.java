package com.ibm.tivoli.maximo.skd.applet;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import ilog.views.gantt.property.IlvUserPropertyHolder;

/**
 * A column of the resource table that shows one property of each resource row.
 */
public class CustomResourceColumn extends TableColumn
{
	private static final long serialVersionUID = 1L;

	private String propertyName;

	public CustomResourceColumn(String title, int width, String propertyName)
	{
		// Every such column uses model index 0 and so receives the row's whole value. The renderer
		// picks the property out of that value.
		super(0, width);
		setHeaderValue(title);
		setIdentifier(propertyName);
		this.propertyName = propertyName;
		setCellRenderer(new DefaultTableCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				// A value that holds no user properties renders as an empty cell. propertyName is
				// read at paint time, so setPropertyName takes effect on the next repaint.
				Object v = value instanceof IlvUserPropertyHolder ? ((IlvUserPropertyHolder) value).getProperty(CustomResourceColumn.this.propertyName) : null;
				return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
			}
		});
	}

	private boolean hasAppLink;

	private javax.swing.table.TableColumnModel model;

	public CustomResourceColumn(String title, String propertyName)
	{
		this(title, 100, propertyName);
	}

	public void setHasAppLink(boolean hasAppLink)
	{
		this.hasAppLink = hasAppLink;
	}

	public boolean hasAppLink()
	{
		return hasAppLink;
	}

	public TableColumn getColumn()
	{
		return this;
	}

	/** A table's column model listens to the columns it holds: that is the table this column is in. */
	@Override
	public synchronized void addPropertyChangeListener(java.beans.PropertyChangeListener l)
	{
		super.addPropertyChangeListener(l);
		if (l instanceof javax.swing.table.TableColumnModel)
			model = (javax.swing.table.TableColumnModel) l;
	}

	/** The position of this column in its table (-1 before it is added). */
	public int getColumnIndex()
	{
		// Columns are compared by identity, so an equal but distinct column is not found.
		for (int i = 0; model != null && i < model.getColumnCount(); i++)
			if (model.getColumn(i) == this)
				return i;
		return -1;
	}

	public void setPropertyName(String propertyName)
	{
		// The identifier set in the constructor keeps the old name.
		this.propertyName = propertyName;
	}
}
