// Stand-in for the Gantt core: draws an activity as a bar filling its graphic's box (plain Java2D).
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Graphics2D;
import java.io.Serializable;

public class IlvBasicActivityBar implements IlvActivityRenderer, Serializable {
    private int style;
    private transient Paint background = new Color(0x4F81BD);
    private Color foreground = Color.black;
    private int thickness = 1;
    private float topMargin;
    private float bottomMargin;

    public IlvBasicActivityBar() { }

    private String startTimeProperty = "startTime";
    private String endTimeProperty = "endTime";

    /** The activity property the bar starts at (kept; the stand-in bar fills its graphic's box). */
    public String getStartTimeProperty() { return startTimeProperty; }

    public void setStartTimeProperty(String property) { startTimeProperty = property; }

    /** The activity property the bar ends at (kept; the stand-in bar fills its graphic's box). */
    public String getEndTimeProperty() { return endTimeProperty; }

    public void setEndTimeProperty(String property) { endTimeProperty = property; }

    private String label;

    /** The text drawn on the bar (from getLabel(), which subclasses may answer otherwise). */
    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public int getStyle() { return style; }

    public void setStyle(int style) { this.style = style; }

    public Paint getBackground() { return background; }

    public void setBackground(Paint paint) { background = paint; }

    public Color getForeground() { return foreground; }

    public void setForeground(Color color) { foreground = color; }

    public int getThickness() { return thickness; }

    public void setThickness(int thickness) { this.thickness = thickness; }

    public float getTopMargin() { return topMargin; }

    /** The part of the graphic's height (0 to 1) left empty above the bar. */
    public void setTopMargin(float margin) { topMargin = margin; }

    public float getBottomMargin() { return bottomMargin; }

    /** The part of the graphic's height (0 to 1) left empty below the bar. */
    public void setBottomMargin(float margin) { bottomMargin = margin; }

    public IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t) {
        IlvRect r = ag.boundingBox(t);
        // a bar on other time properties of the activity (e.g. one segment of it) spans those times within the activity's box
        if ((!"startTime".equals(startTimeProperty) || !"endTime".equals(endTimeProperty))
                && ag.getActivity() instanceof ilog.views.gantt.model.general.IlvGeneralActivity) {
            ilog.views.gantt.model.general.IlvGeneralActivity a = (ilog.views.gantt.model.general.IlvGeneralActivity) ag.getActivity();
            Object s = "startTime".equals(startTimeProperty) ? a.getStartTime() : a.getProperty(startTimeProperty);
            Object e = "endTime".equals(endTimeProperty) ? a.getEndTime() : a.getProperty(endTimeProperty);
            long as = a.getStartTime().getTime();
            long span = a.getEndTime().getTime() - as;
            if (s instanceof java.util.Date && e instanceof java.util.Date && span > 0) {
                float x0 = r.x + (float) (r.width * (((java.util.Date) s).getTime() - as) / (double) span);
                float x1 = r.x + (float) (r.width * (((java.util.Date) e).getTime() - as) / (double) span);
                r = new IlvRect(x0, r.y, Math.max(0f, x1 - x0), r.height);
            }
        }
        float top = r.height * topMargin;
        float bottom = r.height * bottomMargin;
        return new IlvRect(r.x, r.y + top, r.width, Math.max(0f, r.height - top - bottom));
    }

    public ilog.views.IlvSelection makeSelection(IlvActivityGraphic ag) {
        return new ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection(ag, null);
    }

    public void draw(Graphics g, IlvActivityGraphic ag, IlvTransformer t) {
        IlvRect r = getBounds(ag, t);
        Graphics2D g2 = (Graphics2D) g;
        if (background != null) {
            g2.setPaint(background);
            g2.fill(r);
        }
        g2.setColor(foreground);
        g2.draw(r);
        String text = getLabel();
        if (text != null && !text.isEmpty()) {
            java.awt.Shape clip = g2.getClip();
            g2.clip(r);
            g2.drawString(text, r.x + 2, r.y + (r.height + g2.getFontMetrics().getAscent()) / 2 - 1);
            g2.setClip(clip);
        }
    }

    public boolean contains(IlvActivityGraphic ag, IlvPoint p, IlvPoint tp, IlvTransformer t) {
        return getBounds(ag, t).contains(tp.x, tp.y);
    }

    public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t) { return ag.getActivity().getName(); }

    public boolean isRedrawNeeded(IlvActivityGraphic ag, ActivityEvent e) { return true; }

    public boolean isRelayoutNeeded(IlvActivityGraphic ag, ActivityEvent e) { return false; }
}
