// Stand-in for the Gantt core events: a reservation was removed from the model.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;

public class ReservationRemovedEvent extends ReservationEvent {
    private final int index;

    public ReservationRemovedEvent(IlvGanttModel model, IlvReservation reservation, int index) {
        super(model, reservation, false);
        this.index = index;
    }

    public IlvGanttModel getGanttModel() { return (IlvGanttModel) getSource(); }

    public int getIndex() { return index; }
}
