// Stand-in for the Gantt core: draws an activity graphic (plain Swing drawing only).
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import java.awt.Graphics;

public interface IlvActivityRenderer {
    void draw(Graphics g, IlvActivityGraphic ag, IlvTransformer t);
    IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t);
    boolean contains(IlvActivityGraphic ag, IlvPoint p, IlvPoint tp, IlvTransformer t);
    String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t);
    boolean isRedrawNeeded(IlvActivityGraphic ag, ActivityEvent e);
    boolean isRelayoutNeeded(IlvActivityGraphic ag, ActivityEvent e);
    ilog.views.IlvSelection makeSelection(IlvActivityGraphic ag);
}
