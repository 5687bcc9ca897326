// Stand-in for the Gantt core: a reservation of a resource by an activity.
package ilog.views.gantt;

public interface IlvReservation {
    IlvActivity getActivity();
    IlvResource getResource();
    void setResource(IlvResource resource);
}
