// Stand-in for the Gantt DHTML faces renderers: the scripts a Gantt view needs in the page.
package ilog.views.gantt.faces.dhtml.renderkit.internal;

import ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor;

public class IlvFacesGanttScriptDescriptor extends IlvScriptDescriptor {
    public static final IlvFacesGanttScriptDescriptor instance = new IlvFacesGanttScriptDescriptor();

    private IlvFacesGanttScriptDescriptor() { }

    @Override public String[] getScripts() { return new String[] { "ilog/views/gantt/faces/dhtml/script/IlvHierarchyChartViewProxy.js" }; }
}
