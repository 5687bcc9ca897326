// Stand-in for the grid of a chart axis (draws nothing): IlvGrid, with the properties its BeanInfo lists.
package ilog.views.chart;

import java.awt.Paint;
import java.awt.Stroke;

public class IlvGrid {
    private int drawOrder;
    private boolean visible = true, majorLineVisible = true, minorLineVisible;
    private Stroke majorStroke, minorStroke;
    private Paint majorPaint, minorPaint;
    public int getDrawOrder() { return drawOrder; }
    public void setDrawOrder(int drawOrder) { this.drawOrder = drawOrder; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isMajorLineVisible() { return majorLineVisible; }
    public void setMajorLineVisible(boolean visible) { majorLineVisible = visible; }
    public boolean isMinorLineVisible() { return minorLineVisible; }
    public void setMinorLineVisible(boolean visible) { minorLineVisible = visible; }
    public Stroke getMajorStroke() { return majorStroke; }
    public void setMajorStroke(Stroke stroke) { majorStroke = stroke; }
    public Stroke getMinorStroke() { return minorStroke; }
    public void setMinorStroke(Stroke stroke) { minorStroke = stroke; }
    public Paint getMajorPaint() { return majorPaint; }
    public void setMajorPaint(Paint paint) { majorPaint = paint; }
    public Paint getMinorPaint() { return minorPaint; }
    public void setMinorPaint(Paint paint) { minorPaint = paint; }
}
