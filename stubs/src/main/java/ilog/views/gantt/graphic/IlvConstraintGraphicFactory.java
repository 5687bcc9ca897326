// Stand-in for the Gantt core: makes the graphic of a constraint.
package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvConstraint;

public interface IlvConstraintGraphicFactory {
    IlvConstraintGraphic createConstraintGraphic(IlvConstraint constraint);
}
