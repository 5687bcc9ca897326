/*
 * Holds, for one data set and renderer, the combined set of style settings declared by the bar,
 * hi-lo, pie, polyline, area, stair, scatter and bubble renderer bean interfaces. The data set and
 * renderer go to IlvDataSetStyleRenderer. Each extra setting is a private field with a default,
 * read and written through a plain getter and setter. Setters store whatever value they are given,
 * with no range check and no link between fields. The matching BeanInfo class publishes these
 * fields as bean properties.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Paint;

/**
 * Styler for IlvDataSet objects that makes the union of properties of all styler types.
 */
public class IlvDataSetStyleAllRenderers
    extends IlvDataSetStyleRenderer implements IlvRendererBean,
                                               IlvBarRendererBean,
                                               IlvHiLoRendererBean,
                                               IlvPieRendererBean,
                                               IlvPolylineRendererBean,
                                               IlvAreaRendererBean,
                                               IlvStairRendererBean,
                                               IlvScatterRendererBean,
                                               IlvBubbleRendererBean {
    
    /**
     * Creates a IlvDataSetStyleAllRenderers.
     * @param dataSet the data set
     * @param renderer the renderer
     */
    public IlvDataSetStyleAllRenderers(IlvDataSet dataSet, IlvChartRenderer renderer) {
        // The data set and renderer are passed to the superclass unchanged; this class only adds
        // stored properties on top of it.
        super(dataSet, renderer);
    }
    
    /**
     * Both mode accessors throw UnsupportedOperationException on every call, so reading or writing
     * mode through this combined styler always fails. The BeanInfo's own descriptor list has no
     * mode entry.
     */
    public int getMode() {
        throw new UnsupportedOperationException();
    }
    public void setMode(int mode) {
        throw new UnsupportedOperationException();
    }
    
    
    /**
     * Overlap starts at 0.0 and widthPercent at 80.0, the same defaults as the bar styler; any
     * double is accepted, including negative values.
     */
    private double overlap = 0.0;

    public double getOverlap() {
        return overlap;
    }

    public void setOverlap(double overlap) {
        this.overlap = overlap;
    }
    
    private double widthPercent = 80.0;

    public double getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(double widthPercent) {
        this.widthPercent = widthPercent;
    }
    
    private boolean stacked100Percent = false;

    public boolean isStacked100Percent() {
        return stacked100Percent;
    }

    public void setStacked100Percent(boolean stacked100Percent) {
        this.stacked100Percent = stacked100Percent;
    }
    
    private boolean autoTransparency = false;

    public boolean isAutoTransparency() {
        return autoTransparency;
    }

    public void setAutoTransparency(boolean autoTransparency) {
        this.autoTransparency = autoTransparency;
    }
    
    /**
     * Marker size starts at 3 and holeSize at 0; a negative or zero size is stored as given.
     */
    private int markerSize = 3;

    public int getMarkerSize() {
        return markerSize;
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }
    
    private boolean useCategorySpacingAtBorders = false;

    public boolean isUseCategorySpacingAtBorders() {
        return useCategorySpacingAtBorders;
    }

    public void setUseCategorySpacingAtBorders(boolean useCategorySpacingAtBorders) {
        this.useCategorySpacingAtBorders = useCategorySpacingAtBorders;
    }
    
    /**
     * Defaults to 1. The BeanInfo edits this value with IlvHiLoRendererTypeEditor, but the setter
     * itself accepts any int.
     */
    private int type = 1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Rise, fall and marker styles start as null, so callers reading them must handle null until a
     * style is set.
     */
    private IlvStyle riseStyle = null;

    public IlvStyle getRiseStyle() {
        return riseStyle;
    }

    public void setRiseStyle(IlvStyle riseStyle) {
        this.riseStyle = riseStyle;
    }

    private IlvStyle fallStyle = null;

    public IlvStyle getFallStyle() {
        return fallStyle;
    }

    public void setFallStyle(IlvStyle fallStyle) {
        this.fallStyle = fallStyle;
    }
    
    private int holeSize = 0;

    public int getHoleSize() {
        return holeSize;
    }

    public void setHoleSize(int holeSize) {
        this.holeSize = holeSize;
    }
    
    private boolean strokeOn = true;

    public boolean isStrokeOn() {
        return strokeOn;
    }

    public void setStrokeOn(boolean strokeOn) {
        this.strokeOn = strokeOn;
    }
    
    private IlvStyle markerStyle = null;

    public IlvStyle getMarkerStyle() {
        return markerStyle;
    }

    public void setMarkerStyle(IlvStyle markerStyle) {
        this.markerStyle = markerStyle;
    }
    
    /**
     * Published as the bean property 3DOutlinePaint, which matches the suffix of the
     * get3DOutlinePaint and set3DOutlinePaint accessors; defaults to black.
     */
    private Paint outline3DPaint = Color.black;

    public Paint get3DOutlinePaint() {
        return outline3DPaint;
    }

    public void set3DOutlinePaint(Paint outline3DPaint) {
        this.outline3DPaint = outline3DPaint;
    }
    
    /**
     * minSize defaults to 10 and maxSize to 30, as in the bubble styler. Each setter stores its
     * value without looking at the other field.
     */
    private int minSize = 10;

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }
    
    private int maxSize = 30;

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

}
