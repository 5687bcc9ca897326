// Stand-in for the Gantt core's resource name property: reads a resource row's name.
package ilog.views.gantt.property;

import ilog.views.gantt.IlvHierarchyNode;

public class IlvResourceNameProperty
{
	public Object getValue(IlvHierarchyNode node)
	{
		return node == null ? null : node.getName();
	}
}
