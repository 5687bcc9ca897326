// Stand-in for the chart library core: a way of packing the rectangles of a treemap.
package ilog.views.chart.renderer;

public abstract class IlvTreemapPacking implements java.io.Serializable {
    public abstract IlvTreemapPackingAlgorithm createAlgorithm(IlvTreemapChartRenderer renderer);
}
