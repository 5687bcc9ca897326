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

    public String getName() { return name; }

    public IlvHierarchyChart getChart() { return chart; }

    public java.awt.print.PageFormat getPageFormat() { return new java.awt.print.PageFormat(); }

    public int getPagesPerBand() { return 1; }

    public int getDividerPosition() { return chart.getDividerLocation(); }

    public boolean getRepeatTable() { return true; }

    public int getTableColumnCount() { return chart.getTable().getColumnCount(); }
}
