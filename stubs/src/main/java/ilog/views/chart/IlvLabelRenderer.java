// Stand-in for the text drawing of a label (draws nothing itself): IlvLabelRenderer, with the properties its BeanInfo lists.
package ilog.views.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import javax.swing.border.Border;

public class IlvLabelRenderer {
    private Font font;
    private boolean scalingFont, opaque, outline, autoWrapping, caching;
    private Color color, background;
    private Paint backgroundPaint;
    private double rotation;
    private int alignment, wrappingWidth;
    private Border border;
    public IlvLabelRenderer() {}
    public Font getFont() { return font; }
    public void setFont(Font font) { this.font = font; }
    public boolean isScalingFont() { return scalingFont; }
    public void setScalingFont(boolean scalingFont) { this.scalingFont = scalingFont; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
    public Color getBackground() { return background; }
    public void setBackground(Color background) { this.background = background; }
    public Paint getBackgroundPaint() { return backgroundPaint; }
    public void setBackgroundPaint(Paint paint) { backgroundPaint = paint; }
    public double getRotation() { return rotation; }
    public void setRotation(double rotation) { this.rotation = rotation; }
    public boolean isOpaque() { return opaque; }
    public void setOpaque(boolean opaque) { this.opaque = opaque; }
    public boolean isOutline() { return outline; }
    public void setOutline(boolean outline) { this.outline = outline; }
    public int getAlignment() { return alignment; }
    public void setAlignment(int alignment) { this.alignment = alignment; }
    public boolean isAutoWrapping() { return autoWrapping; }
    public void setAutoWrapping(boolean autoWrapping) { this.autoWrapping = autoWrapping; }
    public int getWrappingWidth() { return wrappingWidth; }
    public void setWrappingWidth(int width) { wrappingWidth = width; }
    public Border getBorder() { return border; }
    public void setBorder(Border border) { this.border = border; }
    public boolean isCaching() { return caching; }
    public void setCaching(boolean caching) { this.caching = caching; }
}
