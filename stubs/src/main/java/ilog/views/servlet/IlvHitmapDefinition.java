// Stand-in for the views servlet framework: collects the graphics of a view and writes their boxes (the hitmap) as a
// script array [[x, y, width, height, "tooltip"], ...], shifted by the offset given to renderHitmap.
package ilog.views.servlet;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class IlvHitmapDefinition {
    private IlvManagerView view;
    private final List<IlvGraphic> graphics = new ArrayList<IlvGraphic>();
    private final List<IlvRect> rendered = new ArrayList<IlvRect>();

    public IlvHitmapDefinition() { }

    public void init(IlvManagerView view, int x, int y) {
        this.view = view;
        graphics.clear();
        rendered.clear();
    }

    public IlvManagerView getView() { return view; }

    public void addGraphic(Object graphic) { graphics.add((IlvGraphic) graphic); }

    public List<IlvGraphic> getGraphics() { return graphics; }

    public void renderHitmap(int dx, int dy) {
        rendered.clear();
        IlvTransformer t = view == null ? null : view.getTransformer();
        for (IlvGraphic g : graphics) {
            IlvRect r = g.boundingBox(t);
            r.x += dx;
            r.y += dy;
            rendered.add(r);
        }
    }

    public String getDefinition(StringTokenizer hitInfo) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < rendered.size(); i++) {
            IlvRect r = rendered.get(i);
            String tip = graphics.get(i).getToolTipText();
            if (i > 0) {
                sb.append(',');
            }
            sb.append('[').append(Math.round(r.x)).append(',').append(Math.round(r.y)).append(',')
              .append(Math.round(r.width)).append(',').append(Math.round(r.height)).append(',')
              .append(tip == null ? "null" : '"' + tip.replace("\\", "\\\\").replace("\"", "\\\"") + '"').append(']');
        }
        return sb.append(']').toString();
    }

    public void dispose() {
        graphics.clear();
        rendered.clear();
        view = null;
    }
}
