// Stand-in for the hitmap answers of a chart servlet (the stand-in answers an empty hitmap): IlvChartHitmapSupport.
package ilog.views.chart.servlet;

import java.io.IOException;
import java.util.StringTokenizer;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JComponent;

public class IlvChartHitmapSupport {
    private final IlvChartServletSupport support;
    private JComponent view;
    public IlvChartHitmapSupport(IlvChartServletSupport support) { this.support = support; }
    public void parseHitInfo(StringTokenizer tokens) {}
    public void setViewComponent(JComponent view) { this.view = view; }
    public void handleRequest(HttpServletResponse response, int width, int height, String component) throws IOException {
        response.setContentType("application/octet-stream");
        response.getOutputStream().flush();
    }
}
