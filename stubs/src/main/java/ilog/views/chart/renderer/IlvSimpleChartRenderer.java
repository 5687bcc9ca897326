// Stand-in for the chart library core: a renderer with a style, hints and annotations, drawn in the chart's plot area (draws nothing itself).
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDataPicker;
import ilog.views.chart.IlvChartProjector;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvCoordinateSystem;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvLegendItem;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.event.TreemapFocusEvent;
import ilog.views.chart.graphic.IlvDataAnnotation;
import ilog.views.chart.graphic.IlvDataRenderingHint;
import ilog.views.chart.servlet.IlvChartHitmapAccumulator;
import ilog.views.chart.servlet.IlvChartHitmapDefinition;
import ilog.views.chart.servlet.IlvIMapArea;
import ilog.views.chart.servlet.IlvIMapDefinition;
import ilog.views.chart.styling.IlvDataModelStyle;
import ilog.views.chart.util.IlvHandlesSelectionStyle;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class IlvSimpleChartRenderer extends IlvChartRenderer {
    /** A color evaluator of a renderer. */
    protected interface Evaluator {
    }
    protected Stroke usedStroke;
    private IlvStyle style = new IlvStyle(Color.darkGray, new Color(0x63, 0x94, 0xef));
    private IlvDataRenderingHint renderingHint;
    private IlvDataAnnotation annotation;
    private IlvDataModelStyle dataModelStyle;
    private boolean visibleInLegend = true;
    private final IlvCoordinateSystem coordinateSystem = new IlvCoordinateSystem();

    public IlvStyle getStyle() { return style; }
    public void setStyle(IlvStyle style) { this.style = style; }
    public IlvStyle getLegendStyle() { return style; }
    public IlvDataRenderingHint getRenderingHint() { return renderingHint; }
    public void setRenderingHint(IlvDataRenderingHint hint) { renderingHint = hint; }
    public IlvDataAnnotation getAnnotation() { return annotation; }
    public void setAnnotation(IlvDataAnnotation annotation) { this.annotation = annotation; }
    public boolean holdsAnnotations() { return annotation != null; }
    public IlvDataModelStyle getDataModelStyle() { return dataModelStyle; }
    public void setDataModelStyle(IlvDataModelStyle s) { dataModelStyle = s; }
    public boolean isVisibleInLegend() { return visibleInLegend; }
    public void setVisibleInLegend(boolean b) { visibleInLegend = b; }
    public boolean isViewable() { return isVisible() && getChart() != null; }
    public IlvCoordinateSystem getCoordinateSystem() { return coordinateSystem; }
    /** The chart's plot area, or an empty rectangle without a chart. */
    public Rectangle getPlotRect() {
        IlvChart c = getChart();
        return c == null ? new Rectangle() : c.getChartArea().getPlotRect();
    }
    public Rectangle getChartAreaBounds() {
        IlvChart c = getChart();
        return c == null ? new Rectangle() : c.getChartArea().getBounds();
    }
    protected void triggerChange(int type) {
        if (getChart() != null) getChart().getChartArea().repaint();
    }
    protected void fireTreemapFocusEvent(TreemapFocusEvent e) {}

    public void draw(Graphics g) {}
    public void drawAnnotations(Graphics g) {}
    public void toData(IlvDoublePoints view) {}
    public void toDisplay(IlvDoublePoints view) {}
    public void toDisplay(IlvDoublePoints view, IlvChartProjector projector, Rectangle plotRect, IlvCoordinateSystem cs) {}
    /**
     * The ranges come back as passed in, where the library's renderer computes the data range of
     * its data sets.
     */
    public IlvDataInterval getXRange(IlvDataInterval result) { return result; }
    public IlvDataInterval getYRange(IlvDataInterval result) { return result; }
    public IlvDataInterval getYRange(IlvDataInterval xRange, IlvDataInterval result) { return result; }
    public Rectangle2D getBounds(Rectangle2D bound, boolean data) { return bound; }
    public void setDisplayPoint(IlvDataSet dataSet, int point, double xView, double yView) {}
    public void addImageMapAreas(IlvIMapDefinition definition, List<? super IlvIMapArea> list) {}
    public void drawIntoHitmap(IlvChartHitmapDefinition definition, IlvChartHitmapAccumulator accumulator) {}
    /**
     * The picking methods always return null here, while the library's renderer searches its data
     * for the point or item the picker designates.
     */
    public IlvDisplayPoint getNearestPoint(IlvChartDataPicker picker) { return null; }
    public IlvDisplayPoint getNearestItem(IlvChartDataPicker picker, double[] result) { return null; }
    public IlvDisplayPoint getDisplayItem(IlvChartDataPicker picker) { return null; }
    public IlvDisplayPoint getDisplayPoint(IlvDataSet dataSet, int rank) { return null; }
    public void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle s, IlvObjectModelWithColumns model, Object object) {}
    public void drawLegendSymbol(IlvLegendItem item, Graphics g, int x, int y, int w, int h) {}
    /**
     * No legend items are made in this stub, unlike the library's renderer, which creates items
     * for what it draws.
     */
    public IlvLegendItem[] createLegendItems() { return new IlvLegendItem[0]; }
    public String getLegendText(IlvLegendItem item) { return item.getLabel(); }
    public String getDefaultLegendTitle() { return null; }
    public void setAnnotation(IlvDataSet dataSet, int pointRank, IlvDataAnnotation a) {}
    public void setAnnotation(IlvDataSet dataSet, IlvDataAnnotation a) {}
    public IlvDataAnnotation getAnnotation(IlvDataSet dataSet, int rank) { return null; }
    public void setRenderingHint(IlvDataSet dataSet, int pointRank, IlvDataRenderingHint h) {}
    public void setRenderingHint(IlvDataSet dataSet, IlvDataRenderingHint h) {}
    public IlvDataRenderingHint getRenderingHint(IlvDataSet dataSet, int pointRank) { return null; }
    public IlvDataRenderingHint getRenderingHint(IlvDataSet dataSet) { return null; }
    public String computeDataLabel(IlvDataSetPoint p) { return null; }
    public Point computeDataLabelLocation(IlvDisplayPoint p, Dimension size) { return new Point(); }
    public void applyStyles(boolean precedenceOfPreset) throws Exception {}
}
