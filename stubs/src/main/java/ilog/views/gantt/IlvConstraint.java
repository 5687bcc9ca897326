// Stand-in for the Gantt core: a constraint between two activities.
package ilog.views.gantt;

public interface IlvConstraint {
    void setGanttModelImpl(IlvGanttModel model);
    IlvActivity getFromActivity();
    IlvActivity getToActivity();
    IlvConstraintType getType();
    void setType(IlvConstraintType type);
}
