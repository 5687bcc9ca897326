// Stand-in for the Gantt core: the interaction that resizes activity graphics; keeps its listeners.
package ilog.views.gantt.graphic.interactor;

import ilog.views.gantt.event.ActivityGraphicInteractorListener;
import java.util.ArrayList;
import java.util.List;

public class IlvActivityGraphicReshapeInteractor {
    private static final List<ActivityGraphicInteractorListener> LISTENERS = new ArrayList<ActivityGraphicInteractorListener>();

    public IlvActivityGraphicReshapeInteractor() { }

    public static void addActivityGraphicInteractorListener(ActivityGraphicInteractorListener l) { LISTENERS.add(l); }

    /** A listener for the reshapes made in one Gantt sheet. */
    public static void addActivityGraphicInteractorListener(ilog.views.gantt.graphic.IlvGanttSheet sheet, ActivityGraphicInteractorListener l) { LISTENERS.add(l); }

    public static void removeActivityGraphicInteractorListener(ActivityGraphicInteractorListener l) { LISTENERS.remove(l); }
}
