// Stand-in for the Gantt core events: a reservation was added to the model.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;

public class ReservationInsertedEvent extends ReservationEvent {
    public ReservationInsertedEvent(IlvGanttModel model, IlvReservation reservation) {
        super(model, reservation, false);
    }

    public IlvGanttModel getGanttModel() { return (IlvGanttModel) getSource(); }
}
