package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;

/**
 * Styler for IlvDataSet objects that makes the union of properties between area and polyline
 * stylers.
 */
public class IlvDataSetStyleAreaRenderer
    extends IlvDataSetStylePolylineRenderer
    implements IlvAreaRendererBean {

    /**
     * Creates a IlvDataSetStyleAreaRenderer.
     * @param dataSet the data set
     * @param renderer the renderer
     */
    public IlvDataSetStyleAreaRenderer(IlvDataSet dataSet, IlvChartRenderer renderer) {
        // No state of its own. The area properties are those inherited from the polyline styler.
        super(dataSet, renderer);
    }
}
