// Stand-in for the chart library core: an icon that shows a marker (drawn as a small square outline).
package ilog.views.chart.graphic;

import ilog.views.chart.IlvStyle;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class IlvMarkerIcon implements Icon {
    private final IlvMarker marker;
    private final int size;
    private IlvStyle style;
    public IlvMarkerIcon(IlvMarker marker, int size, IlvStyle style) { this.marker = marker; this.size = size; this.style = style; }
    public IlvMarker getMarker() { return marker; }
    public IlvStyle getStyle() { return style; }
    public void setStyle(IlvStyle style) { this.style = style; }
    public int getIconWidth() { return 2 * size + 1; }
    public int getIconHeight() { return 2 * size + 1; }
    /**
     * The marker is ignored and a square outline is always drawn, unlike the library's icon, which
     * draws its marker.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(style != null && style.getStrokePaint() instanceof Color ? (Color) style.getStrokePaint() : Color.black);
        g.drawRect(x, y, 2 * size, 2 * size);
    }
}
