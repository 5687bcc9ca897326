package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;

/**
 * Implements the Stair renderer beans model
 */
public class IlvDataSetStyleStairRenderer extends IlvDataSetStyleAreaRenderer
                     implements IlvStairRendererBean {
    /**
     * Constructor
     * @param dataset the associated dataset 
     * @param renderer the associated renderer
     */
    public IlvDataSetStyleStairRenderer(IlvDataSet dataset, IlvChartRenderer renderer) {
        // This class adds no properties and inherits everything from the area bean, mirroring the
        // stair mask 56, which includes the area bits.
        super(dataset, renderer);
    }    
}
