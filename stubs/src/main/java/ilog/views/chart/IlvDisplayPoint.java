// Stand-in for the chart library core: a data point with its renderer.
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;

public class IlvDisplayPoint extends IlvDataSetPoint {
    private IlvChartRenderer renderer;
    public IlvDisplayPoint() {}
    public IlvDisplayPoint(IlvChartRenderer renderer, IlvDataSet dataSet, int index) { super(dataSet, index); this.renderer = renderer; }
    public IlvChartRenderer getRenderer() { return renderer; }
}
