// Stand-in for the style bean of a data set, with the styles of its points: IlvDataSetStyle.
package ilog.views.chart.styling;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.util.collections.internal.IlvIntToObjectMap;
import ilog.views.util.css.IlvCSSModel;

public class IlvDataSetStyle extends IlvDataPointStyle {
    private final IlvIntToObjectMap pointStyles = new IlvIntToObjectMap();
    public IlvDataSetStyle(IlvDataSet dataSet, IlvChartRenderer renderer) { super(dataSet, renderer); }
    /** The style kept as the data set's property for this chart, if any. */
    public static IlvDataSetStyle get(IlvChart chart, IlvDataSet dataSet) {
        Object s = dataSet.getProperty(IlvDataSetStyle.class);
        return s instanceof IlvDataSetStyle ? (IlvDataSetStyle) s : null;
    }
    public IlvCSSModel getCSSModel() { return null; }
    public IlvDataPointStyle getPointStyle(int index) { return (IlvDataPointStyle) pointStyles.get(index); }
    public IlvIntToObjectMap getPointStyles() { return pointStyles; }
}
