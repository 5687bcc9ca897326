// Stand-in for the packing in bars (the stand-in packs like the alternating one, starting vertically): IlvTreemapBarPacking.
package ilog.views.chart.renderer.internal;

import ilog.views.chart.renderer.IlvTreemapChartRenderer;
import ilog.views.chart.renderer.IlvTreemapPacking;
import ilog.views.chart.renderer.IlvTreemapPackingAlgorithm;

public class IlvTreemapBarPacking extends IlvTreemapPacking {
    public IlvTreemapPackingAlgorithm createAlgorithm(IlvTreemapChartRenderer renderer) {
        return new IlvTreemapPackingAlgorithm(renderer, false);
    }
}
