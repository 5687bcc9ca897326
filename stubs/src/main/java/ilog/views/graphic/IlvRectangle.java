// Stand-in for the views framework: a rectangle graphic with a tool tip.
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvRectangle extends IlvGraphic {
    private final IlvRect rect;
    private String toolTipText;

    public IlvRectangle(IlvRect rect) { this.rect = new IlvRect(rect); }

    @Override public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = new IlvRect(rect);
        if (t != null) {
            t.apply(r);
        }
        return r;
    }

    private boolean fillOn;

    public boolean isFillOn() { return fillOn; }

    public void setFillOn(boolean fillOn) { this.fillOn = fillOn; }

    public void setToolTipText(String text) { toolTipText = text; }

    @Override public String getToolTipText() { return toolTipText; }
}
