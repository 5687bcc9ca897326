// Stand-in for the Gantt core: how the tree column shows a row: the string value of a row property.
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.property.IlvResourceNameProperty;

public class IlvJTreeStringRenderPolicy {
    private final Object property;

    public IlvJTreeStringRenderPolicy(Object property) { this.property = property; }

    public Object getProperty() { return property; }

    public String getString(IlvHierarchyNode row) {
        if (property instanceof IlvResourceNameProperty) {
            Object v = ((IlvResourceNameProperty) property).getValue(row);
            return v == null ? "" : v.toString();
        }
        return row == null ? "" : row.getName();
    }

    public boolean isEditable(IlvHierarchyNode row) { return true; }
}
