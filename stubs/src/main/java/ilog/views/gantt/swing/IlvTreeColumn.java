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

	private Object renderPolicy;

	/** A tree column with its header; drawn by the default renderer. */
	public IlvTreeColumn(Object headerValue)
	{
		this(headerValue, null, 75, headerValue);
	}

	public TableCellRenderer getRenderer()
	{
		return column.getCellRenderer();
	}

	/** The tree drawn in the column, when its renderer is one. */
	public javax.swing.JTree getTree()
	{
		return column.getCellRenderer() instanceof javax.swing.JTree ? (javax.swing.JTree) column.getCellRenderer() : new javax.swing.JTree();
	}

	public Object getRenderPolicy()
	{
		return renderPolicy;
	}

	public void setRenderPolicy(Object policy)
	{
		renderPolicy = policy;
	}

	public TableColumn getColumn()
	{
		return column;
	}
}
