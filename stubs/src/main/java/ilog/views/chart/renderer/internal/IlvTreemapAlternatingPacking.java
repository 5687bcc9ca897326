// Stand-in for the packing that alternates horizontal and vertical slices: IlvTreemapAlternatingPacking.
package ilog.views.chart.renderer.internal;

import ilog.views.chart.renderer.IlvTreemapChartRenderer;
import ilog.views.chart.renderer.IlvTreemapPacking;
import ilog.views.chart.renderer.IlvTreemapPackingAlgorithm;

public class IlvTreemapAlternatingPacking extends IlvTreemapPacking {
    public IlvTreemapPackingAlgorithm createAlgorithm(IlvTreemapChartRenderer renderer) {
        return new IlvTreemapPackingAlgorithm(renderer, true);
    }
}
