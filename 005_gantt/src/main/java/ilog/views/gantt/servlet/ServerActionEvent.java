/*
 * Server action event built from an HTTP request that also carries the target hierarchy chart and,
 * with the second constructor, the gantt servlet support.
 */
package ilog.views.gantt.servlet;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.util.servlet.IlvServerActionEvent;

import javax.servlet.http.HttpServletRequest;

/**
 * The class for a server action event.
 * <p>A <tt>ServerActionEvent</tt> is generated from an http request and
 * carries the chart it applies to.
 */
public class ServerActionEvent extends IlvServerActionEvent
{

    private IlvHierarchyChart chart;

    private IlvGanttServletSupport servletSupport;

    /**
     * With this constructor, getServletSupport returns null.
     */
    public ServerActionEvent(HttpServletRequest source, IlvHierarchyChart chart,
                             String id, String[] mandatoryParams)
    {
        super(source, id, mandatoryParams);
        this.chart = chart;
    }

    public ServerActionEvent(HttpServletRequest source, IlvHierarchyChart chart,
                             String id, IlvGanttServletSupport servletSupport,
                             String[] mandatoryParams)
    {
        super(source, id, mandatoryParams);
        this.chart = chart;
        this.servletSupport = servletSupport;
    }

    /**
     * Casts the event source to HttpServletRequest.
     */
    public HttpServletRequest getRequest()
    {
        return (HttpServletRequest) getSource();
    }

    public IlvHierarchyChart getChart()
    {
        return chart;
    }

    public IlvGanttServletSupport getServletSupport()
    {
        return servletSupport;
    }
}
