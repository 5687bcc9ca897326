// Stand-in for the Gantt core events: listens to divider moves.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface ChartDividerListener extends EventListener {
    void chartDividerLocationChanged(ChartDividerEvent event);
}
