// Stand-in for the Gantt core events: a change of a reservation.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvReservation;
import java.util.EventObject;

public class ReservationEvent extends EventObject {
    private final IlvReservation reservation;
    private boolean aboutToChange;
    private boolean vetoed;

    public ReservationEvent(IlvReservation reservation) {
        this(reservation, reservation, false);
    }

    public ReservationEvent(IlvReservation reservation, boolean aboutToChange) {
        this(reservation, reservation, aboutToChange);
    }

    protected ReservationEvent(Object source, IlvReservation reservation, boolean aboutToChange) {
        super(source);
        this.reservation = reservation;
        this.aboutToChange = aboutToChange;
    }

    public IlvReservation getReservation() { return reservation; }

    public boolean isAboutToChangeEvent() { return aboutToChange; }

    public boolean isChangedEvent() { return !aboutToChange; }

    public void veto() { vetoed = true; }

    public boolean isVetoed() { return vetoed; }
}
