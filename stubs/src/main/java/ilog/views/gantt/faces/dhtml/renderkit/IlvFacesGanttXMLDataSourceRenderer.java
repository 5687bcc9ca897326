// Stand-in for the Gantt DHTML faces renderers: renderer of the XML Gantt data source.
package ilog.views.gantt.faces.dhtml.renderkit;

public class IlvFacesGanttXMLDataSourceRenderer extends IlvFacesGanttDataSourceRenderer {
    public IlvFacesGanttXMLDataSourceRenderer() { }

    public static String getRendererType() { return IlvFacesGanttXMLDataSourceRenderer.class.getName(); }
}
