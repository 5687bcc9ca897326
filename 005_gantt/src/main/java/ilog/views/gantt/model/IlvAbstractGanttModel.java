/*
 * Keeps a Gantt data model's event and traversal machinery on top of storage that subclasses
 * supply through the abstract accessors and mutators declared at the end. The model holds two
 * trees, activities and resources, plus flat sets of constraints and reservations. Generic
 * hierarchy-node calls are routed to the activity or resource variant, and child and preorder
 * iterators are built on the index-based accessors. Each of seven listener kinds has its own
 * listener set with add, remove and fire methods, and nested adjusting and batching counters
 * announce only their outer transitions. Listener sets are rebuilt and refilled on
 * deserialization, and checkConsistency cross-checks the subclass's accessors against each other.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintInsertedEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.GanttModelPropertyEvent;
import ilog.views.gantt.event.GanttModelPropertyListener;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationInsertedEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ReservationRemovedEvent;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceListener;
import ilog.views.gantt.event.ResourceMovedEvent;
import ilog.views.gantt.event.ResourcesInsertedEvent;
import ilog.views.gantt.event.ResourcesRemovedEvent;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvPreorderIterator;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses must implement every abstract method below; the concrete methods here only read and
 * change the model through them, so their answers must agree with one another for the iterators
 * and checkConsistency to hold.
 */
public abstract class IlvAbstractGanttModel implements IlvGanttModel, Serializable {
    /**
     * Serialization keys that tag each saved listener with its set; registerEventListener compares
     * incoming keys against these constants by reference, which works because literals are
     * interned and readObject interns what it reads.
     */
    private static final String PROPERTY_LISTENER_KEY = "propertyL";

    private static final String ACTIVITY_HIERARCHY_LISTENER_KEY = "activityTreeL";

    private static final String ACTIVITY_LISTENER_KEY = "activityL";

    private static final String RESOURCE_HIERARCHY_LISTENER_KEY = "resourceTreeL";

    private static final String RESOURCE_LISTENER_KEY = "resourceL";

    private static final String CONSTRAINT_LISTENER_KEY = "constraintL";

    private static final String RESERVATION_LISTENER_KEY = "reservationL";

    /**
     * Nesting depth of setAdjusting(true) calls not yet matched by setAdjusting(false);
     * isAdjusting is true while it is above zero.
     */
    private transient int adjustingCount = 0;

    /**
     * Nesting depth of setBatching(true) calls, kept the same way as adjustingCount but with its
     * own events.
     */
    private transient int batchingCount = 0;

    /**
     * Listener sets are transient, so they are null after default deserialization until readObject
     * calls initListenerSets again.
     */
    private transient IlvEventListenerCollection<GanttModelPropertyListener>  propertyListeners;

    private transient IlvEventListenerCollection<ActivityHierarchyListener>  activityHierarchyListeners;

    private transient IlvEventListenerCollection<ActivityListener>  activityListeners;

    private transient IlvEventListenerCollection<ResourceHierarchyListener>  resourceHierarchyListeners;

    private transient IlvEventListenerCollection<ResourceListener>  resourceListeners;

    private transient IlvEventListenerCollection<ConstraintListener>  constraintListeners;

    private transient IlvEventListenerCollection<ReservationListener>  reservationListeners;

    /**
     * Listener sets must exist before any add or fire call, so they are created here rather than
     * on first use.
     */
    public IlvAbstractGanttModel() { 
        initListenerSets();
    }

    /**
     * Shared by the constructor and readObject so that both paths start with seven empty sets.
     */
    private void initListenerSets() { 
        propertyListeners = new IlvEventListenerSet<GanttModelPropertyListener>();
        activityHierarchyListeners = new IlvEventListenerSet<ActivityHierarchyListener>();
        activityListeners = new IlvEventListenerSet<ActivityListener>();
        resourceHierarchyListeners = new IlvEventListenerSet<ResourceHierarchyListener>();
        resourceListeners = new IlvEventListenerSet<ResourceListener>();
        constraintListeners = new IlvEventListenerSet<ConstraintListener>();
        reservationListeners = new IlvEventListenerSet<ReservationListener>();
    }

    /**
     * Clears the model by dropping both roots; how the subclass disposes of constraints and
     * reservations with them is up to its setRootActivity and setRootResource.
     */
    public void clear() { 
        setRootActivity(null);
        setRootResource(null);
    }

    /**
     * Calls nest: only the 0 to 1 and 1 to 0 changes fire an "adjusting" property event. For
     * example true, true, false, false fires FALSE to TRUE on the first call and TRUE to FALSE on
     * the last, with nothing in between.
     */
    public void setAdjusting(boolean adjusting) { 
        if (adjusting) { 
            adjustingCount ++;
            if (adjustingCount == 1) { 
                fireGanttModelPropertyEvent(new GanttModelPropertyEvent(this, "adjusting", Boolean.FALSE, Boolean.TRUE));
            }
        } else { 
            // A false call with no open true call throws and leaves the count at zero rather than
            // letting it go negative.
            if (adjustingCount <= 0) { 
                throw new IllegalStateException("Unmatched setAdjusting(false)");
            }
            adjustingCount --;
            if (adjustingCount == 0) { 
                fireGanttModelPropertyEvent(new GanttModelPropertyEvent(this, "adjusting", Boolean.TRUE, Boolean.FALSE));
            }
        }
    }

    public boolean isAdjusting() { 
        return adjustingCount > 0;
    }

    /**
     * Same nesting rules as setAdjusting, but for the "batching" property; the two counters are
     * independent, so a caller may be adjusting and batching at once.
     */
    public void setBatching(boolean batching) { 
        if (batching) { 
            batchingCount ++;
            if (batchingCount == 1) { 
                fireGanttModelPropertyEvent(new GanttModelPropertyEvent(this, "batching", Boolean.FALSE, Boolean.TRUE));
            }
        } else { 
            // Rejects an unmatched false call before the count is touched.
            if (batchingCount <= 0) { 
                throw new IllegalStateException("Unmatched setBatching(false)");
            }
            batchingCount --;
            if (batchingCount == 0) { 
                fireGanttModelPropertyEvent(new GanttModelPropertyEvent(this, "batching", Boolean.TRUE, Boolean.FALSE));
            }
        }
    }

    public boolean isBatching() { 
        return batchingCount > 0;
    }

    public void addGanttModelPropertyListener(GanttModelPropertyListener l) { 
        propertyListeners.addListener(l);
    }

    public void removeGanttModelPropertyListener(GanttModelPropertyListener l) { 
        propertyListeners.removeListener(l);
    }

    /**
     * Delivers the event to each registered property listener in the order the listener set
     * iterates; a listener that throws stops delivery to the rest.
     */
    protected void fireGanttModelPropertyEvent(GanttModelPropertyEvent e) { 
        Iterator<GanttModelPropertyListener>  it = propertyListeners.getListeners();
        while (it.hasNext()) { 
            GanttModelPropertyListener  l = it.next();
            l.propertyChanged(e);
        }
    }

    /**
     * Any node that is not an IlvActivity is cast to IlvResource, so a node of neither kind causes
     * a ClassCastException.
     */
    public IlvHierarchyNode getParent(IlvHierarchyNode node) { 
        if (node instanceof IlvActivity) { 
            return getParentActivity((IlvActivity)node);
        } else { 
            return getParentResource((IlvResource)node);
        }
    }

    /**
     * Dispatches like getParent; checkConsistency relies on this returning -1 for a root and the
     * same value as getChildActivityIndex or getChildResourceIndex otherwise.
     */
    public int getParentIndex(IlvHierarchyNode node) { 
        if (node instanceof IlvActivity) { 
            return getParentActivityIndex((IlvActivity)node);
        } else { 
            return getParentResourceIndex((IlvResource)node);
        }
    }

    public int getChildCount(IlvHierarchyNode parent) { 
        if (parent instanceof IlvActivity) { 
            return getChildActivityCount((IlvActivity)parent);
        } else { 
            return getChildResourceCount((IlvResource)parent);
        }
    }

    /**
     * The index is passed through unchecked; its range is governed by the subclass's
     * getChildActivity or getChildResource.
     */
    public IlvHierarchyNode getChild(IlvHierarchyNode parent, int index) { 
        if (parent instanceof IlvActivity) { 
            return getChildActivity((IlvActivity)parent, index);
        } else { 
            return getChildResource((IlvResource)parent, index);
        }
    }

    /**
     * Parent and child must be of the same kind; a mismatch throws IllegalArgumentException before
     * the subclass is asked.
     */
    public int getChildIndex(IlvHierarchyNode parent, IlvHierarchyNode child) { 
        if (parent instanceof IlvActivity) { 
            if (!(child instanceof IlvActivity)) { 
                throw new IllegalArgumentException(child + " is not an activity");
            }
            return getChildActivityIndex((IlvActivity)parent, (IlvActivity)child);
        } else { 
            if (!(child instanceof IlvResource)) { 
                throw new IllegalArgumentException(child + " is not a resource");
            }
            return getChildResourceIndex((IlvResource)parent, (IlvResource)child);
        }
    }

    /**
     * Passes Integer.MAX_VALUE as the position, an index beyond any real child slot, to the
     * three-argument form the subclass implements.
     */
    public void addActivity(IlvActivity activity, IlvActivity parent) { 
        addActivity(activity, parent, Integer.MAX_VALUE);
    }
    /**
     * The activity is validated against this model through IlvGanttModelUtil before the
     * index-based ActivityIterator is built.
     */
    public Iterator<IlvActivity>  childActivityIterator(IlvActivity activity) { 
        IlvGanttModelUtil.checkValidMemberActivity(activity, this);
        return new ActivityIterator(activity);
    }
    /**
     * Validates only the given root; descendants are validated as ActivityPreorderIterator asks
     * childActivityIterator for each one's children.
     */
    public Iterator<IlvActivity>  activityPreorderIterator(IlvActivity root) { 
        IlvGanttModelUtil.checkValidMemberActivity(root, this);
        return new ActivityPreorderIterator(root);
    }

    /**
     * With no root activity an empty iterator is returned and no membership check runs.
     */
    public Iterator<IlvActivity>  activityPreorderIterator() { 
        IlvActivity root = getRootActivity();
        if (root == null) { 
            return IlvCollections.emptyIterator();
        } else { 
            return new ActivityPreorderIterator(root);
        }
    }

    public void addActivityHierarchyListener(ActivityHierarchyListener l) { 
        activityHierarchyListeners.addListener(l);
    }

    public void removeActivityHierarchyListener(ActivityHierarchyListener l) { 
        activityHierarchyListeners.removeListener(l);
    }

    protected Iterator<ActivityHierarchyListener>  getActivityHierarchyListeners() { 
        return activityHierarchyListeners.getListeners();
    }

    /**
     * Position-based insertion notice; the null-parent check keeps it from being used to announce
     * a new root.
     */
    protected void fireActivitiesInserted(IlvActivity parent, int[] positions) { 
        if (parent == null) { 
            throw new IllegalArgumentException("Parent cannot be null, do not use this method to notify the root activity has been added");
        }
        Iterator<ActivityHierarchyListener>  it = activityHierarchyListeners.getListeners();
        // The event object is built only when at least one listener exists, and then one instance
        // is shared by every listener.
        if (it.hasNext()) { 
            ActivitiesInsertedEvent e = new ActivitiesInsertedEvent(this, parent, positions);
            while (it.hasNext()) { 
                ActivityHierarchyListener  l = it.next();
                l.activitiesInserted(e);
            }
        }
    }

    /**
     * List-based insertion notice; unlike the position form it has no null-parent check and passes
     * the inserted activities themselves into the event.
     */
    protected void fireActivitiesInserted(IlvActivity parent, List<IlvActivity> subActivities) { 
        Iterator<ActivityHierarchyListener>  it = activityHierarchyListeners.getListeners();
        if (it.hasNext()) { 
            ActivitiesInsertedEvent e = new ActivitiesInsertedEvent(this, parent, subActivities);
            while (it.hasNext()) { 
                ActivityHierarchyListener  l = it.next();
                l.activitiesInserted(e);
            }
        }
    }

    /**
     * Wraps the single activity in an immutable one-element list and reuses the list-based
     * insertion notice.
     */
    protected void fireActivityInserted(IlvActivity parent, IlvActivity activity) { 
        fireActivitiesInserted(parent, Collections.singletonList(activity));
    }

    protected void fireActivitiesRemoved(IlvActivity parent, List<IlvActivity> activities, int[] indices) { 
        Iterator<ActivityHierarchyListener>  it = activityHierarchyListeners.getListeners();
        if (it.hasNext()) { 
            ActivitiesRemovedEvent e = new ActivitiesRemovedEvent(this, parent, activities, indices);
            while (it.hasNext()) { 
                ActivityHierarchyListener  l = it.next();
                l.activitiesRemoved(e);
            }
        }
    }

    /**
     * Unboxes the Integer list into an int array of the same length and order, then delegates to
     * the array form.
     */
    protected void fireActivitiesRemoved(IlvActivity parent, List<IlvActivity> activities, List<Integer> indices) { 
        int[] indicesArray = new int[indices.size()];
        for (int i=0; i<indicesArray.length; i++) { 
            indicesArray[i] = indices.get(i);
        }
        fireActivitiesRemoved(parent, activities, indicesArray);
    }

    /**
     * For a root (null parent) the reported index is forced to 0 whatever the caller passed.
     */
    protected void fireActivityRemoved(IlvActivity parent, IlvActivity activity, int index) { 
        List<IlvActivity>  activities = Collections.singletonList(activity);
        if (parent == null) { 
            index = 0;
        }
        fireActivitiesRemoved(parent, activities, new int[] { index });
    }

    protected void fireActivityMoved(IlvActivity oldParent, IlvActivity activity, int oldIndex, IlvActivity newParent, int newIndex) { 
        Iterator<ActivityHierarchyListener>  it = activityHierarchyListeners.getListeners();
        if (it.hasNext()) { 
            ActivityMovedEvent e = new ActivityMovedEvent(this, oldParent, activity, oldIndex, newParent, newIndex);
            while (it.hasNext()) { 
                ActivityHierarchyListener  l = it.next();
                l.activityMoved(e);
            }
        }
    }

    public void addActivityListener(ActivityListener l) { 
        activityListeners.addListener(l);
    }

    public void removeActivityListener(ActivityListener l) { 
        activityListeners.removeListener(l);
    }

    protected Iterator<ActivityListener>  getActivityListeners() { 
        return activityListeners.getListeners();
    }

    /**
     * Before listeners are told, the parent of the changed activity gets a chance to react: if it
     * has a child event filter and the filter accepts the event, processChildEvent runs first.
     */
    public void fireActivityEvent(ActivityEvent e) { 
        // A root activity has no parent, so its events skip straight to the listeners.
        IlvActivity activity = getParentActivity(e.getActivity());
        if (activity != null) { 
            IlvUnaryPredicate  childEventFilter = activity.getChildEventFilter();
            if (childEventFilter != null) { 
                if (childEventFilter.evaluate(e)) { 
                    activity.processChildEvent(e);
                }
            }
        }

        // Every activity listener receives the event whether or not the parent's filter accepted
        // it.
        Iterator<ActivityListener>  it = activityListeners.getListeners();
        while (it.hasNext()) { 
            ActivityListener  l = it.next();
            l.activityChanged(e);
        }
    }

    /**
     * Same Integer.MAX_VALUE convention as addActivity.
     */
    public void addResource(IlvResource resource, IlvResource parent) { 
        addResource(resource, parent, Integer.MAX_VALUE);
    }
    /**
     * Mirrors childActivityIterator for resources, checking membership via IlvGanttModelUtil
     * first.
     */
    public Iterator<IlvResource>  childResourceIterator(IlvResource res) { 
        IlvGanttModelUtil.checkValidMemberResource(res, this);
        return new ResourceIterator(res);
    }
    /**
     * Only the given root is checked here; each visited resource is checked when its children are
     * requested.
     */
    public Iterator<IlvResource>  resourcePreorderIterator(IlvResource root) { 
        IlvGanttModelUtil.checkValidMemberResource(root, this);
        return new ResourcePreorderIterator(root);
    }

    /**
     * Returns an empty iterator without a membership check when the model has no root resource.
     */
    public Iterator<IlvResource>  resourcePreorderIterator() { 
        IlvResource root = getRootResource();
        if (root == null) { 
            return IlvCollections.emptyIterator();
        } else { 
            return new ResourcePreorderIterator(root);
        }
    }

    public void addResourceHierarchyListener(ResourceHierarchyListener l) { 
        resourceHierarchyListeners.addListener(l);
    }

    public void removeResourceHierarchyListener(ResourceHierarchyListener l) { 
        resourceHierarchyListeners.removeListener(l);
    }

    protected Iterator<ResourceHierarchyListener>  getResourceHierarchyListeners() { 
        return resourceHierarchyListeners.getListeners();
    }

    /**
     * Position-based insertion notice for resources; a null parent throws, so it cannot announce a
     * root.
     */
    protected void fireResourcesInserted(IlvResource parent, int[] positions) { 
        if (parent == null) { 
            throw new IllegalArgumentException("Parent cannot be null, do not use this method to notify the root resource has been added");
        }
        Iterator<ResourceHierarchyListener>  it = resourceHierarchyListeners.getListeners();
        // Event construction is skipped when nobody listens.
        if (it.hasNext()) { 
            ResourcesInsertedEvent e = new ResourcesInsertedEvent(this, parent, positions);
            while (it.hasNext()) { 
                ResourceHierarchyListener  l = it.next();
                l.resourcesInserted(e);
            }
        }
    }

    /**
     * List-based variant without the null-parent check.
     */
    protected void fireResourcesInserted(IlvResource parent, List<IlvResource> subResources) { 
        Iterator<ResourceHierarchyListener>  it = resourceHierarchyListeners.getListeners();
        if (it.hasNext()) { 
            ResourcesInsertedEvent e = new ResourcesInsertedEvent(this, parent, subResources);
            while (it.hasNext()) { 
                ResourceHierarchyListener  l = it.next();
                l.resourcesInserted(e);
            }
        }
    }

    /**
     * Single resource wrapped in a one-element list.
     */
    protected void fireResourceInserted(IlvResource parent, IlvResource resource) { 
        fireResourcesInserted(parent, Collections.singletonList(resource));
    }

    protected void fireResourcesRemoved(IlvResource parent, List<IlvResource> resources, int[] indices) { 
        Iterator<ResourceHierarchyListener>  it = resourceHierarchyListeners.getListeners();
        if (it.hasNext()) { 
            ResourcesRemovedEvent e = new ResourcesRemovedEvent(this, parent, resources, indices);
            while (it.hasNext()) { 
                ResourceHierarchyListener  l = it.next();
                l.resourcesRemoved(e);
            }
        }
    }

    /**
     * Converts the Integer list to an int array in the same order before delegating.
     */
    protected void fireResourcesRemoved(IlvResource parent, List<IlvResource> resources, List<Integer> indices) { 
        int[] indicesArray = new int[indices.size()];
        for (int i=0; i<indicesArray.length; i++) { 
            indicesArray[i] = indices.get(i);
        }
        fireResourcesRemoved(parent, resources, indicesArray);
    }

    /**
     * A null parent marks removal of the root resource, reported at index 0.
     */
    protected void fireResourceRemoved(IlvResource parent, IlvResource resource, int index) { 
        List<IlvResource>  resources = Collections.singletonList(resource);
        if (parent == null) { 
            index = 0;
        }
        fireResourcesRemoved(parent, resources, new int[] { index });
    }

    /**
     * oldIndex and newIndex are passed to the event as given; nothing here checks them against
     * either parent's child count.
     */
    protected void fireResourceMoved(IlvResource oldParent, IlvResource resource, int oldIndex, IlvResource newParent, int newIndex) { 
        Iterator<ResourceHierarchyListener>  it = resourceHierarchyListeners.getListeners();
        if (it.hasNext()) { 
            ResourceMovedEvent e = new ResourceMovedEvent(this, oldParent, resource, oldIndex, newParent, newIndex);
            while (it.hasNext()) { 
                ResourceHierarchyListener  l = it.next();
                l.resourceMoved(e);
            }
        }
    }

    public void addResourceListener(ResourceListener l) { 
        resourceListeners.addListener(l);
    }

    public void removeResourceListener(ResourceListener l) { 
        resourceListeners.removeListener(l);
    }

    protected Iterator<ResourceListener>  getResourceListeners() { 
        return resourceListeners.getListeners();
    }

    /**
     * As with activities, the changed resource's parent sees the event first through its child
     * event filter and processChildEvent, then every resource listener is called.
     */
    public void fireResourceEvent(ResourceEvent e) { 
        // The root resource has no parent, so filtering is skipped for it.
        IlvResource res = getParentResource(e.getResource());
        if (res != null) { 
            IlvUnaryPredicate  childEventFilter = res.getChildEventFilter();
            if (childEventFilter != null) { 
                if (childEventFilter.evaluate(e)) { 
                    res.processChildEvent(e);
                }
            }
        }

        Iterator<ResourceListener>  it = resourceListeners.getListeners();
        while (it.hasNext()) { 
            ResourceListener  l = it.next();
            l.resourceChanged(e);
        }
    }

    public void addConstraintListener(ConstraintListener l) { 
        constraintListeners.addListener(l);
    }

    public void removeConstraintListener(ConstraintListener l) { 
        constraintListeners.removeListener(l);
    }

    /**
     * Public so that code outside the model can also broadcast constraint events; insertion and
     * removal notices are routed through here too.
     */
    public void fireConstraintEvent(ConstraintEvent e) { 
        Iterator<ConstraintListener>  it = constraintListeners.getListeners();
        while (it.hasNext()) { 
            ConstraintListener  l = it.next();
            l.constraintChanged(e);
        }
    }

    protected void fireConstraintInserted(IlvConstraint constraint) { 
        fireConstraintEvent(new ConstraintInsertedEvent(this, constraint));
    }

    /**
     * wasPropagated is carried unchanged into the ConstraintRemovedEvent for listeners to inspect.
     */
    protected void fireConstraintRemoved(IlvConstraint constraint, boolean wasPropagated) { 
        fireConstraintEvent(new ConstraintRemovedEvent(this, constraint, wasPropagated));
    }

    /**
     * Shorthand that reports the removal as not propagated.
     */
    protected void fireConstraintRemoved(IlvConstraint constraint) { 
        fireConstraintRemoved(constraint, false);
    }

    public void addReservationListener(ReservationListener l) { 
        reservationListeners.addListener(l);
    }

    public void removeReservationListener(ReservationListener l) { 
        reservationListeners.removeListener(l);
    }

    /**
     * Single entry point for reservation change, insertion and removal events.
     */
    public void fireReservationEvent(ReservationEvent e) { 
        Iterator<ReservationListener>  it = reservationListeners.getListeners();
        while (it.hasNext()) { 
            ReservationListener  l = it.next();
            l.reservationChanged(e);
        }
    }

    protected void fireReservationInserted(IlvReservation reservation) { 
        fireReservationEvent(new ReservationInsertedEvent(this, reservation));
    }

    /**
     * The index is stored in the ReservationRemovedEvent as given.
     */
    protected void fireReservationRemoved(IlvReservation reservation, int index) { 
        fireReservationEvent(new ReservationRemovedEvent(this, reservation, index));
    }

    /**
     * Shorthand that reports index 0.
     */
    protected void fireReservationRemoved(IlvReservation reservation) { 
        fireReservationRemoved(reservation, 0);
    }

    /**
     * defaultWriteObject writes nothing for this class's fields, since every instance field here
     * is transient; the listeners travel through writeEventListeners instead.
     */
    private void writeObject(ObjectOutputStream out) throws IOException { 
        out.defaultWriteObject();
        writeEventListeners(out);
        // null marks the end of the saved listener entries
        out.writeObject(null);
    }

    /**
     * Protected so subclasses can save extra listener sets; any key written here must be
     * recognized by registerEventListener when read back, or that listener is dropped.
     */
    protected void writeEventListeners(ObjectOutputStream out) throws IOException { 
        propertyListeners.save(out, PROPERTY_LISTENER_KEY);
        activityHierarchyListeners.save(out, ACTIVITY_HIERARCHY_LISTENER_KEY);
        activityListeners.save(out, ACTIVITY_LISTENER_KEY);
        resourceHierarchyListeners.save(out, RESOURCE_HIERARCHY_LISTENER_KEY);
        resourceListeners.save(out, RESOURCE_LISTENER_KEY);
        constraintListeners.save(out, CONSTRAINT_LISTENER_KEY);
        reservationListeners.save(out, RESERVATION_LISTENER_KEY);
    }

    /**
     * After default reading, the listener sets are recreated and then refilled from alternating
     * key and listener objects until the null marker.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException { 
        in.defaultReadObject();
        // Adjusting state is never restored: a deserialized model always starts outside any
        // adjusting block.
        adjustingCount = 0;
        // Must run before the loop below, because registerEventListener adds into these sets.
        initListenerSets();
        Object key;
        // Each key is expected to be a String; interning it lets the identity comparisons in
        // registerEventListener match the constants.
        while ((key = in.readObject()) != null) { 
            registerEventListener(((String)key).intern(), in.readObject());
        }
    }

    // keys are compared by identity; callers pass interned strings
    protected boolean registerEventListener(String key, Object l) { 
        // Each known key adds the listener to its set with a cast to that set's listener type; a
        // listener of the wrong type throws ClassCastException.
        if (key == PROPERTY_LISTENER_KEY) { 
            addGanttModelPropertyListener((GanttModelPropertyListener)l);
        } else if (key == ACTIVITY_HIERARCHY_LISTENER_KEY) { 
            addActivityHierarchyListener((ActivityHierarchyListener)l);
        } else if (key == ACTIVITY_LISTENER_KEY) { 
            addActivityListener((ActivityListener)l);
        } else if (key == RESOURCE_HIERARCHY_LISTENER_KEY) { 
            addResourceHierarchyListener((ResourceHierarchyListener)l);
        } else if (key == RESOURCE_LISTENER_KEY) { 
            addResourceListener((ResourceListener)l);
        } else if (key == CONSTRAINT_LISTENER_KEY) { 
            addConstraintListener((ConstraintListener)l);
        } else if (key == RESERVATION_LISTENER_KEY) { 
            addReservationListener((ReservationListener)l);
        } else { 
            return false;
        }
        return true;
    }

    // verifies the internal consistency of the model, throwing IllegalStateException on any mismatch
    void checkConsistency() { 
        // Both roots are fetched once and compared by reference throughout the checks below.
        IlvActivity rootActivity = getRootActivity();
        IlvResource rootResource = getRootResource();

        // Without a root activity there may be no constraints or reservations, since each of those
        // refers to activities.
        if (rootActivity == null) { 
            if (constraintIterator().hasNext()) { 
                throw new IllegalStateException("No root activity, but constraints exist");
            }
            if (reservationIterator().hasNext()) { 
                throw new IllegalStateException("No root activity, but reservations exist");
            }
        }

        // Reservations also need a resource tree to refer to.
        if (rootResource == null) { 
            if (reservationIterator().hasNext()) { 
                throw new IllegalStateException("No root resource, but reservations exist");
            }
        }

        int count = 0;
        // Walks the activity tree in preorder; with no root the loop body never runs.
        for (Iterator<IlvActivity>  it = (rootActivity != null ? activityPreorderIterator(rootActivity) : IlvCollections.emptyIterator()); it.hasNext(); ) { 
            count ++;
            IlvActivity activity = it.next();
            // Preorder puts the root first, so item 1 must be the root and no later item may be.
            // For example, if the second visited activity were the root, count is 2 and the test
            // fails.
            if ((count == 1) != (activity == rootActivity)) { 
                throw new IllegalStateException("Activity #" + count + ", but " + activity + " is " + (activity == rootActivity ? "" : "not ") + "the root");
            }
            if (!contains(activity)) { 
                throw new IllegalStateException(activity + " in preorder iteration, but contains() returns false");
            }
            IlvActivity parent = getParentActivity(activity);
            // Exactly the root may lack a parent; any other parentless activity, or a root with a
            // parent, throws.
            if ((parent == null) != (activity == rootActivity)) { 
                throw new IllegalStateException(activity + " is " + (activity == rootActivity ? "" : "not ") + "the root, but parent = " + parent);
            }
            int parentIndex = getParentIndex(activity);
            // A root must report parentIndex -1 and has no parent slot to check, so the loop moves
            // on.
            if (parent == null) { 
                if (parentIndex != -1) { 
                    throw new IllegalStateException(activity + " is the root, but parentIndex=" + parentIndex);
                }
                continue;
            }
            // The three child-index accessors must agree: the parent's index lookup, the child's
            // parent index, and fetching by that index must give back the same object.
            int childIndex = getChildActivityIndex(parent, activity);
            if (childIndex < 0) { 
                throw new IllegalStateException("getChildActivityIndex(" + parent + ", " + activity + ") returned " + childIndex);
            }
            if (parentIndex != childIndex) { 
                throw new IllegalStateException(activity + " parentIndex=" + parentIndex + ", but childIndex=" + childIndex);
            }
            int childCount = getChildActivityCount(parent);
            // A parent just reached through preorder must report at least one child.
            if (childCount < 1) { 
                throw new IllegalStateException("Parent " + parent + " has child count=" + childCount);
            }
            IlvActivity child = getChildActivity(parent, childIndex);
            if (child != activity) { 
                throw new IllegalStateException("Child #" + childIndex + " of " + parent + " should be " + activity + ", but is " + child);
            }
        }

        count = 0;
        // Repeats the same structural checks on the resource tree, in the same order.
        for (Iterator<IlvResource>  it = (rootResource != null ? resourcePreorderIterator(rootResource) : IlvCollections.emptyIterator()); it.hasNext(); ) { 
            count ++;
            IlvResource res = it.next();
            if ((count == 1) != (res == rootResource)) { 
                throw new IllegalStateException("Resource #" + count + ", but " + res + " is " + (res == rootResource ? "" : "not ") + "the root");
            }
            if (!contains(res)) { 
                throw new IllegalStateException(res + " in preorder iteration, but contains() returns false");
            }
            IlvResource parent = getParentResource(res);
            if ((parent == null) != (res == rootResource)) { 
                throw new IllegalStateException(res + " is " + (res == rootResource ? "" : "not ") + "the root, but parent = " + parent);
            }
            int parentIndex = getParentIndex(res);
            if (parent == null) { 
                if (parentIndex != -1) { 
                    throw new IllegalStateException(res + " is the root, but parentIndex=" + parentIndex);
                }
                continue;
            }
            int childIndex = getChildResourceIndex(parent, res);
            if (childIndex < 0) { 
                throw new IllegalStateException("getChildResourceIndex(" + parent + ", " + res + ") returned " + childIndex);
            }
            if (parentIndex != childIndex) { 
                throw new IllegalStateException(res + " parentIndex=" + parentIndex + ", but childIndex=" + childIndex);
            }
            int childCount = getChildResourceCount(parent);
            if (childCount < 1) { 
                throw new IllegalStateException("Parent " + parent + " has child count=" + childCount);
            }
            IlvResource child = getChildResource(parent, childIndex);
            if (child != res) { 
                throw new IllegalStateException("Child #" + childIndex + " of " + parent + " should be " + res + ", but is " + child);
            }
        }

        // Each constraint must be known to contains and both its endpoint activities must be in
        // the model.
        for (Iterator<IlvConstraint>  it = constraintIterator(); it.hasNext(); ) { 
            IlvConstraint c = it.next();
            if (!contains(c)) { 
                throw new IllegalStateException(c + " in iteration, but contains() returns false");
            }
            if (!contains(c.getFromActivity())) { 
                throw new IllegalStateException(c + " from activity " + c.getFromActivity() + " not in data model");
            }
            if (!contains(c.getToActivity())) { 
                throw new IllegalStateException(c + " to activity " + c.getToActivity() + " not in data model");
            }
        }

        // Each reservation must be known to contains and reference an activity and a resource that
        // are both in the model.
        for (Iterator<IlvReservation>  it = reservationIterator(); it.hasNext(); ) { 
            IlvReservation r = it.next();
            if (!contains(r)) { 
                throw new IllegalStateException(r + " in iteration, but contains() returns false");
            }
            if (!contains(r.getActivity())) { 
                throw new IllegalStateException(r + " activity " + r.getActivity() + " not in data model");
            }
            if (!contains(r.getResource())) { 
                throw new IllegalStateException(r + " resource " + r.getResource() + " not in data model");
            }
        }
    }

    /**
     * Storage contract supplied by subclasses; child indices run from 0 to the child count minus
     * one, which ActivityIterator and ResourceIterator rely on.
     */
    public abstract int getChildActivityCount(IlvActivity activity);
    public abstract IlvActivity getChildActivity(IlvActivity activity, int index);
    public abstract void setRootActivity(IlvActivity root);
    public abstract void setRootResource(IlvResource root);
    public abstract IlvActivity getParentActivity(IlvActivity activity);
    public abstract IlvResource getParentResource(IlvResource res);
    public abstract int getParentActivityIndex(IlvActivity activity);
    public abstract int getParentResourceIndex(IlvResource res);
    public abstract int getChildResourceCount(IlvResource res);
    public abstract IlvResource getChildResource(IlvResource res, int index);
    public abstract int getChildActivityIndex(IlvActivity activity, IlvActivity child);
    public abstract int getChildResourceIndex(IlvResource res, IlvResource child);
    public abstract void addActivity(IlvActivity activity, IlvActivity parent, int index);
    public abstract IlvActivity getRootActivity();
    public abstract void addResource(IlvResource res, IlvResource parent, int index);
    public abstract IlvResource getRootResource();
    public abstract Iterator constraintIterator();
    public abstract Iterator reservationIterator();
    public abstract boolean contains(IlvHierarchyNode node);
    public abstract boolean contains(IlvConstraint constraint);
    public abstract boolean contains(IlvReservation reservation);

/**
 * Preorder traversal of the resource tree whose child step delegates to the enclosing model's
 * childResourceIterator, so each visited resource is validated in turn.
 */
final class ResourcePreorderIterator extends IlvPreorderIterator<IlvResource> {
    public ResourcePreorderIterator(IlvResource root) { 
        super(root);
    }

    /**
     * Called by IlvPreorderIterator for each resource it visits to obtain that resource's
     * children.
     */
    @Override public Iterator<IlvResource>  getChildren(IlvResource res) { 
        return childResourceIterator(res);
    }
}


/**
 * Index-based walk over one resource's children through the enclosing model's accessors; remove is
 * not supported.
 */
class ResourceIterator implements Iterator<IlvResource> {
    IlvResource resource;
    int  childCount;
    int  nextIndex;
    public ResourceIterator(IlvResource resource) { 
        this.resource = resource;
        this.nextIndex = 0;
        // -1 marks the child count as not yet read; it is fetched on the first hasNext call and
        // kept, so the count seen there is the bound for the whole walk.
        this.childCount = -1;
    }

    protected int computeChildCount() { 
        return getChildResourceCount(resource);
    }

    protected IlvResource computeNextChild() { 
        return getChildResource(resource, nextIndex);
    }

    /**
     * Reads the child count from the model only once; for a leaf it becomes 0 and hasNext returns
     * false immediately.
     */
    public boolean hasNext() { 
        if (childCount < 0) { 
            childCount = computeChildCount();
        }
        return nextIndex < childCount;
    }

    /**
     * Fetches the child at nextIndex directly from the model without consulting hasNext, then
     * advances the index.
     */
    public IlvResource next() { 
        IlvResource next = computeNextChild();
        nextIndex ++;
        return next;
    }

    public void   remove() { 
        throw new UnsupportedOperationException();
    }
}

/**
 * Preorder traversal of the activity tree whose child step goes through childActivityIterator and
 * its membership check.
 */
final class ActivityPreorderIterator extends IlvPreorderIterator<IlvActivity> {
    public ActivityPreorderIterator(IlvActivity root) { 
        super(root);
    }

    @Override public Iterator<IlvActivity>  getChildren(IlvActivity activity) { 
        return childActivityIterator(activity);
    }
}


/**
 * Activity counterpart of ResourceIterator: lazily caches the child count on the first hasNext and
 * fetches children by increasing index.
 */
class ActivityIterator implements Iterator<IlvActivity> {
    IlvActivity activity;
    int  childCount;
    int  nextIndex;
    public ActivityIterator(IlvActivity activity) { 
        this.activity = activity;
        this.nextIndex = 0;
        this.childCount = -1;
    }

    protected int computeChildCount() { 
        return getChildActivityCount(activity);
    }

    protected IlvActivity computeNextChild() { 
        return getChildActivity(activity, nextIndex);
    }

    /**
     * The child count is read once and reused for every later hasNext call.
     */
    public boolean hasNext() { 
        if (childCount < 0) { 
            childCount = computeChildCount();
        }
        return nextIndex < childCount;
    }

    /**
     * Does not itself test nextIndex against the child count; the range rules of the subclass's
     * getChildActivity apply.
     */
    public IlvActivity next() { 
        IlvActivity next = computeNextChild();
        nextIndex ++;
        return next;
    }

    public void   remove() { 
        throw new UnsupportedOperationException();
    }
}

}
