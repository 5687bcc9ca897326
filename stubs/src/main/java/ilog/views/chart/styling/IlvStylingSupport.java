// Stand-in for the style sheets support of a chart: IlvStylingSupport.
package ilog.views.chart.styling;

import ilog.views.chart.IlvChart;
import ilog.views.util.cssbeans.IlvCSSBeans;

public class IlvStylingSupport extends IlvCSSBeans {
    /** The styling support of a chart: none until a style sheet is applied (the stand-in applies none). */
    public static IlvStylingSupport get(IlvChart chart) { return null; }
}
