// Stand-in for the Gantt core: makes new resources for a chart.
package ilog.views.gantt;

public interface IlvResourceFactory {
    IlvResource createResource();
}
