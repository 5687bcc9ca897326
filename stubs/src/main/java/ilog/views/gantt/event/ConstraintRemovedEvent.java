// Stand-in for the Gantt core events: a constraint was removed from the model.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;

public class ConstraintRemovedEvent extends ConstraintEvent {
    private final boolean propagated;

    public ConstraintRemovedEvent(IlvGanttModel model, IlvConstraint constraint, boolean propagated) {
        super(model, constraint, false);
        this.propagated = propagated;
    }

    public IlvGanttModel getGanttModel() { return (IlvGanttModel) getSource(); }

    public boolean wasPropagated() { return propagated; }
}
