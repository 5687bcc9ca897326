// Stand-in for the pan server action (does nothing on the stand-in chart): IlvPanAction.
package ilog.views.chart.servlet;

public class IlvPanAction implements IlvChartServerAction {
    public void actionPerformed(IlvChartServerActionEvent event) {}
    public int getExecutionThread() { return 1; }
}
