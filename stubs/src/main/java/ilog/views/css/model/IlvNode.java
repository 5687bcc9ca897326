// Stand-in for the chart library core: a node of the rule tree.
package ilog.views.css.model;

import java.util.ArrayList;
import java.util.List;

public class IlvNode {
    private final List<IlvRule> children = new ArrayList<IlvRule>();
    public void addChild(IlvRule rule) { children.add(rule); }
    public void removeChild(IlvRule rule) { children.remove(rule); }
    public List<IlvRule> getChildren() { return children; }
}
