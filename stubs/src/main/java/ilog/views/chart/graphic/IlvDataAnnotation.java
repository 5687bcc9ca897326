// Stand-in for the chart library core: an annotation drawn next to a data point.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;
import java.awt.Graphics;
import java.awt.Rectangle;

public interface IlvDataAnnotation {
    void draw(Graphics g, IlvDisplayPoint p);
    Rectangle getBounds(IlvDisplayPoint p, Rectangle result);
}
