package ilog.views.css.model.chart.bean;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvSingleAreaRenderer;
import ilog.views.chart.renderer.IlvSingleBarRenderer;
import ilog.views.chart.renderer.IlvSingleBubbleRenderer;
import ilog.views.chart.renderer.IlvSingleChartRenderer;
import ilog.views.chart.renderer.IlvSingleHiLoRenderer;
import ilog.views.chart.renderer.IlvSinglePieRenderer;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;
import ilog.views.chart.renderer.IlvSingleScatterRenderer;
import ilog.views.chart.renderer.IlvSingleStairRenderer;
import ilog.views.chart.styling.IlvDataSetStyle;
import ilog.views.css.model.chart.IlvChartCSSStrategy;

import java.util.Iterator;
import java.util.List;

/**
 * Factory class to create IlvDataSetStyleBean
 */
public class IlvDataSetStyleFactory {
    /**
     * Creates an IlvDataSetStyleBean bean depending on the style of the renderer
     * @param chart the chart
     * @param dataset the dataset
     * @param renderer the renderer
     * @return the IlvDataSetStyleBean bean
     */
    public static IlvDataSetStyle createDataSetStyleBean(IlvChart chart, IlvDataSet dataset, IlvChartRenderer renderer) {
        // retrieve all the single renderers from the chart
        List singleRenderers = IlvChartCSSStrategy.getSingleRenderers(chart, dataset);
        // Bit mask of the renderer kinds found: 1 bar, 2 high-low, 4 pie, 8 polyline, 16 area, 32
        // stair, 64 scatter, 128 bubble. It stays 0 when the list is empty or holds none of these
        // kinds.
        int rendererList = 0;

        // Flags from every single renderer are OR-ed together, so one dataset drawn by two
        // different kinds ends up with a mixed mask and falls through to the all-renderers bean.
        for (Iterator it = singleRenderers.iterator(); it.hasNext();) {
            IlvSingleChartRenderer r = (IlvSingleChartRenderer) it.next();
            
            if (r instanceof IlvSingleBarRenderer) {
                rendererList|=1;
            }
            if (r instanceof IlvSingleHiLoRenderer) {
                rendererList|=2;
            }
            if (r instanceof IlvSinglePieRenderer) {
                rendererList|=4;
            }
            if (r instanceof IlvSinglePolylineRenderer) {
                rendererList|=8;
            }
            // An area renderer also sets the polyline bit, so its mask is 24 (16+8), not 16. The
            // equality tests below rely on this exact value.
            if (r instanceof IlvSingleAreaRenderer) { // to create the renderer inheritance in the IlvDataSetStyle classes
                rendererList|=8;
                rendererList|=16;
            }
            // A stair renderer sets the polyline and area bits as well, giving the mask 56
            // (32+16+8), which matches the stair bean extending the area bean.
            if (r instanceof IlvSingleStairRenderer) { // to create the renderer inheritance in the IlvDataSetStyle classes
                rendererList|=8;
                rendererList|=16;
                rendererList|=32;
            }
            if (r instanceof IlvSingleScatterRenderer) {
                rendererList|=64;
            }
            // A bubble renderer also sets the scatter bit, giving 192 (128+64). A bubble and a
            // plain scatter renderer together still give 192, so they share the bubble bean.
            if (r instanceof IlvSingleBubbleRenderer) {
                rendererList|=64;
                rendererList|=128;
            }
        }

        // Each test compares the whole mask for equality. For example, bar plus pie gives 5, which
        // matches no branch and yields the all-renderers bean.
        if (rendererList == 0) {
            return new IlvDataSetStyleRenderer(dataset, renderer);
        }
        else if (rendererList == 1) {
            return new IlvDataSetStyleBarRenderer(dataset, renderer);
        }
        else if (rendererList == 2) {
            return new IlvDataSetStyleHiLoRenderer(dataset, renderer);
        }
        else if (rendererList == 4) {
            return new IlvDataSetStylePieRenderer(dataset, renderer);
        }
        else if (rendererList == 8) {
            return new IlvDataSetStylePolylineRenderer(dataset, renderer);
        }
        else if (rendererList == 16+8) {
            return new IlvDataSetStyleAreaRenderer(dataset, renderer);
        }
        else if (rendererList == 32+16+8) {
            return new IlvDataSetStyleStairRenderer(dataset, renderer);
        }
        else if (rendererList == 64) { // IlvSingleScatterRenderer
            return new IlvDataSetStyleScatterRenderer(dataset, renderer);
        }
        else if (rendererList == 128+64) { // IlvSingleBubbleRenderer
            return new IlvDataSetStyleBubbleRenderer(dataset, renderer);
        }
        else // to support all the attributes of the single renderers, like in the universal CSS
            return new IlvDataSetStyleAllRenderers(dataset, renderer);
    }
    
    /**
     * Creates a universal IlvDataSetStyleBean bean which supports all the attributes of
     * all single renderers.
     * @param chart the chart
     * @param dataset the dataset
     * @param renderer the renderer
     * @return the IlvDataSetStyleBean bean
     */
    public static IlvDataSetStyle createUniversalDataSetStyleBean(IlvChart chart, IlvDataSet dataset, IlvChartRenderer renderer) {
        // The chart argument is not used here; the bean is always the all-renderers type, whatever
        // renderers are present.
        return new IlvDataSetStyleAllRenderers(dataset, renderer);        
    }
}
