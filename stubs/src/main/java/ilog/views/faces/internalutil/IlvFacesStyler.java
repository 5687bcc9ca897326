// Stand-in for the application of style sheets to a chart and the charts styled with it: IlvFacesStyler.
package ilog.views.faces.internalutil;

import ilog.views.chart.IlvChart;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.ServletContext;

public class IlvFacesStyler {
    private final List<IlvChart> charts = new ArrayList<IlvChart>();
    public IlvFacesStyler(IlvChart chart, ServletContext context) { charts.add(chart); }
    /** A styler for a Gantt chart: the style sheets are kept (Gantt charts take no chart styling here). */
    public IlvFacesStyler(javax.swing.JComponent ganttChart, ServletContext context) { }
    public void addStylable(IlvChart chart) { if (chart != null) charts.add(chart); }
    public void setStyleSheet(String sheet) { setStyleSheets(sheet); }
    public void setStyleSheets(String sheets) {
        for (IlvChart c : charts) c.setStyleSheets(sheets == null ? null : sheets.split(","));
    }
}
