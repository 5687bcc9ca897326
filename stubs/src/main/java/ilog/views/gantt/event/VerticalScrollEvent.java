// Stand-in for the Gantt core events: the vertical position of a chart changed.
package ilog.views.gantt.event;

import java.util.EventObject;

public class VerticalScrollEvent extends EventObject {
    private final int value;

    public VerticalScrollEvent(Object source, int value) {
        super(source);
        this.value = value;
    }

    public int getValue() { return value; }
}
