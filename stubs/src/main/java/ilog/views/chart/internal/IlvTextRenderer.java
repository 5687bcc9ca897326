// Stand-in for the chart library core: a text drawn rotated about its center with a plain Graphics2D.
package ilog.views.chart.internal;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class IlvTextRenderer {
    private final String text;
    private final double angle;
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    public IlvTextRenderer(String text, double angleDegrees) { this.text = text; this.angle = angleDegrees; }
    public void setFont(Font font) { this.font = font; }
    public Font getFont() { return font; }
    private Rectangle2D textBounds() {
        return font.getStringBounds(text, new FontRenderContext(null, true, true));
    }
    /** The bounds of the text, rotated when asked, centered on the origin. */
    public Rectangle2D getBounds(boolean rotated) {
        Rectangle2D b = textBounds();
        Rectangle2D c = new Rectangle2D.Double(-b.getWidth() / 2, -b.getHeight() / 2, b.getWidth(), b.getHeight());
        if (!rotated) return c;
        return AffineTransform.getRotateInstance(Math.toRadians(angle)).createTransformedShape(c).getBounds2D();
    }
    /** Draws the text centered on (x, y), rotated by the angle. */
    public void draw(Graphics g, Color color, Object background, double x, double y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(color);
            g2.setFont(font);
            g2.translate(x, y);
            g2.rotate(Math.toRadians(angle));
            Rectangle2D b = textBounds();
            g2.drawString(text, (float) (-b.getWidth() / 2), (float) (-b.getCenterY()));
        } finally {
            g2.dispose();
        }
    }
}
