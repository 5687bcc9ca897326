// Stand-in for the regions of a hitmap, drawn in a region-coded image: IlvChartHitmapAccumulator.
package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class IlvChartHitmapAccumulator {
    private final BufferedImage image;
    private final List<Object> elements = new ArrayList<Object>();
    public IlvChartHitmapAccumulator(int width, int height) { image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB); }
    public Graphics2D getGraphics() { return image.createGraphics(); }
    public void nextRegion() { elements.add(null); }
    public void nextRegion(IlvChart chart) { elements.add(null); }
    public int getRegionsCount() { return elements.size(); }
    public Object getElementOfRegion(int region) { return elements.get(region); }
    public void addRegionToGroup(int region) {}
    public void addHitmapAttribute(Object element, IlvIMapAttributes attributes) {
        if (!elements.isEmpty()) elements.set(elements.size() - 1, element);
    }
}
