// Stand-in for the faces renderer of a chart view: IlvChartRenderer.
package ilog.views.chart.faces.dhtml.renderkit;

public class IlvChartRenderer extends javax.faces.render.Renderer {
    public static String getRendererType() { return IlvChartRenderer.class.getName(); }
}
