// Stand-in for the CSS model tree of a chart's objects: IlvChartCSSModel.
package ilog.views.chart.styling;

import ilog.views.util.css.model.IlvDefaultCSSModel;

public class IlvChartCSSModel extends IlvDefaultCSSModel {
    public IlvChartCSSModel(IlvStylingSupport support) {}
}
