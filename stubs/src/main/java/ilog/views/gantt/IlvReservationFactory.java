// Stand-in for the Gantt core: makes new reservations for a chart.
package ilog.views.gantt;

public interface IlvReservationFactory {
    IlvReservation createReservation(IlvResource resource, IlvActivity activity);
}
