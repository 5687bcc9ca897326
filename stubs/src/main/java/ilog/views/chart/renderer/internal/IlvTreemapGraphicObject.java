// Stand-in for the computed rectangle of one treemap node: IlvTreemapGraphicObject.
package ilog.views.chart.renderer.internal;

import java.awt.Color;

public class IlvTreemapGraphicObject {
    public double outer_xmin, outer_xmax, outer_ymin, outer_ymax;
    public double inner_xmin, inner_xmax, inner_ymin, inner_ymax;
    public boolean invisible;
    public Color constantColor;
    private final double totalArea;
    public IlvTreemapGraphicObject(double totalArea) { this.totalArea = totalArea; }
    public double getTotalArea() { return totalArea; }
}
