// Stand-in for the chart library core: a rendering hint that gives a style or a style change.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;

public class IlvDefaultDataRenderingHint implements IlvDataRenderingHint {
    private IlvStyle style;
    private Object styleChange;
    public IlvDefaultDataRenderingHint(IlvStyle style) { this.style = style; }
    public IlvStyle getStyle() { return style; }
    public Object getStyleChange() { return styleChange; }
    public IlvStyle getStyle(IlvDisplayPoint p, IlvStyle defaultStyle) { return style != null ? style : defaultStyle; }
}
