// Stand-in for the Gantt core: a renderer made of several renderers drawn one over the other.
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IlvActivityCompositeRenderer implements IlvActivityRenderer, Serializable {
    private final List<IlvActivityRenderer> renderers = new ArrayList<IlvActivityRenderer>();

    public IlvActivityCompositeRenderer() { }

    public void addRenderer(IlvActivityRenderer renderer) { renderers.add(renderer); }

    public void addRenderer(int index, IlvActivityRenderer renderer) { renderers.add(index, renderer); }

    public void removeRenderer(IlvActivityRenderer renderer) { renderers.remove(renderer); }

    /** Replaces the part at that index (null: the index draws nothing). */
    public void setRenderer(int index, IlvActivityRenderer renderer) { renderers.set(index, renderer); }

    public int getRendererCount() { return renderers.size(); }

    public IlvActivityRenderer getRenderer(int index) { return renderers.get(index); }

    public void draw(Graphics g, IlvActivityGraphic ag, IlvTransformer t) {
        for (IlvActivityRenderer r : renderers) {
            if (r != null) r.draw(g, ag, t);
        }
    }

    /** The union of the parts' bounds (the graphic's box when there is no part). */
    public IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t) {
        IlvRect box = null;
        for (IlvActivityRenderer r : renderers) {
            if (r == null) continue;
            IlvRect b = r.getBounds(ag, t);
            if (box == null) {
                box = new IlvRect(b);
            } else {
                box.add(b);
            }
        }
        return box != null ? box : ag.boundingBox(t);
    }

    public boolean contains(IlvActivityGraphic ag, IlvPoint p, IlvPoint tp, IlvTransformer t) {
        return getRendererContaining(ag, p, tp, t) != null;
    }

    /** The topmost part that contains the point, or null. */
    protected IlvActivityRenderer getRendererContaining(IlvActivityGraphic ag, IlvPoint p, IlvPoint tp, IlvTransformer t) {
        for (int i = renderers.size() - 1; i >= 0; i--) {
            if (renderers.get(i) != null && renderers.get(i).contains(ag, p, tp, t)) {
                return renderers.get(i);
            }
        }
        return null;
    }

    public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t) {
        IlvActivityRenderer r = getRendererContaining(ag, p, p, t);
        return r != null ? r.getToolTipText(ag, p, t) : null;
    }

    public boolean isRedrawNeeded(IlvActivityGraphic ag, ActivityEvent e) { return true; }

    public boolean isRelayoutNeeded(IlvActivityGraphic ag, ActivityEvent e) { return false; }

    public IlvSelection makeSelection(IlvActivityGraphic ag) { return createSelection(ag, null); }

    public IlvSelection createSelection(IlvActivityGraphic ag, String[] properties) {
        return new IlvActivityGraphicSelection(ag, properties);
    }
}
