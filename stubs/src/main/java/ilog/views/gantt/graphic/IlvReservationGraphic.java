// Stand-in for the Gantt core: the graphic of a reservation in a resource row of a schedule chart.
package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

public class IlvReservationGraphic extends IlvActivityGraphic {
    private final IlvReservation reservation;

    public IlvReservationGraphic(IlvGanttSheet sheet, IlvReservation reservation, IlvActivityRenderer renderer) {
        super(sheet, reservation.getActivity(), renderer);
        this.reservation = reservation;
    }

    public IlvReservation getReservation() { return reservation; }
}
