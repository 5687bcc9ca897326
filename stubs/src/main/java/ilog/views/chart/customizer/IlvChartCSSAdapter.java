// Stand-in for the link of a chart customizer to a chart's style rules and the object being customized: IlvChartCSSAdapter.
package ilog.views.chart.customizer;

import ilog.views.css.model.IlvRule;
import ilog.views.css.model.chart.IlvChartCSS;

public class IlvChartCSSAdapter {
    private final IlvChartCSS css;
    private Object target;
    private IlvRule rule;
    public IlvChartCSSAdapter(IlvChartCSS css) { this.css = css; }
    public IlvChartCSS getCSS() { return css; }
    public void setTarget(Object target, IlvRule rule) { this.target = target; this.rule = rule; }
    public Object getTargetObject() { return target; }
    public IlvRule getMainModelRule() { return rule; }
}
