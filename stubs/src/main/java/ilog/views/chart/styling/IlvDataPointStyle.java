// Stand-in for the style bean of one data point: IlvDataPointStyle.
package ilog.views.chart.styling;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvDataRenderingHint;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvDataAnnotation;
import ilog.views.chart.graphic.IlvMarker;

public class IlvDataPointStyle implements IlvDataRenderingHint {
    private final IlvDataSet dataSet;
    private final IlvChartRenderer renderer;
    private IlvDataAnnotation annotation;
    private IlvMarker marker;
    public IlvDataPointStyle(IlvDataSet dataSet, IlvChartRenderer renderer) {
        this.dataSet = dataSet;
        this.renderer = renderer;
    }
    public IlvDataSet getDataSet() { return dataSet; }
    public IlvChartRenderer getRenderer() { return renderer; }
    public IlvDataAnnotation getAnnotation() { return annotation; }
    public void setAnnotation(IlvDataAnnotation annotation) { this.annotation = annotation; }
    public IlvMarker getMarker() { return marker; }
    public void setMarker(IlvMarker marker) { this.marker = marker; }
    public IlvStyle getStyle(IlvDisplayPoint p, IlvStyle defaultStyle) { return defaultStyle; }
}
