// Stand-in for the chart library core: an area of an image map.
package ilog.views.chart.servlet;

import java.awt.Shape;

public class IlvIMapArea {
    private final Shape shape;
    private final IlvIMapAttributes attributes;
    public IlvIMapArea(Shape shape, IlvIMapAttributes attributes) { this.shape = shape; this.attributes = attributes; }
    public Shape getShape() { return shape; }
    public IlvIMapAttributes getAttributes() { return attributes; }
}
