// Stand-in for the stroke and fill paints of a drawing: IlvStyle.
package ilog.views.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

public class IlvStyle implements java.io.Serializable {
    public static final Paint DEFAULT_STROKEPAINT = Color.black;
    /** A change of brightness of a style. */
    public static class IntensityChange implements java.io.Serializable {
        private final float factor;
        public IntensityChange(float factor) { this.factor = factor; }
        public float getFactor() { return factor; }
    }
    private final Paint strokePaint, fillPaint;
    /**
     * The stroke is fixed at a one-pixel BasicStroke and no constructor takes another, unlike the
     * library's style, whose constructors accept a stroke.
     */
    private transient Stroke stroke = new BasicStroke(1f);
    public IlvStyle(Paint paint) { this(paint, paint); }
    public IlvStyle(Paint strokePaint, Paint fillPaint) { this.strokePaint = strokePaint; this.fillPaint = fillPaint; }
    public Paint getStrokePaint() { return strokePaint; }
    public Paint getFillPaint() { return fillPaint; }
    public Color getFillColor() { return fillPaint instanceof Color ? (Color) fillPaint : Color.gray; }
    public Stroke getStroke() { return stroke; }
    public boolean isFillOn() { return fillPaint != null; }
    public boolean isStrokeOn() { return strokePaint != null; }
    /** A copy of this style with another fill. */
    public IlvStyle setFillPaint(Paint paint) { return new IlvStyle(strokePaint, paint); }
    public void fillRect(Graphics g, int x, int y, int w, int h) {
        if (fillPaint == null) return;
        ((Graphics2D) g).setPaint(fillPaint);
        g.fillRect(x, y, w, h);
    }
    public void drawRect(Graphics g, int x, int y, int w, int h) {
        if (strokePaint == null) return;
        ((Graphics2D) g).setPaint(strokePaint);
        ((Graphics2D) g).setStroke(stroke);
        g.drawRect(x, y, w, h);
    }
    public void renderRect(Graphics g, int x, int y, int w, int h) { fillRect(g, x, y, w, h); drawRect(g, x, y, w, h); }
}
