// Stand-in for the Gantt printing: a printable document of a Gantt or schedule chart.
package ilog.views.gantt.print;

import ilog.views.gantt.IlvHierarchyChart;

public class IlvGanttPrintableDocument {
    private final String name;
    private final IlvHierarchyChart chart;

    public IlvGanttPrintableDocument(String name, IlvHierarchyChart chart) {
        this.name = name;
        this.chart = chart;
    }

    private java.awt.print.PageFormat pageFormat;
    private Integer tableColumnCount, dividerPosition;
    private int pagesPerBand = 1;
    private boolean repeatTable = true;

    public IlvGanttPrintableDocument(String name, IlvHierarchyChart chart, int tableColumnCount, boolean repeatTable,
            int dividerPosition, int pagesPerBand, java.awt.print.PageFormat pageFormat) {
        this(name, chart);
        this.tableColumnCount = tableColumnCount;
        this.repeatTable = repeatTable;
        this.dividerPosition = dividerPosition;
        this.pagesPerBand = pagesPerBand;
        this.pageFormat = pageFormat;
    }

    public String getName() { return name; }

    public IlvHierarchyChart getChart() { return chart; }

    public java.awt.print.PageFormat getPageFormat() { return pageFormat != null ? pageFormat : new java.awt.print.PageFormat(); }

    public int getPagesPerBand() { return pagesPerBand; }

    public int getDividerPosition() { return dividerPosition != null ? dividerPosition : chart.getDividerLocation(); }

    public boolean getRepeatTable() { return repeatTable; }

    public int getTableColumnCount() { return tableColumnCount != null ? tableColumnCount : chart.getTable().getColumnCount(); }
}
