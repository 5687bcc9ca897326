// Stand-in for the Gantt core events: a change of a constraint.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvConstraint;
import java.util.EventObject;

public class ConstraintEvent extends EventObject {
    private final IlvConstraint constraint;
    private boolean aboutToChange;
    private boolean vetoed;

    public ConstraintEvent(IlvConstraint constraint) {
        this(constraint, constraint, false);
    }

    public ConstraintEvent(IlvConstraint constraint, boolean aboutToChange) {
        this(constraint, constraint, aboutToChange);
    }

    protected ConstraintEvent(Object source, IlvConstraint constraint, boolean aboutToChange) {
        super(source);
        this.constraint = constraint;
        this.aboutToChange = aboutToChange;
    }

    public IlvConstraint getConstraint() { return constraint; }

    public boolean isAboutToChangeEvent() { return aboutToChange; }

    public boolean isChangedEvent() { return !aboutToChange; }

    public void veto() { vetoed = true; }

    public boolean isVetoed() { return vetoed; }
}
