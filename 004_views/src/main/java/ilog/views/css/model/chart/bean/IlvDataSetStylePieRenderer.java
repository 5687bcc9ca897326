package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;

/**
 * Implements the Pie renderer beans model
 */
public class IlvDataSetStylePieRenderer extends IlvDataSetStyleRenderer
                     implements IlvPieRendererBean {
    /**
     * The hole size is a percentage of the pie radius, from 0 to 100, where 0 means no hole. It is
     * not range-checked.
     */
    private int holeSize = 0;
    /**
     * Strokes are on by default. Setting this false means the arcs are not drawn.
     */
    private boolean strokeOn = true;
    
    /**
     * Constructor
     * @param dataset the associated dataset 
     * @param renderer the associated renderer
     */
    public IlvDataSetStylePieRenderer(IlvDataSet dataset, IlvChartRenderer renderer) {
        super(dataset, renderer);
    }    
    
    // Models the holeSize property
    /**
     * Returns the current sized (in %) of the hole in the center of the pies.
     * By default it returns 0 specifying the absence of hole.
     */
    public int getHoleSize() {
        return holeSize;
    }

    /**
     * Defines the size of hole in the center of the pie.
     * By default its value is 0 specifying the absence of hole.
     * @param holeSize the percentage (value between 0 and 100) of the
     * radius of the pie
     */
    public void setHoleSize(int holeSize) {
        // Values outside 0 to 100 are stored unchanged.
        this.holeSize = holeSize;
    }
    
    // Models the strokeOn property
    /**
     * Returns true if this pie renderer will draw the value of the 
     * dataset. When this is set to false, the arcs are not drawn
     * @see #setStrokeOn
     */
    public boolean isStrokeOn() {
        return strokeOn;
    }

    /**
     * Sets whether this renderer will draw the value of the 
     * dataset.
     * @see #isStrokeOn
     */
    public void setStrokeOn(boolean strokeOn) {
        this.strokeOn = strokeOn;
    }

    // Continue as generic renderer bean
    // getVisibleInLegend, setVisibleInLegend not overidden
    // getStyle, setStyle not overidden
}
