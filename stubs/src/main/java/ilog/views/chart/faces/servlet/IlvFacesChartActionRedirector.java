// Stand-in for the server action that hands a client action to a faces action (no faces implementation here: it does nothing): IlvFacesChartActionRedirector.
package ilog.views.chart.faces.servlet;

import ilog.views.chart.servlet.IlvChartServerAction;
import ilog.views.chart.servlet.IlvChartServerActionEvent;

public class IlvFacesChartActionRedirector implements IlvChartServerAction {
    public void actionPerformed(IlvChartServerActionEvent event) {}
    public int getExecutionThread() { return 2; }
}
