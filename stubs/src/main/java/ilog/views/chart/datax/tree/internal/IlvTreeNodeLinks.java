// Stand-in for the parent, path and children of a tree node: IlvTreeNodeLinks.
package ilog.views.chart.datax.tree.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.tree.TreePath;

public class IlvTreeNodeLinks {
    private Object parent;
    private TreePath path;
    private final List<Object> children = new ArrayList<Object>();
    public void setParentAndPath(Object parent, TreePath path) { this.parent = parent; this.path = path; }
    public Object getParent() { return parent; }
    public TreePath getPath() { return path; }
    public List getChildren() { return children; }
    public int getChildrenCount() { return children.size(); }
    public void insertChildren(Object[] objs, int index) { children.addAll(index, Arrays.asList(objs)); }
    public void removeChildren(Object[] objs, int index) {
        for (int i = 0; i < objs.length; i++) children.remove(index);
    }
}
