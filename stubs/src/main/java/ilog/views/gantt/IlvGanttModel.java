// Stand-in for the Gantt core: the Gantt data model (activity and resource trees, constraints, reservations, events).
package ilog.views.gantt;

import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.GanttModelPropertyListener;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceListener;
import java.util.Iterator;

public interface IlvGanttModel {
    IlvActivity getRootActivity();
    void setRootActivity(IlvActivity root);
    IlvResource getRootResource();
    void setRootResource(IlvResource root);

    void addActivity(IlvActivity activity, IlvActivity parent);
    void addActivity(IlvActivity activity, IlvActivity parent, int index);
    void removeActivity(IlvActivity activity);
    void removeActivity(IlvActivity parent, int index);
    void moveActivity(IlvActivity activity, IlvActivity newParent, int index);
    IlvActivity getParentActivity(IlvActivity activity);
    int getParentActivityIndex(IlvActivity activity);
    int getChildActivityCount(IlvActivity activity);
    IlvActivity getChildActivity(IlvActivity activity, int index);
    int getChildActivityIndex(IlvActivity activity, IlvActivity child);
    Iterator<IlvActivity> childActivityIterator(IlvActivity activity);
    Iterator<IlvActivity> activityPreorderIterator(IlvActivity root);

    void addResource(IlvResource resource, IlvResource parent);
    void addResource(IlvResource resource, IlvResource parent, int index);
    void removeResource(IlvResource resource);
    void removeResource(IlvResource parent, int index);
    void moveResource(IlvResource resource, IlvResource newParent, int index);
    IlvResource getParentResource(IlvResource resource);
    int getParentResourceIndex(IlvResource resource);
    int getChildResourceCount(IlvResource resource);
    IlvResource getChildResource(IlvResource resource, int index);
    int getChildResourceIndex(IlvResource resource, IlvResource child);
    Iterator<IlvResource> childResourceIterator(IlvResource resource);
    Iterator<IlvResource> resourcePreorderIterator(IlvResource root);

    IlvHierarchyNode getParent(IlvHierarchyNode node);
    int getParentIndex(IlvHierarchyNode node);
    int getChildCount(IlvHierarchyNode parent);
    IlvHierarchyNode getChild(IlvHierarchyNode parent, int index);
    int getChildIndex(IlvHierarchyNode parent, IlvHierarchyNode child);

    void addConstraint(IlvConstraint constraint);
    void removeConstraint(IlvConstraint constraint);
    Iterator<IlvConstraint> constraintIterator();
    Iterator constraintIteratorFromActivity(IlvActivity activity);
    Iterator constraintIteratorToActivity(IlvActivity activity);

    void addReservation(IlvReservation reservation);
    void removeReservation(IlvReservation reservation);
    Iterator<IlvReservation> reservationIterator();
    Iterator<IlvReservation> reservationIterator(IlvActivity activity);
    Iterator<IlvReservation> reservationIterator(IlvResource resource);
    Iterator<IlvReservation> reservationIterator(IlvResource resource, IlvTimeInterval interval);

    boolean contains(IlvHierarchyNode node);
    boolean contains(IlvConstraint constraint);
    boolean contains(IlvReservation reservation);

    boolean isAdjusting();
    void setAdjusting(boolean adjusting);
    boolean isBatching();
    void setBatching(boolean batching);

    void addGanttModelPropertyListener(GanttModelPropertyListener l);
    void removeGanttModelPropertyListener(GanttModelPropertyListener l);
    void addActivityHierarchyListener(ActivityHierarchyListener l);
    void removeActivityHierarchyListener(ActivityHierarchyListener l);
    void addActivityListener(ActivityListener l);
    void removeActivityListener(ActivityListener l);
    void addResourceHierarchyListener(ResourceHierarchyListener l);
    void removeResourceHierarchyListener(ResourceHierarchyListener l);
    void addResourceListener(ResourceListener l);
    void removeResourceListener(ResourceListener l);
    void addConstraintListener(ConstraintListener l);
    void removeConstraintListener(ConstraintListener l);
    void addReservationListener(ReservationListener l);
    void removeReservationListener(ReservationListener l);

    void fireActivityEvent(ActivityEvent e);
    void fireResourceEvent(ResourceEvent e);
    void fireConstraintEvent(ConstraintEvent e);
    void fireReservationEvent(ReservationEvent e);
}
