// Stand-in for the chart library core: an action the client asks a chart servlet to run.
package ilog.views.chart.servlet;

public interface IlvChartServerAction {
    void actionPerformed(IlvChartServerActionEvent event) throws javax.servlet.ServletException;
    int getExecutionThread();
}
