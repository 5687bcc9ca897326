// Stand-in for the faces renderer of a chart overview: IlvChartOverviewRenderer.
package ilog.views.chart.faces.dhtml.renderkit;

public class IlvChartOverviewRenderer extends javax.faces.render.Renderer {
    public static String getRendererType() { return IlvChartOverviewRenderer.class.getName(); }
}
