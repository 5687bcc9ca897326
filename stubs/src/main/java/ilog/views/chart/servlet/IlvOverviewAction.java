// Stand-in for the overview server action (does nothing on the stand-in chart): IlvOverviewAction.
package ilog.views.chart.servlet;

public class IlvOverviewAction implements IlvChartServerAction {
    public void actionPerformed(IlvChartServerActionEvent event) {}
    public int getExecutionThread() { return 1; }
}
