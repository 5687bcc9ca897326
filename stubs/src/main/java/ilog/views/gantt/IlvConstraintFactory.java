// Stand-in for the Gantt core: makes new constraints for a chart.
package ilog.views.gantt;

public interface IlvConstraintFactory {
    IlvConstraint createConstraint(IlvActivity from, IlvActivity to, IlvConstraintType type);
}
