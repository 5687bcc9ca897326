// Stand-in for the Gantt core: a hierarchy chart whose rows are the resources of the model, showing their reservations.
package ilog.views.gantt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IlvScheduleChart extends IlvHierarchyChart {
    public IlvScheduleChart() { }

    public IlvScheduleChart(IlvGanttModel model) { setGanttModel(model); }

    @Override protected IlvHierarchyNode getRootRow(IlvGanttModel model) { return model.getRootResource(); }

    public IlvResource[] getSelectedResources() {
        List<IlvResource> list = new ArrayList<IlvResource>();
        for (IlvHierarchyNode n : getSelectedRows()) {
            list.add((IlvResource) n);
        }
        return list.toArray(new IlvResource[0]);
    }

    public IlvReservation[] getSelectedReservations() {
        List<IlvReservation> list = new ArrayList<IlvReservation>();
        for (IlvResource r : getSelectedResources()) {
            for (Iterator<IlvReservation> it = getGanttModel().reservationIterator(r); it.hasNext(); ) {
                list.add(it.next());
            }
        }
        return list.toArray(new IlvReservation[0]);
    }

    public IlvActivity[] getSelectedActivities() {
        List<IlvActivity> list = new ArrayList<IlvActivity>();
        for (IlvReservation r : getSelectedReservations()) {
            if (!list.contains(r.getActivity())) {
                list.add(r.getActivity());
            }
        }
        return list.toArray(new IlvActivity[0]);
    }
}
