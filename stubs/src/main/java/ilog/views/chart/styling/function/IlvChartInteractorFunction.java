// Stand-in for the "interactors" style function: IlvChartInteractorFunction.
package ilog.views.chart.styling.function;

import ilog.views.util.styling.IlvCSSFunction;

public class IlvChartInteractorFunction implements IlvCSSFunction {
    public String getName() { return "interactors"; }
    public String getDelimiters() { return ", "; }
}
