// Stand-in for the chart library's printable document: a chart, a title and a page format to print them on.
package ilog.views.chart.print;

import java.awt.print.PageFormat;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataWindow;

public class IlvChartPrintableDocument {
    private final String name;
    private final IlvChart chart;
    private final IlvDataWindow dataWindow;
    private final PageFormat pageFormat;

    public IlvChartPrintableDocument(String name, IlvChart chart, boolean fitToPage, int pages, boolean keepRatio,
            IlvDataWindow dataWindow, PageFormat pageFormat) {
        this.name = name;
        this.chart = chart;
        this.dataWindow = dataWindow;
        // Unlike the library's printable document, this stub ignores fitToPage, pages and
        // keepRatio.
        this.pageFormat = pageFormat == null ? new PageFormat() : pageFormat;
    }

    public String getName() { return name; }

    public IlvChart getChart() { return chart; }

    public IlvDataWindow getDataWindow() { return dataWindow; }

    public PageFormat getPageFormat() { return pageFormat; }
}
