// Stand-in for the Gantt core events: rows or objects of a chart were selected or deselected.
package ilog.views.gantt.event;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
    private final Object object;
    private final boolean selected;

    public SelectionEvent(Object source, Object object, boolean selected) {
        super(source);
        this.object = object;
        this.selected = selected;
    }

    public Object getObject() { return object; }

    public boolean isSelected() { return selected; }
}
