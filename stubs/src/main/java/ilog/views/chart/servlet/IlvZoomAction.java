// Stand-in for the zoom server action (does nothing on the stand-in chart): IlvZoomAction.
package ilog.views.chart.servlet;

public class IlvZoomAction implements IlvChartServerAction {
    public void actionPerformed(IlvChartServerActionEvent event) {}
    public int getExecutionThread() { return 1; }
}
