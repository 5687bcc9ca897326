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
				Object v = value instanceof IlvUserPropertyHolder ? ((IlvUserPropertyHolder) value).getProperty(CustomResourceColumn.this.propertyName) : null;
				return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
			}
		});
	}

	public void setPropertyName(String propertyName)
	{
		this.propertyName = propertyName;
	}
}
