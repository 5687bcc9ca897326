// Stand-in for the views framework: a manager whose graphics are nodes.
package ilog.views;

public class IlvGrapher extends IlvManager {
    public IlvGrapher() { }

    public void addNode(IlvGraphic node, int layer, boolean redraw) { addObject(node, layer, redraw); }

    public void addNode(IlvGraphic node, boolean redraw) { addObject(node, 0, redraw); }
}
