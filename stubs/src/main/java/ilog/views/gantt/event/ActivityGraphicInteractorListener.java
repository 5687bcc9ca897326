// Stand-in for the Gantt core events: listens to the moves and resizes of activity graphics by the user.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface ActivityGraphicInteractorListener extends EventListener {
}
