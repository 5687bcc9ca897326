// Stand-in for the chart library core: a CSS model with an empty root node.
package ilog.views.util.css.model;

import ilog.views.util.css.IlvCSSModel;

public class IlvDefaultCSSModel implements IlvCSSModel {
    private final IlvCSSNode root = new IlvCSSNode(null);
    public Object getRoot() { return root; }
    public Object[] getChildrenAsArray(Object node) { return new Object[0]; }
}
