// Stand-in for balloontip's table-cell balloon under its pre-1.2.4 name (the callers' name; 1.2.4.1 calls it TableCellBalloonTip). Delete it if the build moves to balloontip 1.2.1.
package net.java.balloontip;

import javax.swing.JComponent;
import javax.swing.JTable;

import net.java.balloontip.styles.BalloonTipStyle;

public class TablecellBalloonTip extends TableCellBalloonTip
{
	private static final long serialVersionUID = 1L;

	public TablecellBalloonTip(JTable table, JComponent component, int row, int column, BalloonTipStyle style, Orientation orientation,
			AttachLocation attachLocation, int horizontalOffset, int verticalOffset, boolean useCloseButton)
	{
		super(table, component, row, column, style, orientation, attachLocation, horizontalOffset, verticalOffset, useCloseButton);
	}
}
