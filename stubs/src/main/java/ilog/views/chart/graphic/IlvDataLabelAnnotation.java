// Stand-in for the chart library core: an annotation that shows a data label (draws nothing).
package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import java.awt.Graphics;
import java.awt.Rectangle;

public class IlvDataLabelAnnotation implements IlvDataAnnotation {
    private IlvLabelRenderer labelRenderer = new IlvLabelRenderer();
    public IlvDataLabelAnnotation() {}
    public IlvLabelRenderer getLabelRenderer() { return labelRenderer; }
    public void setLabelRenderer(IlvLabelRenderer r) { labelRenderer = r; }
    public void draw(Graphics g, IlvDisplayPoint p) {}
    public Rectangle getBounds(IlvDisplayPoint p, Rectangle result) { return result != null ? result : new Rectangle(); }
}
