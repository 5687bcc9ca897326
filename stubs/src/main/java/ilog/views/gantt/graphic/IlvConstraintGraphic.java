// Stand-in for the Gantt core: the link drawn for a constraint, from the end of one activity graphic to the start of another.
package ilog.views.gantt.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvConstraint;

public class IlvConstraintGraphic extends ilog.views.IlvGraphic {
    private final IlvConstraint constraint;
    private IlvActivityGraphic from;
    private IlvActivityGraphic to;

    public IlvConstraintGraphic(IlvConstraint constraint, IlvActivityGraphic from, IlvActivityGraphic to) {
        this.constraint = constraint;
        this.from = from;
        this.to = to;
    }

    public IlvConstraint getConstraint() { return constraint; }

    public IlvActivityGraphic getFrom() { return from; }

    public IlvActivityGraphic getTo() { return to; }

    @Override public IlvRect boundingBox(IlvTransformer t) {
        if (from == null || to == null) {
            return new IlvRect();
        }
        IlvRect a = from.boundingBox(t);
        IlvRect b = to.boundingBox(t);
        float x0 = Math.min(a.x + a.width, b.x);
        float x1 = Math.max(a.x + a.width, b.x);
        float y0 = Math.min(a.y + a.height / 2, b.y + b.height / 2);
        float y1 = Math.max(a.y + a.height / 2, b.y + b.height / 2);
        return new IlvRect(x0, y0, x1 - x0, y1 - y0);
    }
}
