// Stand-in for the chart library core: which objects of a chart go into a hitmap (none in the stand-in).
package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import javax.swing.tree.TreePath;

public class IlvChartHitmapDefinition {
    public IlvIMapAttributes getAttributes(IlvChart chart, IlvChartRenderer renderer, IlvTreeListModel model, TreePath path) {
        return null;
    }
}
