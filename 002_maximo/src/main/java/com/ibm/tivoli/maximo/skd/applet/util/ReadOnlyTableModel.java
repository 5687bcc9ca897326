/*
 * Wraps another table model so a table shows the same rows, columns and values but can edit no
 * cell; reads and listener registration pass straight to the wrapped model, so the changes it
 * announces still reach the table.
 */
package com.ibm.tivoli.maximo.skd.applet.util;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/** A table model that answers like the one it wraps but lets no cell be edited. */
public class ReadOnlyTableModel implements TableModel
{
	private final TableModel model;

	public ReadOnlyTableModel(TableModel model)
	{
		this.model = model;
	}

	public int getRowCount()
	{
		return model.getRowCount();
	}

	public int getColumnCount()
	{
		return model.getColumnCount();
	}

	public String getColumnName(int columnIndex)
	{
		return model.getColumnName(columnIndex);
	}

	public Class<?> getColumnClass(int columnIndex)
	{
		return model.getColumnClass(columnIndex);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Always false, so a JTable never starts a cell editor.
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return model.getValueAt(rowIndex, columnIndex);
	}

	/**
	 * Ignores the value, so the wrapped model stays unchanged.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
	}

	public void addTableModelListener(TableModelListener l)
	{
		model.addTableModelListener(l);
	}

	public void removeTableModelListener(TableModelListener l)
	{
		model.removeTableModelListener(l);
	}
}
