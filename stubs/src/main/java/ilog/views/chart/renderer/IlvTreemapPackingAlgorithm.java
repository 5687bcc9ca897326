// Stand-in for the layout of a node's subtree in a rectangle: children get slices proportional to their areas, the slicing direction alternating by level: IlvTreemapPackingAlgorithm.
package ilog.views.chart.renderer;

import ilog.views.chart.renderer.internal.IlvTreemapGraphicObject;
import java.util.HashMap;
import java.util.List;

public class IlvTreemapPackingAlgorithm {
    public HashMap<Object, IlvTreemapGraphicObject> graphicObjects;
    private final IlvTreemapChartRenderer renderer;
    private final boolean startHorizontal;
    public IlvTreemapPackingAlgorithm(IlvTreemapChartRenderer renderer, boolean startHorizontal) {
        this.renderer = renderer;
        this.startHorizontal = startHorizontal;
    }
    public void setGeometry(Object node, double xmin, double xmax, double ymin, double ymax) {
        layout(node, xmin, xmax, ymin, ymax, startHorizontal);
    }
    private void layout(Object node, double xmin, double xmax, double ymin, double ymax, boolean horizontal) {
        IlvTreemapGraphicObject g = graphicObjects.get(node);
        if (g == null) return;
        g.outer_xmin = g.inner_xmin = xmin;
        g.outer_xmax = g.inner_xmax = xmax;
        g.outer_ymin = g.inner_ymin = ymin;
        g.outer_ymax = g.inner_ymax = ymax;
        List<?> children = renderer.getTreeModel().getChildren(node);
        double total = 0;
        for (Object c : children) if (graphicObjects.get(c) != null) total += graphicObjects.get(c).getTotalArea();
        double pos = horizontal ? xmin : ymax;
        for (Object c : children) {
            IlvTreemapGraphicObject cg = graphicObjects.get(c);
            if (cg == null) continue;
            double share = total > 0 ? cg.getTotalArea() / total : 0;
            if (horizontal) {
                double next = pos + share * (xmax - xmin);
                layout(c, pos, next, ymin, ymax, false);
                pos = next;
            } else {
                double next = pos - share * (ymax - ymin);
                layout(c, xmin, xmax, next, pos, true);
                pos = next;
            }
        }
    }
}
