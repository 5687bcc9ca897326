package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;

/**
 * Implements the Scatter renderer beans model
 */
public class IlvDataSetStyleScatterRenderer extends IlvDataSetStyleRenderer
                     implements IlvScatterRendererBean {
    /**
     * The default marker size is 3 pixels, and any int is accepted.
     */
    private int markerSize = 3;
    
    /**
     * Constructor
     * @param dataset the associated dataset 
     * @param renderer the associated renderer
     */
    public IlvDataSetStyleScatterRenderer(IlvDataSet dataset, IlvChartRenderer renderer) {
        super(dataset, renderer);
    }    
    
    // Models the markerSize property
    /**
     * Returns the size of the markers in pixels; by default the size is
     * 3 pixels.
     */
    public int getMarkerSize() {
        return markerSize;
    }

    /**
     * Defines the size in pixels of the markers; by default the size is
     * 3 pixels.
     * @param markerSize an integer value defining the size in pixels.
     */
    public void setMarkerSize(int markerSize) {
        // The value is stored without a range check.
        this.markerSize = markerSize;
    }
    
    // Continue as generic renderer bean
    // getVisibleInLegend, setVisibleInLegend not overidden
    // getStyle, setStyle not overidden
}
