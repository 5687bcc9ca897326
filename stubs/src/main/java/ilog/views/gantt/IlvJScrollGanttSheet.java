// Stand-in for the Gantt core: the Gantt sheet with its time scale above it (a plain Swing container); scrolls the chart's time window.
package ilog.views.gantt;

import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.scale.IlvTimeScale;
import java.awt.BorderLayout;
import java.util.Date;
import javax.swing.JComponent;

public class IlvJScrollGanttSheet extends JComponent implements IlvTimeScrollable, IlvVerticalScrollable {
    private final IlvHierarchyChart chart;

    public IlvJScrollGanttSheet(IlvHierarchyChart chart, IlvTimeScale timeScale, IlvGanttSheet sheet) {
        this.chart = chart;
        setLayout(new BorderLayout());
        add(timeScale, BorderLayout.NORTH);
        add(sheet, BorderLayout.CENTER);
    }

    public IlvGanttSheet getGanttSheet() { return chart.getGanttSheet(); }

    public Date getVisibleTime() { return chart.getVisibleTime(); }

    public void setVisibleTime(Date time) { chart.setVisibleTime(time); }

    public IlvDuration getVisibleDuration() { return chart.getVisibleDuration(); }

    public void setVisibleDuration(IlvDuration duration) { chart.setVisibleDuration(duration); }

    public IlvTimeInterval getVisibleInterval() { return chart.getVisibleInterval(); }

    public void setVisibleInterval(Date time, IlvDuration duration) { chart.setVisibleInterval(time, duration); }

    public Date getMinVisibleTime() { return chart.getMinVisibleTime(); }

    public Date getMaxVisibleTime() { return chart.getMaxVisibleTime(); }

    public int getVerticalPosition() { return chart.getVerticalPosition(); }

    public void setVerticalPosition(int position) { chart.setVerticalPosition(position); }
}
