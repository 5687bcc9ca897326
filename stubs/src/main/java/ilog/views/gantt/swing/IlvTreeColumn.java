// Stand-in for the Gantt core's tree column: a column of the chart's table drawn by the given renderer.
package ilog.views.gantt.swing;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class IlvTreeColumn implements IlvJTableColumn
{
	private final TableColumn column;

	public IlvTreeColumn(Object headerValue, TableCellRenderer renderer, int width, Object identifier)
	{
		column = new TableColumn(0, width, renderer, null);
		column.setHeaderValue(headerValue);
		column.setIdentifier(identifier);
	}

	public TableColumn getColumn()
	{
		return column;
	}
}
