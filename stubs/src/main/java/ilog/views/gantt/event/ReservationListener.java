// Stand-in for the Gantt core events: listens to reservation changes.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface ReservationListener extends EventListener {
    void reservationChanged(ReservationEvent event);
}
