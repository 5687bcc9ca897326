// Stand-in for the stroke and fill paints of a drawing: IlvStyle.
package ilog.views.chart;

import java.awt.Color;
import java.awt.Paint;

public class IlvStyle implements java.io.Serializable {
    public static final Paint DEFAULT_STROKEPAINT = Color.black;
    /** A change of brightness of a style. */
    public static class IntensityChange implements java.io.Serializable {
        private final float factor;
        public IntensityChange(float factor) { this.factor = factor; }
        public float getFactor() { return factor; }
    }
    private final Paint strokePaint, fillPaint;
    public IlvStyle(Paint paint) { this(paint, paint); }
    public IlvStyle(Paint strokePaint, Paint fillPaint) { this.strokePaint = strokePaint; this.fillPaint = fillPaint; }
    public Paint getStrokePaint() { return strokePaint; }
    public Paint getFillPaint() { return fillPaint; }
}
