// Stand-in for the Gantt core: the in-memory Gantt model; keeps the activity and resource trees, constraints and reservations and fires the model events.
package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IlvDefaultGanttModel extends IlvAbstractGanttModel {
    private IlvActivity rootActivity;
    private IlvResource rootResource;
    private final Map<IlvActivity, IlvActivity> activityParents = new HashMap<IlvActivity, IlvActivity>();
    private final Map<IlvActivity, List<IlvActivity>> activityChildren = new HashMap<IlvActivity, List<IlvActivity>>();
    private final Map<IlvResource, IlvResource> resourceParents = new HashMap<IlvResource, IlvResource>();
    private final Map<IlvResource, List<IlvResource>> resourceChildren = new HashMap<IlvResource, List<IlvResource>>();
    private final Set<IlvConstraint> constraints = new LinkedHashSet<IlvConstraint>();
    private final Set<IlvReservation> reservations = new LinkedHashSet<IlvReservation>();

    public IlvDefaultGanttModel() { }

    // ---- activities

    @Override public IlvActivity getRootActivity() { return rootActivity; }

    @Override public void setRootActivity(IlvActivity root) {
        IlvActivity old = rootActivity;
        if (old != null) {
            for (IlvConstraint c : new ArrayList<IlvConstraint>(constraints)) {
                removeConstraint(c);
            }
            for (IlvReservation r : new ArrayList<IlvReservation>(reservations)) {
                removeReservation(r);
            }
            for (IlvActivity a : new ArrayList<IlvActivity>(activityChildren.keySet())) {
                bind(a, false);
            }
            activityParents.clear();
            activityChildren.clear();
            rootActivity = null;
            fireActivityRemoved(null, old, 0);
        }
        rootActivity = root;
        if (root != null) {
            activityChildren.put(root, new ArrayList<IlvActivity>());
            bind(root, true);
            fireActivityInserted(null, root);
        }
    }

    @Override public void addActivity(IlvActivity activity, IlvActivity parent, int index) {
        IlvGanttModelUtil.checkValidNonNullActivity(activity);
        IlvGanttModelUtil.checkValidMemberActivity(parent, this);
        if (contains(activity)) {
            throw new IllegalArgumentException("Activity " + activity + " already belongs to the model");
        }
        List<IlvActivity> siblings = activityChildren.get(parent);
        int pos = Math.max(0, Math.min(index, siblings.size()));
        siblings.add(pos, activity);
        activityParents.put(activity, parent);
        activityChildren.put(activity, new ArrayList<IlvActivity>());
        bind(activity, true);
        fireActivitiesInserted(parent, new int[] { pos });
    }

    @Override public void removeActivity(IlvActivity activity) {
        IlvGanttModelUtil.checkValidMemberActivity(activity, this);
        if (activity == rootActivity) {
            setRootActivity(null);
            return;
        }
        IlvActivity parent = activityParents.get(activity);
        int index = activityChildren.get(parent).indexOf(activity);
        List<IlvActivity> subtree = new ArrayList<IlvActivity>();
        for (Iterator<IlvActivity> it = activityPreorderIterator(activity); it.hasNext(); ) {
            subtree.add(it.next());
        }
        for (IlvConstraint c : new ArrayList<IlvConstraint>(constraints)) {
            if (subtree.contains(c.getFromActivity()) || subtree.contains(c.getToActivity())) {
                removeConstraint(c);
            }
        }
        for (IlvReservation r : new ArrayList<IlvReservation>(reservations)) {
            if (subtree.contains(r.getActivity())) {
                removeReservation(r);
            }
        }
        activityChildren.get(parent).remove(index);
        for (IlvActivity a : subtree) {
            activityParents.remove(a);
            activityChildren.remove(a);
            bind(a, false);
        }
        fireActivityRemoved(parent, activity, index);
    }

    /** Removes the child at the index of the activity, with its subtree. */
    public void removeActivity(IlvActivity parent, int index) {
        removeActivity(getChildActivity(parent, index));
    }

    public void moveActivity(IlvActivity activity, IlvActivity newParent, int index) {
        IlvGanttModelUtil.checkValidNonRootMemberActivity(activity, this);
        IlvGanttModelUtil.checkValidMemberActivity(newParent, this);
        for (IlvActivity p = newParent; p != null; p = activityParents.get(p)) {
            if (p == activity) {
                throw new IllegalArgumentException("Cannot move " + activity + " under its own subtree");
            }
        }
        IlvActivity oldParent = activityParents.get(activity);
        List<IlvActivity> oldSiblings = activityChildren.get(oldParent);
        int oldIndex = oldSiblings.indexOf(activity);
        oldSiblings.remove(oldIndex);
        List<IlvActivity> newSiblings = activityChildren.get(newParent);
        int pos = Math.max(0, Math.min(index, newSiblings.size()));
        newSiblings.add(pos, activity);
        activityParents.put(activity, newParent);
        fireActivityMoved(oldParent, activity, oldIndex, newParent, pos);
    }

    @Override public IlvActivity getParentActivity(IlvActivity activity) {
        IlvGanttModelUtil.checkValidMemberActivity(activity, this);
        return activityParents.get(activity);
    }

    @Override public int getParentActivityIndex(IlvActivity activity) {
        IlvActivity parent = getParentActivity(activity);
        return parent == null ? -1 : activityChildren.get(parent).indexOf(activity);
    }

    @Override public int getChildActivityCount(IlvActivity activity) {
        IlvGanttModelUtil.checkValidMemberActivity(activity, this);
        return activityChildren.get(activity).size();
    }

    @Override public IlvActivity getChildActivity(IlvActivity activity, int index) {
        IlvGanttModelUtil.checkValidMemberActivity(activity, this);
        return activityChildren.get(activity).get(index);
    }

    @Override public int getChildActivityIndex(IlvActivity activity, IlvActivity child) {
        IlvGanttModelUtil.checkValidMemberActivity(activity, this);
        return activityChildren.get(activity).indexOf(child);
    }

    // ---- resources

    @Override public IlvResource getRootResource() { return rootResource; }

    @Override public void setRootResource(IlvResource root) {
        IlvResource old = rootResource;
        if (old != null) {
            for (IlvReservation r : new ArrayList<IlvReservation>(reservations)) {
                removeReservation(r);
            }
            for (IlvResource r : new ArrayList<IlvResource>(resourceChildren.keySet())) {
                bind(r, false);
            }
            resourceParents.clear();
            resourceChildren.clear();
            rootResource = null;
            fireResourceRemoved(null, old, 0);
        }
        rootResource = root;
        if (root != null) {
            resourceChildren.put(root, new ArrayList<IlvResource>());
            bind(root, true);
            fireResourceInserted(null, root);
        }
    }

    @Override public void addResource(IlvResource resource, IlvResource parent, int index) {
        IlvGanttModelUtil.checkValidNonNullResource(resource);
        IlvGanttModelUtil.checkValidMemberResource(parent, this);
        if (contains(resource)) {
            throw new IllegalArgumentException("Resource " + resource + " already belongs to the model");
        }
        List<IlvResource> siblings = resourceChildren.get(parent);
        int pos = Math.max(0, Math.min(index, siblings.size()));
        siblings.add(pos, resource);
        resourceParents.put(resource, parent);
        resourceChildren.put(resource, new ArrayList<IlvResource>());
        bind(resource, true);
        fireResourcesInserted(parent, new int[] { pos });
    }

    public void removeResource(IlvResource resource) {
        IlvGanttModelUtil.checkValidMemberResource(resource, this);
        if (resource == rootResource) {
            setRootResource(null);
            return;
        }
        IlvResource parent = resourceParents.get(resource);
        int index = resourceChildren.get(parent).indexOf(resource);
        List<IlvResource> subtree = new ArrayList<IlvResource>();
        for (Iterator<IlvResource> it = resourcePreorderIterator(resource); it.hasNext(); ) {
            subtree.add(it.next());
        }
        for (IlvReservation r : new ArrayList<IlvReservation>(reservations)) {
            if (subtree.contains(r.getResource())) {
                removeReservation(r);
            }
        }
        resourceChildren.get(parent).remove(index);
        for (IlvResource r : subtree) {
            resourceParents.remove(r);
            resourceChildren.remove(r);
            bind(r, false);
        }
        fireResourceRemoved(parent, resource, index);
    }

    /** Removes the child at the index of the resource, with its subtree. */
    public void removeResource(IlvResource parent, int index) {
        removeResource(getChildResource(parent, index));
    }

    public void moveResource(IlvResource resource, IlvResource newParent, int index) {
        IlvGanttModelUtil.checkValidNonRootMemberResource(resource, this);
        IlvGanttModelUtil.checkValidMemberResource(newParent, this);
        for (IlvResource p = newParent; p != null; p = resourceParents.get(p)) {
            if (p == resource) {
                throw new IllegalArgumentException("Cannot move " + resource + " under its own subtree");
            }
        }
        IlvResource oldParent = resourceParents.get(resource);
        List<IlvResource> oldSiblings = resourceChildren.get(oldParent);
        int oldIndex = oldSiblings.indexOf(resource);
        oldSiblings.remove(oldIndex);
        List<IlvResource> newSiblings = resourceChildren.get(newParent);
        int pos = Math.max(0, Math.min(index, newSiblings.size()));
        newSiblings.add(pos, resource);
        resourceParents.put(resource, newParent);
        fireResourceMoved(oldParent, resource, oldIndex, newParent, pos);
    }

    @Override public IlvResource getParentResource(IlvResource resource) {
        IlvGanttModelUtil.checkValidMemberResource(resource, this);
        return resourceParents.get(resource);
    }

    @Override public int getParentResourceIndex(IlvResource resource) {
        IlvResource parent = getParentResource(resource);
        return parent == null ? -1 : resourceChildren.get(parent).indexOf(resource);
    }

    @Override public int getChildResourceCount(IlvResource resource) {
        IlvGanttModelUtil.checkValidMemberResource(resource, this);
        return resourceChildren.get(resource).size();
    }

    @Override public IlvResource getChildResource(IlvResource resource, int index) {
        IlvGanttModelUtil.checkValidMemberResource(resource, this);
        return resourceChildren.get(resource).get(index);
    }

    @Override public int getChildResourceIndex(IlvResource resource, IlvResource child) {
        IlvGanttModelUtil.checkValidMemberResource(resource, this);
        return resourceChildren.get(resource).indexOf(child);
    }

    // ---- constraints

    public void addConstraint(IlvConstraint constraint) {
        if (constraint == null) {
            throw new IllegalArgumentException("Constraint cannot be null");
        }
        IlvGanttModelUtil.checkValidMemberActivity(constraint.getFromActivity(), this);
        IlvGanttModelUtil.checkValidMemberActivity(constraint.getToActivity(), this);
        if (constraints.add(constraint)) {
            constraint.setGanttModelImpl(this);
            fireConstraintInserted(constraint);
        }
    }

    public void removeConstraint(IlvConstraint constraint) {
        if (constraints.remove(constraint)) {
            constraint.setGanttModelImpl(null);
            fireConstraintRemoved(constraint);
        }
    }

    @Override public Iterator<IlvConstraint> constraintIterator() {
        return new ArrayList<IlvConstraint>(constraints).iterator();
    }

    public Iterator constraintIteratorFromActivity(IlvActivity activity) {
        List<IlvConstraint> list = new ArrayList<IlvConstraint>();
        for (IlvConstraint c : constraints) {
            if (c.getFromActivity() == activity) {
                list.add(c);
            }
        }
        return list.iterator();
    }

    public Iterator constraintIteratorToActivity(IlvActivity activity) {
        List<IlvConstraint> list = new ArrayList<IlvConstraint>();
        for (IlvConstraint c : constraints) {
            if (c.getToActivity() == activity) {
                list.add(c);
            }
        }
        return list.iterator();
    }

    // ---- reservations

    public void addReservation(IlvReservation reservation) {
        if (reservation == null) {
            throw new IllegalArgumentException("Reservation cannot be null");
        }
        IlvGanttModelUtil.checkValidMemberActivity(reservation.getActivity(), this);
        IlvGanttModelUtil.checkValidMemberResource(reservation.getResource(), this);
        if (reservations.add(reservation)) {
            reservation.setGanttModelImpl(this);
            fireReservationInserted(reservation);
        }
    }

    public void removeReservation(IlvReservation reservation) {
        if (reservations.remove(reservation)) {
            reservation.setGanttModelImpl(null);
            fireReservationRemoved(reservation);
        }
    }

    @Override public Iterator<IlvReservation> reservationIterator() {
        return new ArrayList<IlvReservation>(reservations).iterator();
    }

    public Iterator<IlvReservation> reservationIterator(IlvActivity activity) {
        List<IlvReservation> list = new ArrayList<IlvReservation>();
        for (IlvReservation r : reservations) {
            if (r.getActivity() == activity) {
                list.add(r);
            }
        }
        return list.iterator();
    }

    public Iterator<IlvReservation> reservationIterator(IlvResource resource) {
        return reservationIterator(resource, null);
    }

    /** The reservations of the resource whose activity meets the interval (all of them for a null interval). */
    public Iterator<IlvReservation> reservationIterator(IlvResource resource, IlvTimeInterval interval) {
        List<IlvReservation> list = new ArrayList<IlvReservation>();
        for (IlvReservation r : reservations) {
            if (r.getResource() == resource && (interval == null || interval.intersects(r.getActivity().getTimeInterval()))) {
                list.add(r);
            }
        }
        return list.iterator();
    }

    // ---- membership

    @Override public boolean contains(IlvHierarchyNode node) {
        if (node instanceof IlvActivity) {
            return activityChildren.containsKey(node);
        }
        return node instanceof IlvResource && resourceChildren.containsKey(node);
    }

    @Override public boolean contains(IlvConstraint constraint) { return constraints.contains(constraint); }

    @Override public boolean contains(IlvReservation reservation) { return reservations.contains(reservation); }

    private void bind(IlvHierarchyNode node, boolean in) {
        if (node instanceof IlvActivity) {
            ((IlvActivity) node).setGanttModelImpl(in ? this : null);
        } else if (node instanceof IlvResource) {
            ((IlvResource) node).setGanttModelImpl(in ? this : null);
        }
    }
}
