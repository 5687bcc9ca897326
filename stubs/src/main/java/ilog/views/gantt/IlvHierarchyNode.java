// Stand-in for the Gantt core: a node of the activity or resource tree.
package ilog.views.gantt;

import ilog.views.util.collections.IlvUnaryPredicate;
import java.util.EventObject;

public interface IlvHierarchyNode {
    String getID();
    void setID(String id);
    String getName();
    void setName(String name);
    IlvUnaryPredicate getChildEventFilter();
    void processChildEvent(EventObject event);
}
