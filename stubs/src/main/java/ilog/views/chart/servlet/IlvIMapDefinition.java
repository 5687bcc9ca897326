// Stand-in for the chart library core: which objects of a chart get image-map areas (every object, without attributes).
package ilog.views.chart.servlet;

import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import javax.swing.tree.TreePath;

public class IlvIMapDefinition {
    private boolean chartOrigin;
    public boolean isChartOrigin() { return chartOrigin; }
    public void setChartOrigin(boolean b) { chartOrigin = b; }
    public IlvIMapAttributes getAttributes(IlvTreeListModel model, TreePath path) { return null; }
}
