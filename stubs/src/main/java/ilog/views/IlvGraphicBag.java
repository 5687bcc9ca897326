// Stand-in for the views framework: a container of graphics.
package ilog.views;

public interface IlvGraphicBag {
    void addObject(IlvGraphic graphic, boolean redraw);
    void removeObject(IlvGraphic graphic, boolean redraw);
}
