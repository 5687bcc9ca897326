// Stand-in for the Gantt core: a reservation of a resource by an activity.
package ilog.views.gantt;

public interface IlvReservation {
    void setGanttModelImpl(IlvGanttModel model);
    IlvActivity getActivity();
    IlvResource getResource();
    void setResource(IlvResource resource);
}
