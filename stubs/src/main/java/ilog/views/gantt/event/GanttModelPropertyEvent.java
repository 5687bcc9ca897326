// Stand-in for the Gantt core events: a property of the whole model changes (adjusting, batching).
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import java.beans.PropertyChangeEvent;

public class GanttModelPropertyEvent extends PropertyChangeEvent {
    public GanttModelPropertyEvent(IlvGanttModel model, String name, Object oldValue, Object newValue) {
        super(model, name, oldValue, newValue);
    }

    public IlvGanttModel getGanttModel() { return (IlvGanttModel) getSource(); }
}
