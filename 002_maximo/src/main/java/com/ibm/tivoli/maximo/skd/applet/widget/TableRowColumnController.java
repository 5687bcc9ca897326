/*
 * One adapter on the table tracks the row and column under the mouse in two fields, both -1 when
 * the mouse is outside every cell. Rows and columns change independently, so moving along a row
 * fires only column events.
 */
package com.ibm.tivoli.maximo.skd.applet.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/** Tells its listeners when the mouse enters or leaves a row or a column of a table. */
public class TableRowColumnController
{
	public interface RowListener
	{
		void onRowExited(JTable table, int row, MouseEvent evt);

		void onRowEntered(JTable table, int row, MouseEvent evt);
	}

	public interface ColumnListener
	{
		void onColumnExited(JTable table, int col, MouseEvent evt);

		void onColumnEntered(JTable table, int col, MouseEvent evt);
	}

	private int row = -1;

	private int col = -1;

	public TableRowColumnController(final JTable table, final RowListener rl, final ColumnListener cl)
	{
		MouseAdapter a = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				// rowAtPoint and columnAtPoint return -1 off the cells, which moveTo treats the
				// same as leaving the table.
				moveTo(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()), e);
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				moveTo(-1, -1, e);
			}

			private void moveTo(int r, int c, MouseEvent e)
			{
				if (r != row)
				{
					if (row >= 0 && rl != null)
					{
						rl.onRowExited(table, row, e);
					}
					// Each change fires exit for the old index before enter for the new one:
					// moving from row 2 to row 3 gives onRowExited(2), then onRowEntered(3).
					row = r;
					if (row >= 0 && rl != null)
					{
						rl.onRowEntered(table, row, e);
					}
				}
				if (c != col)
				{
					if (col >= 0 && cl != null)
					{
						cl.onColumnExited(table, col, e);
					}
					col = c;
					if (col >= 0 && cl != null)
					{
						cl.onColumnEntered(table, col, e);
					}
				}
			}
		};
		table.addMouseListener(a);
		table.addMouseMotionListener(a);
	}
}
