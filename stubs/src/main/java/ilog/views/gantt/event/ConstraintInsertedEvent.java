// Stand-in for the Gantt core events: a constraint was added to the model.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;

public class ConstraintInsertedEvent extends ConstraintEvent {
    public ConstraintInsertedEvent(IlvGanttModel model, IlvConstraint constraint) {
        super(model, constraint, false);
    }

    public IlvGanttModel getGanttModel() { return (IlvGanttModel) getSource(); }
}
