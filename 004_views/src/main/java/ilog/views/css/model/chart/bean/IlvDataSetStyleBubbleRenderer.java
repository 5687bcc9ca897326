package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;

/**
 * Styler for IlvDataSet objects that makes the union of properties between bubble and scatter stylers.
 */
public class IlvDataSetStyleBubbleRenderer
    extends IlvDataSetStyleScatterRenderer implements IlvBubbleRendererBean {

    /**
     * Creates a IlvDataSetStyleBubbleRenderer.
     * @param dataSet the data set
     * @param renderer the renderer
     */
    public IlvDataSetStyleBubbleRenderer(IlvDataSet dataSet, IlvChartRenderer renderer) {
        // The scatter properties are inherited. Only the bubble size bounds are added here.
        super(dataSet, renderer);
    }

    /**
     * Defaults are 10 and 30. Nothing keeps minSize at or below maxSize.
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
