// Stand-in for the way one data point is drawn: IlvDataRenderingHint.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;

public interface IlvDataRenderingHint {
    IlvStyle getStyle(IlvDisplayPoint p, IlvStyle defaultStyle);
}
