// Stand-in for the Gantt core: a view of another Gantt model that hides the activities and resources its filters reject
// (with their subtrees); changes are made on the underlying model and its events are sent again from this model.
package ilog.views.gantt.model.filter;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceListener;
import ilog.views.gantt.event.ResourceMovedEvent;
import ilog.views.gantt.event.ResourcesInsertedEvent;
import ilog.views.gantt.event.ResourcesRemovedEvent;
import ilog.views.gantt.model.IlvAbstractGanttModel;
import ilog.views.util.filter.IlvFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IlvBasicFilterGanttModel extends IlvAbstractGanttModel {
    private IlvGanttModel filteredModel;
    private IlvFilter activityFilter;
    private IlvFilter resourceFilter;
    private transient ActivityListener activityHandler;
    private transient ActivityHierarchyListener activityHierarchyHandler;
    private transient ResourceListener resourceHandler;
    private transient ResourceHierarchyListener resourceHierarchyHandler;
    private transient ConstraintListener constraintHandler;
    private transient ReservationListener reservationHandler;

    /** Sends the activity events of the underlying model again from the filter model. */
    protected static class ActivityHandler implements ActivityListener {
        private final IlvBasicFilterGanttModel model;

        public ActivityHandler(IlvBasicFilterGanttModel model) { this.model = model; }

        public void activityChanged(ActivityEvent e) { model.fireActivityEvent(e); }
    }

    /** Sends the activity tree events of the underlying model again from the filter model. */
    protected static class ActivityHierarchyHandler implements ActivityHierarchyListener {
        private final IlvBasicFilterGanttModel model;

        public ActivityHierarchyHandler(IlvBasicFilterGanttModel model) { this.model = model; }

        public void activitiesInserted(ActivitiesInsertedEvent e) {
            model.fireActivitiesInserted(e.getParentActivity(), e.getActivities());
        }

        public void activitiesRemoved(ActivitiesRemovedEvent e) {
            model.fireActivitiesRemoved(e.getParentActivity(), e.getActivities(), e.getIndices());
        }

        public void activityMoved(ActivityMovedEvent e) {
            model.fireActivityMoved(e.getOldParentActivity(), e.getActivity(), e.getOldIndex(), e.getNewParentActivity(), e.getNewIndex());
        }
    }

    public IlvBasicFilterGanttModel(IlvGanttModel filteredModel) { setFilteredModel(filteredModel); }

    public IlvBasicFilterGanttModel(IlvGanttModel filteredModel, IlvFilter activityFilter, IlvFilter resourceFilter) {
        this.activityFilter = activityFilter;
        this.resourceFilter = resourceFilter;
        setFilteredModel(filteredModel);
    }

    protected ActivityListener createActivityEventHandler() { return new ActivityHandler(this); }

    protected ActivityHierarchyListener createActivityHierarchyEventHandler() { return new ActivityHierarchyHandler(this); }

    public IlvGanttModel getFilteredModel() { return filteredModel; }

    public void setFilteredModel(IlvGanttModel model) {
        if (filteredModel != null) {
            filteredModel.removeActivityListener(activityHandler);
            filteredModel.removeActivityHierarchyListener(activityHierarchyHandler);
            filteredModel.removeResourceListener(resourceHandler);
            filteredModel.removeResourceHierarchyListener(resourceHierarchyHandler);
            filteredModel.removeConstraintListener(constraintHandler);
            filteredModel.removeReservationListener(reservationHandler);
        }
        filteredModel = model;
        if (model != null) {
            activityHandler = createActivityEventHandler();
            activityHierarchyHandler = createActivityHierarchyEventHandler();
            resourceHandler = (ResourceEvent e) -> fireResourceEvent(e);
            resourceHierarchyHandler = new ResourceHierarchyListener() {
                public void resourcesInserted(ResourcesInsertedEvent e) { fireResourcesInserted(e.getParentResource(), e.getResources()); }
                public void resourcesRemoved(ResourcesRemovedEvent e) { fireResourcesRemoved(e.getParentResource(), e.getResources(), e.getIndices()); }
                public void resourceMoved(ResourceMovedEvent e) {
                    fireResourceMoved(e.getOldParentResource(), e.getResource(), e.getOldIndex(), e.getNewParentResource(), e.getNewIndex());
                }
            };
            constraintHandler = (ConstraintEvent e) -> fireConstraintEvent(e);
            reservationHandler = (ReservationEvent e) -> fireReservationEvent(e);
            model.addActivityListener(activityHandler);
            model.addActivityHierarchyListener(activityHierarchyHandler);
            model.addResourceListener(resourceHandler);
            model.addResourceHierarchyListener(resourceHierarchyHandler);
            model.addConstraintListener(constraintHandler);
            model.addReservationListener(reservationHandler);
        }
    }

    public IlvFilter getActivityFilter() { return activityFilter; }

    public void setActivityFilter(IlvFilter filter) { activityFilter = filter; }

    public IlvFilter getResourceFilter() { return resourceFilter; }

    public void setResourceFilter(IlvFilter filter) { resourceFilter = filter; }

    private boolean shown(IlvActivity a) { return activityFilter == null || a == filteredModel.getRootActivity() || activityFilter.accept(a); }

    private boolean shown(IlvResource r) { return resourceFilter == null || r == filteredModel.getRootResource() || resourceFilter.accept(r); }

    private List<IlvActivity> children(IlvActivity parent) {
        List<IlvActivity> list = new ArrayList<IlvActivity>();
        int n = filteredModel.getChildActivityCount(parent);
        for (int i = 0; i < n; i++) {
            IlvActivity a = filteredModel.getChildActivity(parent, i);
            if (shown(a)) {
                list.add(a);
            }
        }
        return list;
    }

    private List<IlvResource> children(IlvResource parent) {
        List<IlvResource> list = new ArrayList<IlvResource>();
        int n = filteredModel.getChildResourceCount(parent);
        for (int i = 0; i < n; i++) {
            IlvResource r = filteredModel.getChildResource(parent, i);
            if (shown(r)) {
                list.add(r);
            }
        }
        return list;
    }

    // ---- activities

    @Override public IlvActivity getRootActivity() { return filteredModel.getRootActivity(); }

    @Override public void setRootActivity(IlvActivity root) { filteredModel.setRootActivity(root); }

    @Override public int getChildActivityCount(IlvActivity activity) { return children(activity).size(); }

    @Override public IlvActivity getChildActivity(IlvActivity activity, int index) { return children(activity).get(index); }

    @Override public int getChildActivityIndex(IlvActivity activity, IlvActivity child) { return children(activity).indexOf(child); }

    @Override public IlvActivity getParentActivity(IlvActivity activity) { return filteredModel.getParentActivity(activity); }

    @Override public int getParentActivityIndex(IlvActivity activity) {
        IlvActivity parent = getParentActivity(activity);
        return parent == null ? -1 : getChildActivityIndex(parent, activity);
    }

    @Override public void addActivity(IlvActivity activity, IlvActivity parent, int index) { filteredModel.addActivity(activity, parent, index); }

    public void removeActivity(IlvActivity activity) { filteredModel.removeActivity(activity); }

    public void removeActivity(IlvActivity parent, int index) { filteredModel.removeActivity(getChildActivity(parent, index)); }

    public void moveActivity(IlvActivity activity, IlvActivity newParent, int index) { filteredModel.moveActivity(activity, newParent, index); }

    // ---- resources

    @Override public IlvResource getRootResource() { return filteredModel.getRootResource(); }

    @Override public void setRootResource(IlvResource root) { filteredModel.setRootResource(root); }

    @Override public int getChildResourceCount(IlvResource resource) { return children(resource).size(); }

    @Override public IlvResource getChildResource(IlvResource resource, int index) { return children(resource).get(index); }

    @Override public int getChildResourceIndex(IlvResource resource, IlvResource child) { return children(resource).indexOf(child); }

    @Override public IlvResource getParentResource(IlvResource resource) { return filteredModel.getParentResource(resource); }

    @Override public int getParentResourceIndex(IlvResource resource) {
        IlvResource parent = getParentResource(resource);
        return parent == null ? -1 : getChildResourceIndex(parent, resource);
    }

    @Override public void addResource(IlvResource resource, IlvResource parent, int index) { filteredModel.addResource(resource, parent, index); }

    public void removeResource(IlvResource resource) { filteredModel.removeResource(resource); }

    public void removeResource(IlvResource parent, int index) { filteredModel.removeResource(getChildResource(parent, index)); }

    public void moveResource(IlvResource resource, IlvResource newParent, int index) { filteredModel.moveResource(resource, newParent, index); }

    // ---- membership: a node is in this model when it and all its ancestors pass the filters

    @Override public boolean contains(IlvHierarchyNode node) {
        if (!filteredModel.contains(node)) {
            return false;
        }
        for (IlvHierarchyNode n = node; n != null; n = filteredModel.getParent(n)) {
            if (n instanceof IlvActivity ? !shown((IlvActivity) n) : !shown((IlvResource) n)) {
                return false;
            }
        }
        return true;
    }

    @Override public boolean contains(IlvConstraint c) {
        return filteredModel.contains(c) && contains(c.getFromActivity()) && contains(c.getToActivity());
    }

    @Override public boolean contains(IlvReservation r) {
        return filteredModel.contains(r) && contains(r.getActivity()) && contains(r.getResource());
    }

    // ---- constraints and reservations (those between shown nodes)

    public void addConstraint(IlvConstraint constraint) { filteredModel.addConstraint(constraint); }

    public void removeConstraint(IlvConstraint constraint) { filteredModel.removeConstraint(constraint); }

    private Iterator<IlvConstraint> shownConstraints(Iterator<?> it) {
        List<IlvConstraint> list = new ArrayList<IlvConstraint>();
        while (it.hasNext()) {
            IlvConstraint c = (IlvConstraint) it.next();
            if (contains(c.getFromActivity()) && contains(c.getToActivity())) {
                list.add(c);
            }
        }
        return list.iterator();
    }

    @Override public Iterator constraintIterator() { return shownConstraints(filteredModel.constraintIterator()); }

    public Iterator constraintIteratorFromActivity(IlvActivity activity) { return shownConstraints(filteredModel.constraintIteratorFromActivity(activity)); }

    public Iterator constraintIteratorToActivity(IlvActivity activity) { return shownConstraints(filteredModel.constraintIteratorToActivity(activity)); }

    public void addReservation(IlvReservation reservation) { filteredModel.addReservation(reservation); }

    public void removeReservation(IlvReservation reservation) { filteredModel.removeReservation(reservation); }

    private Iterator<IlvReservation> shownReservations(Iterator<?> it) {
        List<IlvReservation> list = new ArrayList<IlvReservation>();
        while (it.hasNext()) {
            IlvReservation r = (IlvReservation) it.next();
            if (contains(r.getActivity()) && contains(r.getResource())) {
                list.add(r);
            }
        }
        return list.iterator();
    }

    @Override public Iterator reservationIterator() { return shownReservations(filteredModel.reservationIterator()); }

    public Iterator<IlvReservation> reservationIterator(IlvActivity activity) { return shownReservations(filteredModel.reservationIterator(activity)); }

    public Iterator<IlvReservation> reservationIterator(IlvResource resource) { return shownReservations(filteredModel.reservationIterator(resource)); }

    public Iterator<IlvReservation> reservationIterator(IlvResource resource, IlvTimeInterval interval) {
        return shownReservations(filteredModel.reservationIterator(resource, interval));
    }
}
