package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.styling.IlvDataSetStyle;

/**
 * Implements the generic renderer beans model
 */
public class IlvDataSetStyleRenderer extends IlvDataSetStyle
                     implements IlvRendererBean {
    // Models the visibleInLegend property
    private boolean visibleInLegend = true;

    /**
     * Constructor
     * @param dataset the associated dataset 
     * @param renderer the associated renderer
     */
    public IlvDataSetStyleRenderer(IlvDataSet dataset, IlvChartRenderer renderer) {
        // The base bean for all renderer kinds. The factory returns it when no known single
        // renderer is found.
        super(dataset, renderer);
    }
    
    /**
     * Returns whether this dataset is displayed in the legend box.
     * @return <code>true</code> if this data set is visible in the
     *         legend box
     */
    public boolean isVisibleInLegend() {
        // Dataset legend visibility defaults to true.
        return visibleInLegend;
    }

    /**
     * Sets whether this dataset should be displayed in the legend
     * box of a chart.
     *
     * @param visibleInLegend set to <code>true</code> for displaying
     *        this dataset in the legend box
     * @see #isVisibleInLegend
     */
    public void setVisibleInLegend(boolean visibleInLegend) {
        // Only the field is updated; the value is not pushed to the chart here.
        this.visibleInLegend = visibleInLegend;
    }
    
    // getStyle, setStyle not overidden
}
