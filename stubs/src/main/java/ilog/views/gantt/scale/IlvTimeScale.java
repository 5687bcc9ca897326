// Stand-in for the Gantt core: the time scale above a Gantt sheet (a plain Swing component).
package ilog.views.gantt.scale;

import java.awt.Dimension;
import javax.swing.JComponent;

public class IlvTimeScale extends JComponent {
    private IlvTimeScaleRow[] rows = new IlvTimeScaleRow[0];
    private java.util.TimeZone timeZone = java.util.TimeZone.getDefault();

    public IlvTimeScale() {
        setPreferredSize(new Dimension(100, 40));
    }

    public int getRowCount() { return rows.length; }

    public IlvTimeScaleRow getRow(int index) { return rows[index]; }

    public void setRow(int index, IlvTimeScaleRow row) { rows[index] = row; }

    protected void setRows(IlvTimeScaleRow[] rows) { this.rows = rows; }

    public java.util.TimeZone getTimeZone() { return timeZone; }

    public void setTimeZone(java.util.TimeZone zone) { timeZone = zone; }
}
