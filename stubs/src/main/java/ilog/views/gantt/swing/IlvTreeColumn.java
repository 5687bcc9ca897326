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

	/** The column's renderer; for a tree, the renderer of its nodes (labels and icons). */
	public TableCellRenderer getRenderer()
	{
		if (column.getCellRenderer() instanceof javax.swing.JTree)
		{
			javax.swing.JTree tree = (javax.swing.JTree) column.getCellRenderer();
			if (!(tree.getCellRenderer() instanceof NodeRenderer))
				tree.setCellRenderer(new NodeRenderer());
			return (NodeRenderer) tree.getCellRenderer();
		}
		return column.getCellRenderer();
	}

	/** Draws a tree's nodes (a default tree renderer that can also stand as the column's renderer). */
	public static class NodeRenderer extends javax.swing.tree.DefaultTreeCellRenderer implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			return getTreeCellRendererComponent(new javax.swing.JTree(), value, isSelected, false, true, row, hasFocus);
		}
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
