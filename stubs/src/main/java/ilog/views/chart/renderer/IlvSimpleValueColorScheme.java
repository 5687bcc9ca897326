// Stand-in for the chart library core: a value color scheme from a low to a high color.
package ilog.views.chart.renderer;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import java.awt.Color;
import java.util.List;

public class IlvSimpleValueColorScheme extends IlvValueColorScheme {
    private final Color low, high;
    public IlvSimpleValueColorScheme(Color low, Color high) { this.low = low; this.high = high; }
    public IlvEnumeratedColorDistribution createEnumeratedDistribution(IlvTreeListModel model, IlvDataColumnInfo column, List values) {
        return new IlvEnumeratedColorDistribution(values, low, high);
    }
    /** Values between the smallest and largest leaf value of the column. */
    public IlvContinuousColorDistribution createContinuousDistribution(IlvTreeListModel model, IlvDataColumnInfo column,
                                                                       IlvDataConverter converter) {
        int col = ilog.views.chart.datax.IlvColumnUtilities.getColumnIndex(model, column);
        double[] range = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        if (model.getRoot() != null) scan(model, model.getRoot(), col, range);
        return new IlvContinuousColorDistribution(range[0], range[1], low, high);
    }
    private static void scan(IlvTreeListModel m, Object node, int col, double[] range) {
        double v = m.getDoubleAt(node, col);
        if (!Double.isNaN(v)) { range[0] = Math.min(range[0], v); range[1] = Math.max(range[1], v); }
        for (Object c : m.getChildren(node)) scan(m, c, col, range);
    }
}
