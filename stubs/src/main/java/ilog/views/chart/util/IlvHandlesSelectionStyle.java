// Stand-in for the look of selection handles: IlvHandlesSelectionStyle.
package ilog.views.chart.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class IlvHandlesSelectionStyle {
    public void drawRectangle(Graphics g, Rectangle r) {
        g.setColor(Color.black);
        g.drawRect(r.x, r.y, r.width, r.height);
    }
}
