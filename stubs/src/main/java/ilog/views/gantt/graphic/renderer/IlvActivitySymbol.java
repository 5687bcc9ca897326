// Stand-in for the Gantt core: a small symbol drawn at the start of an activity (e.g. a milestone).
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;

public class IlvActivitySymbol extends IlvBasicActivityBar {
    public IlvActivitySymbol() { }

    private int shape;

    /** The symbol's shape (kept; the stand-in draws a square). */
    public int getShape() { return shape; }

    public void setShape(int shape) { this.shape = shape; }

    /** A square as high as the graphic, centred on its start. */
    @Override public IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t) {
        IlvRect r = ag.boundingBox(t);
        return new IlvRect(r.x - r.height / 2, r.y, r.height, r.height);
    }
}
