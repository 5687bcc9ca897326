// Stand-in for the Gantt core: the selection of an activity graphic; its handles are the corners of the graphic's box.
package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;

public class IlvActivityGraphicSelection extends IlvSelection {
    private final String[] properties;

    public IlvActivityGraphicSelection(IlvActivityGraphic graphic, String[] properties) {
        super(graphic);
        this.properties = properties;
    }

    public IlvActivityGraphic getActivityGraphic() { return (IlvActivityGraphic) getObject(); }

    public String[] getProperties() { return properties; }

    public int getHandlesCount(IlvTransformer t) { return 4; }

    /** Handle i: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left of the graphic's box. */
    public IlvPoint getHandle(int i, IlvTransformer t) {
        IlvRect r = getObject().boundingBox(t);
        switch (i) {
        case 0: return new IlvPoint(r.x, r.y);
        case 1: return new IlvPoint(r.x + r.width, r.y);
        case 2: return new IlvPoint(r.x + r.width, r.y + r.height);
        default: return new IlvPoint(r.x, r.y + r.height);
        }
    }
}
