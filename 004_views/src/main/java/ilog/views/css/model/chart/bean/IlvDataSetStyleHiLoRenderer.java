package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

/**
 * Implements the HiLo renderer beans model
 */
public class IlvDataSetStyleHiLoRenderer extends IlvDataSetStyleRenderer
                     implements IlvHiLoRendererBean {
    /**
     * The field starts at 1, and setType stores any int without checking it against the HILO
     * constants.
     */
    private int type = 1;
    private int mode = 1;
    /**
     * Overlap is a percentage of the value width. The default 0 plots all datasets in the same
     * interval.
     */
    private double overlap = 0.0;
    /**
     * The default of 80 percent matches the setter's documentation. The setter does not clamp
     * values above 100.
     */
    private double widthPercent = 80.0;
    /**
     * A null rise or fall style means the regular dataset style is used for rising or falling
     * bars.
     */
    private IlvStyle riseStyle = null;
    private IlvStyle fallStyle = null;
    
    /**
     * Constructor
     * @param dataset the associated dataset 
     * @param renderer the associated renderer
     */
    public IlvDataSetStyleHiLoRenderer(IlvDataSet dataset, IlvChartRenderer renderer) {
        super(dataset, renderer);
    }    
    
    // Models the type property
    /**
     * Returns the highlow rendering type.
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the highlow rendering type.
     * @param type a value among IlvChart.HILO_ROUND_STYLE or
     *     IlvChart.HILO_BAR
     */
    public void setType(int type) {
        // The value is stored without validation, and no change event is fired.
        this.type = type;
    }

    
    // Models the mode property
    /**
     * Returns the mode of this renderer. 
     * @see #setMode
     */
    public int getMode() {
        return mode;
    }

    /**
     * Sets the mode of this renderer. 
     *
     * @param mode one of the following constant integers :
     * <ul>
     *   <li>IlvChart.HILO_HIGH_SEGMENT, Indicates that only the high</li>
     *       segment will be drawn in the chart.</li>
     *   <li>IlvChart.HILO_LOW_SEGMENT, Indicates that only the low</li>
     *       segment will be drawn in the chart.</li>
     *   <li>IlvChart.HILO_HIGH_LOW_SEGMENTS, Indicates that both the </li>
     *       high and low segment will be drawn in the chart.</li>
     *   <li>IlvChart.HILO_BAR, Indicates that both the high and low </li>
     *       segment will be drawn and a bar will be drawn between the two.</li>
     *   <li>IlvChart.HILO_ALL_SEGMENTS, Indicates that both the high </li>
     *       and low segment will be drawn, one at each side
     *       ("it's raining").</li>
     * </ul>
     */
    public void setMode(int mode) {
        // Any int is accepted. Only the IlvChart HILO constants listed above have a defined
        // meaning.
        this.mode = mode;
    }

    
    // Models the overlap property
    /**
     * Retrieves the renderer overlap width of multiple datasets.
     * @return The overlap width expressed in % of the value width
     */
    public double getOverlap() {
        return overlap;
    }

    /**
     * Sets the overlap width of high-low renderers.
     * By default, the overlap is 0, the high-low values of all datasets
     * are plotted in the same value interval.
     * It the renderer overlap value is between 0 and 100, the intervals are
     * automatically adjusted.
     * @param overlap the overlap width as a percentage of the total value
     * width
     * @see #getOverlap
     */
    public void setOverlap(double overlap) {
        // The value is stored as given. The documented automatic interval adjustment applies only
        // to values between 0 and 100.
        this.overlap = overlap;
    }

    
    // Models the widthPercent property    
    /**
     * Retrieves the percentage width of values occupied by the bar.
     * @return the percentage width of values
     */
    public double getWidthPercent() {
        return widthPercent;
    }

    /**
     * Sets the width of the hilo bars. By default, the width of a  bar is 80%
     *  of the interval reserved to the single field value.
     * The width of the bars may never be more than 100% of this interval.
     * @param widthPercent the width as a percentage of the total interval
     * width
     */
    public void setWidthPercent(double widthPercent) {
        this.widthPercent = widthPercent;
    }

    
    // Models the riseStyle property
    /**
     * Retrieves the style used to draw the rising bars.
     * @return the style, null if the rising dataset color/style should be used (by default)
     */
    public IlvStyle getRiseStyle() {
        return riseStyle;
    }
    
    /**
     * Sets the style used to draw the rising bars.
     * If this value is not set (its value is then null), the stroke and paint of the 
     * regular dataset style is used.
     * @param riseStyle  the style
     */
    public void setRiseStyle(IlvStyle riseStyle) {
        this.riseStyle = riseStyle;
    }

    
    // Models the fallStyle property
    /**
     * Retrieves the style used to draw the falling bars.
     * @return the style, null if the falling dataset color/style should be used (by default)
     */
    public IlvStyle getFallStyle() {
        return fallStyle;
    }
    
    /**
     * Sets the style used to draw the falling bars.
     * If this value is not set (its value is then null), the stroke and paint of the 
     * regular dataset style is used.
     * @param fallStyle  the style
     */
    public void setFallStyle(IlvStyle fallStyle) {
        this.fallStyle = fallStyle;
    }
    
    // Continue as generic renderer bean
    // getVisibleInLegend, setVisibleInLegend not overidden
    // getStyle, setStyle not overidden
}
