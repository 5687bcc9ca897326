package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Paint;

/**
 * A models the polyline renderer beans
 */
public class IlvDataSetStylePolylineRenderer extends IlvDataSetStyleRenderer
                  implements IlvPolylineRendererBean {
    /**
     * The default mode is 1, and setMode accepts any int.
     */
    private int mode = 1;
    /**
     * The default marker size is 3 pixels.
     */
    private int markerSize = 3;
    /**
     * When true, values are shown as percentages of the sum over all datasets, so the stacked
     * total is 100.
     */
    private boolean stacked100Percent = false;
    /**
     * Off by default, so the transparency comes only from the value style. When on, alpha depends
     * on the mode as listed in setAutoTransparency.
     */
    private boolean autoTransparency = false;
    /**
     * A null marker style means the regular dataset style is used for markers.
     */
    private IlvStyle markerStyle = null;
    /**
     * The default paint for 3D outlines is black.
     */
    private Paint outline3DPaint = Color.black;
    
    /**
     * Constructor
     * @param dataset the associated dataset 
     * @param renderer the associated renderer
     */
    public IlvDataSetStylePolylineRenderer(IlvDataSet dataset, IlvChartRenderer renderer) {
        super(dataset, renderer);
    }    
    
    // Models the mode property
    /**
     * Returns the mode of this polyline renderer
     */
    public int getMode() {
        return mode;
    }

    /**
     * Sets the mode of this polyline renderer
     * @param mode one of the following values :
     * <UL>
     * <LI>IlvChart.POLYLINE_SIMPLE, the polylines are
     *     drawn using the stroke color specified in the value style.</LI>
     *   <LI>IlvChart.POLYLINE_FILLED, the area below the polyline
     *       is filled with the fill color specified in the value style</LI>
     *
     *   <LI>IlvChart.POLYLINE_STACKED, the area below the polyline is
     *       filled with the fill color specified in the value style.</LI></li>
     * </UL>
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    // Models the markerSize property
    /**
     * Returns the size of the markers in pixels; by default the size in
     * 3 pixels.
     */
    public int getMarkerSize() {
        return markerSize;
    }

    /**
     * Defines the size in pixels of the markers; by default the size in
     * 3 pixels.
     * @param markerSize an integer value defining the size in pixels.
     */
    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    
    // Models the stacked100Percent property
    /**
     * Indicates if each dataset value takes into account the cumulated value
     * of all datasets, instead of using its own value.
     * If this property is true, the cumulated value of the datasets is
     * 100 percent
     * @return true if each value is expressed in percent of the cumulated 
     * value 
     */
    public boolean isStacked100Percent() {
        return stacked100Percent;
    }

    /**
     * Indicates if the value of a dataset is expressed in percent of the
     * cumulated value.
     * If this property is true, the cumulated value of the datasets is
     * 100 percent
     * @param value if true, each intensity is expressed in percent of the
     *         cumulated values of all datasets
     */
    public void setStacked100Percent(boolean value) {
        this.stacked100Percent = value;
    }

    
    // Models the autoTransparency property   
    /**
     * Gets a flag telling whether the transparency of datasets is
     * automatically adjusted depending on the value of the renderer mode.
     * @see #setAutoTransparency
     */
    public boolean isAutoTransparency() {
        return autoTransparency;
    }

    /**
     * Sets a flag telling whether the transparency of dataset values is
     * automatically adjusted devending on the value of the renderer mode.
     * By default, the transparency of datasets depends only on the style of
     * their values. When you set this to true, the!chart automatically
     * updates the transparency value of values  depending on the renderer
     * mode:
     * <ul>
     *   <li>Simple mode: alpha=255</li>
     *   <li>Overlapped mode: alpha between 50 and 180 depending on the dataset
     *   index (except for the first, which uses 255)</li>
     *   <li>Filled mode: alpha=180</li>
     *   <li>Stacked mode: alpha=200</li>
     *   <li>Simple lines mode: alpha=255</li>
     *   <li>Filled lines mode: alpha=180</li>
     *   <li>Stacked lines mode: alpha=200</li>
     * </ul> 
     * @param value if true, the transparency of values is adjusted depending
     * on renderer mode, if false the original style is used.
     */
    public void setAutoTransparency(boolean value) {
        this.autoTransparency = value;
    }

    
    // Models the markerStyle property
    /**
     * Returns the style used to draw the markers.
     * 
     * @return the style, null if the dataset style should be used (by default)
     */
    public IlvStyle getMarkerStyle() {
        return this.markerStyle;
    }
    
    /**
     * Sets the style used to draw the polyline markers.
     * If this value is not set (its value is then null), the stroke and paint of the 
     * regular dataset style is used.
     * @param markerStyle the style
     */
    public void setMarkerStyle(IlvStyle markerStyle) {
        this.markerStyle = markerStyle;
    }

    
    // Models the 3DOutlinePaint property    
    // paint used to draw the lines of the 3D mode
    public Paint get3DOutlinePaint() {
        // The bean property name derived from this getter and setter pair is "3DOutlinePaint", and
        // the bean info refers to it by that exact name.
        return outline3DPaint;
    }

    public void set3DOutlinePaint(Paint outline3DPaint) {
        // A null value is stored without any check.
        this.outline3DPaint = outline3DPaint;
    }
    
    // Continue as generic renderer bean
    // getVisibleInLegend, setVisibleInLegend not overidden
    // getStyle, setStyle not overidden
}
