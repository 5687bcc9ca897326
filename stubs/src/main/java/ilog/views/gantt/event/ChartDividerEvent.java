// Stand-in for the Gantt core events: the divider between table and sheet moved.
package ilog.views.gantt.event;

import java.util.EventObject;

public class ChartDividerEvent extends EventObject {
    private final int dividerLocation;

    public ChartDividerEvent(Object source, int dividerLocation) {
        super(source);
        this.dividerLocation = dividerLocation;
    }

    public int getDividerLocation() { return dividerLocation; }
}
