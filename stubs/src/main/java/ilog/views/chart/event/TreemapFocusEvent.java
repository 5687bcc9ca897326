// Stand-in for the change of the focus of a treemap: TreemapFocusEvent.
package ilog.views.chart.event;

import javax.swing.tree.TreePath;

public class TreemapFocusEvent extends java.util.EventObject {
    private final Object renderer;
    private final int type;
    private final TreePath oldFocus, newFocus;
    public TreemapFocusEvent(Object chart, Object renderer, int type, TreePath oldFocus, TreePath newFocus) {
        super(chart != null ? chart : renderer);
        this.renderer = renderer; this.type = type; this.oldFocus = oldFocus; this.newFocus = newFocus;
    }
    public int getType() { return type; }
    public TreePath getOldFocus() { return oldFocus; }
    public TreePath getNewFocus() { return newFocus; }
}
