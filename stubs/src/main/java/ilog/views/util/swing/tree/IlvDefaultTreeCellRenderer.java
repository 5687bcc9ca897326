// Stand-in for the views Swing utilities: the default renderer of tree cells.
package ilog.views.util.swing.tree;

import javax.swing.tree.DefaultTreeCellRenderer;

public class IlvDefaultTreeCellRenderer extends DefaultTreeCellRenderer {
    public IlvDefaultTreeCellRenderer() { }
}
