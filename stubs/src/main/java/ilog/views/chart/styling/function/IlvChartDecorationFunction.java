// Stand-in for the "decorations" style function: IlvChartDecorationFunction.
package ilog.views.chart.styling.function;

import ilog.views.util.styling.IlvCSSFunction;

public class IlvChartDecorationFunction implements IlvCSSFunction {
    public String getName() { return "decorations"; }
    public String getDelimiters() { return ", "; }
}
