// Stand-in for the Gantt faces tag library: base tag of the Gantt data sources.
package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.taglib.IlvBaseTag;

public abstract class IlvFacesGanttDataSourceTag extends IlvBaseTag {
    protected IlvFacesGanttDataSourceTag() { }
}
