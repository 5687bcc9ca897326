// Stand-in for the chart library core: a model object shown by a renderer, as an accessible.
package ilog.views.chart.accessibility;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import javax.swing.tree.TreePath;

public class IlvAccessibleDataObject implements IlvChartAreaAccessible {
    private final Object object;
    public IlvAccessibleDataObject(IlvChartRenderer renderer, IlvObjectModelWithColumns model, Object object, TreePath path) {
        this.object = object;
    }
    public Object getObject() { return object; }
}
