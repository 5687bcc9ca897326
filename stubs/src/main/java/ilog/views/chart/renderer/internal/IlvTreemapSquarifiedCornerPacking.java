// Stand-in for the squarified packing (the stand-in packs like the alternating one): IlvTreemapSquarifiedCornerPacking.
package ilog.views.chart.renderer.internal;

import ilog.views.chart.renderer.IlvTreemapChartRenderer;
import ilog.views.chart.renderer.IlvTreemapPacking;
import ilog.views.chart.renderer.IlvTreemapPackingAlgorithm;

public class IlvTreemapSquarifiedCornerPacking extends IlvTreemapPacking {
    public IlvTreemapPackingAlgorithm createAlgorithm(IlvTreemapChartRenderer renderer) {
        return new IlvTreemapPackingAlgorithm(renderer, true);
    }
}
