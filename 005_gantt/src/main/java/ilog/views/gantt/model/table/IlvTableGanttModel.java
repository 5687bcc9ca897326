package ilog.views.gantt.model.table;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvActivityFactory;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintFactory;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvReservationFactory;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvResourceFactory;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservedResourceEvent;
import ilog.views.gantt.model.IlvAbstractActivity;
import ilog.views.gantt.model.IlvAbstractGanttModel;
import ilog.views.gantt.model.IlvAbstractResource;
import ilog.views.gantt.model.IlvNullActivity;
import ilog.views.gantt.model.IlvNullResource;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvSelectiveIterator;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.collections.internal.IlvArrayIterator;
import ilog.views.util.convert.IlvConvertException;
import ilog.views.util.data.IlvBasicTableModelMapper;
import ilog.views.util.data.IlvBasicTableModelPropertyDescriptor;
import ilog.views.util.data.IlvEnumerationTableModelPropertyDescriptor;
import ilog.views.util.data.IlvTableModel;
import ilog.views.util.data.IlvTableModelMapper;
import ilog.views.util.data.IlvTableModelMappingException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * An implementation of the IlvGanttModel interface based on a Table
 * Model.
 * 
 * @see IlvTableActivity
 * @see IlvTableResource
 * @see IlvTableConstraint
 * @see IlvTableReservation
 */
public class IlvTableGanttModel
    extends
        IlvAbstractGanttModel
    implements
        TableModelListener
{
    private static final String removeResourceError =
        "Cannot remove a resource";
    private static final String removeActivityError =
        "Cannot remove an activity";
    private static final String updateActivityError =
        "Cannot update an activity";
    private static final String updateResourceError =
        "Cannot update a resource";

    private static final String[] activityPropertyNames = { "id", "name",
        "startTime", "endTime", "parentID" };
    private static final Class[] activityPropertyTypes = { String.class,
        String.class, Date.class, Date.class, String.class };

    private static final String[] resourcePropertyNames = { "id", "name",
        "quantity", "parentID" };
    private static final Class[] resourcePropertyTypes = { String.class,
        String.class, float.class, String.class };
    private static final String[] constraintPropertyNames = {
        "fromActivityID", "toActivityID", "constraintType" };
    private static final Class[] constraintPropertyTypes = { String.class,
        String.class, IlvConstraintType.class };

    private static final Object[] constraintTypes = { IlvConstraintType.START_START, IlvConstraintType.START_END, IlvConstraintType.END_START, IlvConstraintType.END_END };

    private static final String[] reservationPropertyNames = {
        "activityID", "resourceID" };
    private static final Class[] reservationPropertyTypes = { String.class,
        String.class };

    private static final IlvTableConstraint[] emptyConstraintArray =
        new IlvTableConstraint[0];
    private static final IlvTableReservation[] emptyReservationArray =
        new IlvTableReservation[0];

    private static final Runnable noOpRunnable = new Runnable()
        {
            public void run()
            {
            }
        };

    private int activityCounter = -1;
    private int resourceCounter = -1;

    private boolean initializing = false;
    private boolean ignoreTableEvents = false;
    private boolean multipleRootMode;

    // Activity data
    private IlvTableModelMapper activityMapper;
    private IlvAbstractActivity rootActivity;
    private HashMap<String, ActivityState> activityStates;
    private LinkedList<IlvTableActivity> unattachedActivities;
    private boolean activitiesLoaded;

    // Resource data
    private IlvTableModelMapper resourceMapper;
    private IlvAbstractResource rootResource;
    private HashMap<String, ResourceState> resourceStates;
    private LinkedList<IlvTableResource> unattachedResources;
    private boolean resourcesLoaded;

    // Constraint data.
    private IlvTableModelMapper constraintMapper;
    private LinkedList<IlvTableConstraint> unattachedConstraints;
    private HashMap<Integer, IlvTableConstraint> constraintsById;
    private HashMap<IlvActivity, HashSet<IlvTableConstraint>> constraintsByFromActivity;
    private HashMap<IlvActivity, HashSet<IlvTableConstraint>> constraintsByToActivity;
    private boolean constraintsLoaded;

    // Reservation data.
    private IlvTableModelMapper reservationMapper;
    private LinkedList<IlvTableReservation> unattachedReservations;
    private HashMap<Integer, IlvTableReservation> reservationsById;
    private HashMap<IlvResource, HashSet<IlvTableReservation>> reservationsByResource;
    private HashMap<IlvActivity, HashSet<IlvTableReservation>> reservationsByActivity;
    private boolean reservationsLoaded;

    private boolean advanceCheckEnabled = false;

    // The localized resources
    private ResourceBundle resourceBundle;

    /**
     * Constructor.
     */
    public IlvTableGanttModel()
    {
        // The model will be configured when the TableModel are set.
        resetCollections();
    }

    /**
     * Constructor. Creates a model on the activities, resources, constraints
     * and reservations table models.
     * 
     * @param activitiesModel
     *            the activities TableModel
     * @param resourcesModel
     *            the resources TableModel
     * @param constraintsmodel
     *            the constraints TableModel
     * @param reservationsModel
     *            the reservations TableModel
     */
    public IlvTableGanttModel(TableModel activitiesModel,
                              TableModel resourcesModel,
                              TableModel constraintsmodel,
                              TableModel reservationsModel)
    {
        this.activityMapper = new IlvTableModelMapper(activitiesModel);
        this.resourceMapper = new IlvTableModelMapper(resourcesModel);
        this.constraintMapper = new IlvTableModelMapper(constraintsmodel);
        this.reservationMapper = new IlvTableModelMapper(reservationsModel);
        resetCollections();
    }

    /**
     * Constructor. The mappers can be built with the
     * <code>create*Mapper</code> methods defined in this class.
     * 
     * @param activityMapper
     *            the Activity properties mapper
     * @param resourceMapper
     *            the Resource properties mapper
     * @param constraintMapper
     *            the Constraint properties mapper
     * @param reservationMapper
     *            the Reservation properties mapper
     * @exception IlvTableModelMappingException
     *                thrown when the initialize operation fails
     */
    public IlvTableGanttModel(IlvTableModelMapper activityMapper,
                              IlvTableModelMapper resourceMapper,
                              IlvTableModelMapper constraintMapper,
                              IlvTableModelMapper reservationMapper)
        throws IlvTableModelMappingException
    {
        this.activityMapper = activityMapper;
        this.resourceMapper = resourceMapper;
        this.constraintMapper = constraintMapper;
        this.reservationMapper = reservationMapper;
        resetCollections();
        initializeMapping();
    }

    /**
     * Installs the factories of this model on the hierarchy chart.
     * @param hierarchychart The hierarchy chart to be configured
     */
    public void configureHierarchyChart(IlvHierarchyChart hierarchychart)
    {
        configureHierarchyChart(hierarchychart, false);
    }

    /**
     * Installs the factories of this model on the hierarchy chart.
     * @param hierarchychart The hierarchy chart to be configured
     * @param omitId If <code>true</code> the generated identifiers will be null
     */
    public void configureHierarchyChart(IlvHierarchyChart hierarchychart, boolean omitId) {
        if(resourceBundle == null) {
            resourceBundle = IlvResourceUtil.getBundle("ilog.views.gantt.model.resources.messages",
                                                       IlvLocaleUtil.getCurrentLocale(),
                                                       this.getClass().getClassLoader());
        }
        hierarchychart.setActivityFactory(new ActivityFactory(omitId));
        hierarchychart.setResourceFactory(new ResourceFactory(omitId));
        hierarchychart.setConstraintFactory(new ConstraintFactory());
        hierarchychart.setReservationFactory(new ReservationFactory());
    }
    
    /**
     * This method allows enabling or disabling the advance check.
     */
    public final void setAdvanceCheckEnabled(boolean enabled)
    {
        advanceCheckEnabled = enabled;
    }
    
    /**
     * This method tests whether the advance check is enabled.
     */
    public final boolean isAdvanceCheckEnabled()
    {
        return advanceCheckEnabled;
    }

    /**
     * This method allows ignoring table events.
     */
    final void setIgnoreTableEvents(boolean ignoreTableEvents)
    {
        this.ignoreTableEvents = ignoreTableEvents;
    }

    /**
     * This method loads the activities, resources, constraints and
     * reservations from the table models. It throws an
     * IlvTableModelMappingException when an error occurs.
     * 
     * @exception IlvTableModelMappingException
     *                thrown when the initialize operation fails
     */
    public final void initializeMapping() throws IlvTableModelMappingException
    {
        initializing = true;
        try {
            // The nested finally blocks make resources load even when activity loading fails, and
            // reservations load even when constraint loading fails. Each table keeps its own
            // loaded flag.
            try {
                loadActivities();
            } finally {
                loadResources();
            }
            try {
                loadConstraints();
            } finally {
                loadReservations();
            }
        }
        catch (IlvErrorConstants.MappingException e) {
            Logger.getLogger("ilog.views.gantt.model.table").log(Level.SEVERE,
                                                                 e.
                                                                 getMessage(),
                                                                 e);
            throw new IlvTableModelMappingException(e.getMessage()
                                                    +
                                                    " on property: "
                                                    + e.propertyName,
                                                    e.propertyName,
                                                    e);
        } finally {
            // Cleared even on failure; if it stayed set, later edits made through the API would no
            // longer be written to the tables.
            initializing = false;
        }
    }

    private final void resetCollections()
    {
        initActivities();
        initResources();
        initConstraints();
        initReservations();
    }

    // activity private APIs
    private IlvTableActivity newActivity(int rowIndex)
    {
        return new IlvTableActivity(this, rowIndex);
    }

    private void initActivities()
    {
        if (getActivitiesTableModel() != null)
            getActivitiesTableModel().addTableModelListener(this);
        rootActivity = null;
        unattachedActivities = new LinkedList<>();
        int initialCapacity = getActivitiesTableModel() != null?
            getActivitiesTableModel().getRowCount():0;
        activityStates = new HashMap<>(initialCapacity);
    }

    private void resetActivities(Runnable task)
    {
        activitiesLoaded = false;
        if (getActivitiesTableModel() != null) {
            getActivitiesTableModel().removeTableModelListener(this);
            // Constraints and reservations point at activities, so they are removed (and removal
            // events fired) before the activity tree is torn down.
            resetConstraints(noOpRunnable, false);
            // The value 1 is passed to fireReservationRemoved as the event id when reservations
            // are dropped along with activities; resetResources passes 2.
            resetReservations(noOpRunnable, false, 1);
            if (rootActivity != null) {
                IlvAbstractActivity localRootActivity = rootActivity;
                rootActivity = null;
                activityStates = new HashMap<>();
                // One removal event for the root stands for the whole tree, since the state map
                // has already been replaced.
                fireActivityRemoved(null, localRootActivity, 0);
            }
        }
        // The task swaps the mapper or table model after the old listener is removed and before
        // initActivities registers a listener on the new table.
        task.run();
        initActivities();
        // Reservation and constraint maps are rebuilt after activities because their initial
        // capacities come from the activity row count.
        initReservations();
        initConstraints();
    }

    private void loadActivities() throws IlvTableModelMappingException
    {
        if (getActivitiesTableModel() != null && !activitiesLoaded) {
            int rowCount = getActivitiesTableModel().getRowCount();
            if (rowCount != 0) {
                // check the mapping
                validateActivityMapper(getActivityMapperInternal());
                // several root activities -> create a null root activity
                // that holds them as its children
                if (!multipleRootMode) {
                    // Counting stops as soon as a second row has no parent: with two or more
                    // top-level rows a null root is created to hold them as children.
                    short rootActivitiesCount = 0;
                    for (int i = 0; i < rowCount; i++) {
                        Object value = null;
                        try {
                            value =
                                getActivityMapperInternal().
                                    getProperty("parentID",
                                                i);
                        }
                        catch (Exception e) {
                        }
                        // A parent id that is null or the empty string marks a top-level activity;
                        // a row whose parent id cannot be read counts as top-level too.
                        if (value == null || value.equals(""))
                            rootActivitiesCount++;
                        if (rootActivitiesCount > 1) {
                            createNullRootActivity();
                            break;
                        }
                    }
                }
                for (int i = 0; i < rowCount; i++) {
                    addActivityFromRow(i);
                }
                // Rows whose parent comes later in the table are first queued as unattached, then
                // attached here once their parent exists.
                attachPendingActivities();
                // Keep the highest numeric id of the table so that the
                // generated ids follow it.
                for (int i = 0; i < rowCount; i++) {
                    try {
                        Object id = getActivityId(i);
                        try {
                            int maxId =
                                (id instanceof Integer)? ((Integer)id).intValue():
                                                         Integer.parseInt(id.
                                                                          toString());
                            activityCounter = Math.max(activityCounter, maxId);
                        }
                        catch (NumberFormatException e) {
                        }
                    }
                    catch (IlvConvertException e) {
                    }
                }
            }
            activitiesLoaded = true;
        }
    }

    private void addActivityFromRow(int rowIndex)
    {
        IlvTableActivity activity = newActivity(rowIndex);
        // A false return means the parent is not attached yet; the activity waits in the pending
        // list until attachPendingActivities runs.
        if (!attachActivity(activity, false)) {
            unattachedActivities.add(activity);
        }
    }

    private void removeActivityRow(int rowIndex, boolean underInit)
    {
        try {
            Object activityID =
                getActivityMapperInternal().
                    getProperty("id",
                                rowIndex);
            ActivityState state = findActivityState(rowIndex);
            // An activity with no state was never attached, so it is only taken off the pending
            // list and no removal event is fired.
            if (state == null) {
                // Not attached: detach it from the pending activities.
                Iterator it = unattachedActivities.iterator();
                while (it.hasNext()) {
                    IlvTableActivity activity =
                        (IlvTableActivity)it.next();
                    if (activity.getID().equals(activityID)) {
                        detachActivity(activity, false);
                        it.remove();
                        break;
                    }
                }
                return;
            }
            // The root row is never removed here; if the row has a parent id while its id matches
            // the root, the data is inconsistent and an exception is thrown.
            if (activityID.equals(getRootActivity().getID())) {
                Object value =
                    getActivityMapperInternal().
                        getProperty("parentID",
                                    rowIndex);
                if (value != null && !value.equals("")) {
                    throw new RuntimeException("Cannot Remove Root Activity");
                }
                return;
            }
            IlvTableActivity activity = (IlvTableActivity)state.activity;
            IlvAbstractActivity parent = state.parentActivity;
            Collection removals;
            int index;
            // The subtree is removed under the model lock; events are fired after the lock is
            // released so listeners do not run while it is held.
            synchronized (this) {
                ActivityState pstate =
                    activityStates.get(parent.
                                           getID());
                if (pstate == null) {
                    throw new IllegalArgumentException(parent
                                                       +
                                                       " is not a member of "
                                                       +
                                                       this);
                }
                index = pstate.getChildIndex(activity);
                // update is false because the rows are already gone from the table; only the
                // in-memory objects are removed.
                removals = removeActivitySubtree(pstate, index, false);
            }
            // Each constraint or reservation that referred to a removed activity gets its own
            // removal event before the activity removal event.
            for (Object removal:removals) {
                if (removal instanceof IlvConstraint) {
                    fireConstraintRemoved((IlvConstraint)removal, true);
                } else if (removal instanceof IlvReservation) {
                    fireReservationRemoved((IlvReservation)removal, 1);
                }
            }
            fireActivityRemoved(parent, activity, index);
            // underInit is true when the call comes from updateActivityRow after a parent change;
            // the pending list is then left as it is.
            if (!underInit)
                unattachedActivities.remove(activity);
        }
        catch (IlvConvertException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(removeActivityError);
        }
        catch (IlvTableModelMappingException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(removeActivityError);
        }
    }

    private void updateActivityRow(int activityIndex, List properties)
    {
        try {
            boolean newActivity = false;
            ActivityState state = findActivityState(activityIndex);
            // Attach new activities and move activities if needed
            IlvTableActivity activity = null;
            // A row with no state belongs to an activity waiting for its parent, so it is looked
            // up in the pending list.
            if (state == null) {
                newActivity = true;
                Object activityID = getActivityId(activityIndex);
                Iterator it = unattachedActivities.iterator();
                while (it.hasNext()) {
                    IlvTableActivity temp = (IlvTableActivity)it.next();
                    if (temp.getID().equals(activityID)) {
                        activity = temp;
                        break;
                    }
                }
            } else
                activity = (IlvTableActivity)state.activity;
            for (Object next:properties) {
                String propertyName = (String)next;
                // The old value is given as null, so listeners always see a change even when the
                // value is the same.
                activity.
                    notifyPropertyChanged(propertyName, null,
                                          activity.getProperty(propertyName));
                // A parent id change moves the activity under its new parent. An empty parent id
                // means the root, but only when several roots are allowed or the root is a null
                // root.
                if (propertyName.equals("parentID")) {
                    String pID = activity.getParentIdProperty();
                    if (pID == null || pID.equals("")) {
                        if (multipleRootMode
                            || rootActivity instanceof IlvNullActivity)
                            pID =
                                rootActivity.getID();
                    }
                    ActivityState pstate = activityStates.get(pID);
                    // If the new parent is unknown, an attached activity is removed; a pending
                    // activity stays in the queue.
                    if (pstate != null) {
                        if (!newActivity) {
                            IlvTableActivity parent =
                                (IlvTableActivity)pstate.activity;
                            // The moved activity becomes the last child of its new parent.
                            moveActivity(activity, parent,
                                         getChildActivityCount(parent));
                        } else {
                            // A pending activity whose parent is now known is attached, then other
                            // pending activities, constraints and reservations that depend on it
                            // are retried.
                            if (attachActivity(activity, false))
                                unattachedActivities.remove(activity);
                            attachPendingActivities();
                            attachPendingConstraints();
                            attachPendingReservations();
                        }
                    } else {
                        if (!newActivity)
                            removeActivityRow(activityIndex, true);
                    }
                }
            }
        }
        catch (IlvConvertException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(updateActivityError);
        }
        catch (IlvTableModelMappingException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(updateActivityError);
        }
    }

    /**
     * Reads the row again into its object after rows above it have shifted; pending activities are
     * looked up by id.
     */
    private void refreshActivityRow(int rowIndex)
    {
        try {
            ActivityState state;
            state = findActivityState(rowIndex);
            IlvTableActivity resource = null;
            if (state == null) {
                Object activityID = getActivityId(rowIndex);
                Iterator it = unattachedActivities.iterator();
                while (it.hasNext()) {
                    IlvTableActivity res = (IlvTableActivity)it.next();
                    if (res.getID().equals(activityID)) {
                        resource = res;
                        break;
                    }
                }
            } else
                resource = (IlvTableActivity)state.activity;
            resource.refreshFromRow();
        }
        catch (IlvConvertException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(updateActivityError);
        }
        catch (IlvTableModelMappingException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(updateActivityError);
        }
    }

    private ActivityState findActivityState(int rowIndex)
        throws IlvConvertException,
               IlvTableModelMappingException
    {
        Object activityID = getActivityId(rowIndex);
        return activityStates.get(activityID);
    }

    /**
     * Returns false when the parent is not attached yet. The initializing flag only suppresses the
     * consistency checks and the insertion event.
     */
    final boolean attachActivity(IlvTableActivity activity, boolean initializing)
    {
        // consistency check
        if (!initializing && isAdvanceCheckEnabled()) {
            activity.getID();
            activity.getName();
            activity.getTimeInterval();
        }
        // consistency check ends
        String parentID = activity.getParentIdProperty();
        // A parent id is used when one is set, or when the root is a shared null root; otherwise
        // this activity becomes the single real root.
        if (!(parentID == null || parentID.equals(""))
            || multipleRootMode || rootActivity instanceof IlvNullActivity) {
            if (parentID == null || parentID.equals("")) {
                // The null root is created the first time a parentless activity needs it.
                if (rootActivity == null)
                    createNullRootActivity();
                parentID = rootActivity.getID();
            }
            ActivityState pstate =
                activityStates.get(parentID);
            if (pstate == null) {
                // wait till parent activity is added
                return false;
            }
            synchronized (this) {
                // New activities are appended, so children follow the order of the table rows as
                // long as the parents come first.
                pstate.addChild(activity, pstate.getChildCount());
                ActivityState state = new ActivityState();
                state.activity = activity;
                state.parentActivity = pstate.activity;
                activityStates.put(activity.getID(), state);
            }
            if (!initializing)
                fireActivityInserted(pstate.activity,
                                     activity);
            return true;
        }
        // attaching root
        else {
            // Only one real root may exist; a second parentless row must have been grouped under a
            // null root first.
            if (rootActivity != null) {
                throw new IllegalArgumentException("Incorrect Model: Several Root Activities");
            }
            synchronized (this) {
                rootActivity = activity;
                ActivityState state =
                    new ActivityState();
                state.activity =
                    rootActivity;
                activityStates.put(rootActivity.getID(), state);
            }
            if (!initializing) {
                fireActivityInserted(null,
                                     (IlvActivity)rootActivity);
            }
            return true;
        }
    }

    /**
     * Attaching one activity can make its children attachable, so the scan repeats until a pass
     * attaches nothing. The pass count is at most the depth of the tree.
     */
    private void attachPendingActivities()
    {
        boolean activitiesAdded = false;
        for (Iterator<IlvTableActivity> i
                 = unattachedActivities.iterator();
             i.hasNext();) {
            if (attachActivity(i.next(), false)) {
                i.remove();
                activitiesAdded = true;
            }
        }
        if (activitiesAdded)
            attachPendingActivities();
    }

    /**
     * The null root gets its own id in activityStates so that top-level rows can find it as their
     * parent.
     */
    private void createNullRootActivity()
    {
        synchronized (this) {
            rootActivity =
                new IlvNullActivity();
            ActivityState state = new ActivityState();
            state.activity = rootActivity;
            activityStates.put(rootActivity.getID(), state);
            // The null root is bound to this model so that model lookups from it resolve here.
            rootActivity.setGanttModelImpl(this);
        }
        fireActivityInserted(null, rootActivity);
    }

    private Object getActivityId(int rowIndex)
        throws IlvConvertException,
               IlvTableModelMappingException
    {
        return getActivityMapperInternal().
            getProperty("id", rowIndex);
    }

    // resource private APIs
    private IlvTableResource newResource(int rowIndex)
    {
        return new IlvTableResource(this, rowIndex);
    }

    private void initResources()
    {
        if (getResourcesTableModel() != null)
            getResourcesTableModel().addTableModelListener(this);
        rootResource = null;
        unattachedResources = new LinkedList<>();
        int initialCapacity =
            getResourcesTableModel() != null?getResourcesTableModel().getRowCount():
            0;
        resourceStates = new HashMap<>(initialCapacity);
    }

    /**
     * Same order as resetActivities; constraints are left alone because they do not point at
     * resources.
     */
    private void resetResources(Runnable task)
    {
        resourcesLoaded = false;
        if (getResourcesTableModel() != null) {
            getResourcesTableModel().removeTableModelListener(this);
            resetReservations(noOpRunnable, false, 2);
            if (rootResource != null) {
                IlvAbstractResource localRootResource =
                    rootResource;
                rootResource = null;
                resourceStates = new HashMap<>();
                fireResourceRemoved(null, localRootResource, 0);
            }
        }
        task.run();
        initResources();
        initReservations();
    }

    private void loadResources() throws IlvTableModelMappingException
    {
        if (getResourcesTableModel() != null && !resourcesLoaded) {
            int rowCount = getResourcesTableModel().getRowCount();
            if (rowCount != 0) {
                // check the mapping
                validateResourceMapper(getResourceMapperInternal());
                // several root resources -> create a null root resource
                // that holds them as its children
                if (!multipleRootMode) {
                    short rootResourcesCount = 0;
                    for (int i = 0; i < rowCount; i++) {
                        Object value = null;
                        try {
                            value =
                                getResourceMapperInternal().
                                    getProperty("parentID",
                                                i);
                        }
                        catch (Exception e) {
                        }
                        if (value == null || value.equals(""))
                            rootResourcesCount++;
                        if (rootResourcesCount > 1) {
                            createNullRootResource();
                            break;
                        }
                    }
                }
                for (int i = 0; i < rowCount; i++) {
                    addResourceFromRow(i);
                }
                attachPendingResources();
                // Keep the highest numeric id of the table so that the
                // generated ids follow it.
                for (int i = 0; i < rowCount; i++) {
                    try {
                        Object id = getResourceId(i);
                        try {
                            int maxId =
                                (id instanceof Integer)? ((Integer)id).intValue():
                                                         Integer.parseInt(id.
                                                                          toString());
                            resourceCounter = Math.max(resourceCounter, maxId);
                        }
                        catch (NumberFormatException e) {
                        }
                    }
                    catch (IlvConvertException e) {
                    }
                }
            }
            resourcesLoaded = true;
        }
    }

    private void addResourceFromRow(int rowIndex)
    {
        IlvTableResource resource = newResource(rowIndex);
        if (!attachResource(resource, false)) {
            unattachedResources.add(resource);
        }
    }

    private void removeResourceRow(int rowIndex, boolean initializing)
    {
        try {
            Object resourceID =
                getResourceMapperInternal().
                    getProperty("id",
                                rowIndex);
            ResourceState state = findResourceState(rowIndex);
            if (state == null) {
                // Not attached: detach it from the pending resources.
                Iterator it = unattachedResources.iterator();
                while (it.hasNext()) {
                    IlvTableResource resource =
                        (IlvTableResource)it.next();
                    if (resource.getID().equals(resourceID)) {
                        detachResource(resource, false);
                        it.remove();
                        break;
                    }
                }
                return;
            }
            // The root resource row cannot be removed while it claims a parent; otherwise the
            // removal is ignored.
            if (resourceID.equals(getRootResource().getID())) {
                Object value =
                    getResourceMapperInternal().
                        getProperty("parentID",
                                    rowIndex);
                if (value != null && !value.equals(""))
                    throw new RuntimeException("Cannot Remove Root Resource");
                return;
            }
            IlvTableResource resource = (IlvTableResource)state.resource;
            IlvAbstractResource parent = state.parentResource;
            Collection removals;
            int index;
            synchronized (this) {
                ResourceState pstate =
                    resourceStates.get(parent.
                                           getID());
                if (pstate == null) {
                    throw new IllegalArgumentException(parent
                                                       +
                                                       " is not a member of "
                                                       +
                                                       this);
                }
                index = pstate.getChildIndex(resource);
                removals = removeResourceSubtree(pstate, index, false);
            }
            for (Object removal:removals) {
                if (removal instanceof IlvConstraint) {
                    fireConstraintRemoved((IlvConstraint)removal, true);
                } else if (removal instanceof IlvReservation) {
                    fireReservationRemoved((IlvReservation)removal, 1);
                }
            }
            fireResourceRemoved(parent, resource, index);
            if (!initializing)
                unattachedResources.remove(resource);
        }
        catch (IlvConvertException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(removeResourceError);
        }
        catch (IlvTableModelMappingException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(removeResourceError);
        }
    }

    private void updateResourceRow(int resourceIndex, List properties)
    {
        try {
            boolean newResource = false;
            ResourceState state = findResourceState(resourceIndex);
            // Attach new resources and move resources if needed
            IlvTableResource resource = null;
            if (state == null) {
                newResource = true;
                Object resourceID = getResourceId(resourceIndex);
                Iterator it = unattachedResources.iterator();
                while (it.hasNext()) {
                    IlvTableResource res = (IlvTableResource)it.next();
                    if (res.getID().equals(resourceID)) {
                        resource = res;
                        break;
                    }
                }
            } else
                resource = (IlvTableResource)state.resource;
            for (Object next:properties) {
                String propertyName = (String)next;
                // oldValue and init are read at the same moment, so the event carries the current
                // value as both old and new.
                Object oldValue = resource.getProperty(propertyName);
                Object init = resource.getProperty(propertyName);
                resource.notifyPropertyChanged(propertyName,
                                           oldValue, init);
                if (propertyName.equals("parentID")) {
                    String pID = resource.getParentIdProperty();
                    if (pID == null || pID.equals("")) {
                        if (multipleRootMode
                            || rootResource instanceof IlvNullResource)
                            pID =
                                rootResource.getID();
                    }
                    ResourceState pstate = resourceStates.get(pID);
                    if (pstate != null) {
                        if (!newResource) {
                            IlvAbstractResource parent = pstate.resource;
                            moveResource(resource, parent,
                                         getChildResourceCount(parent));
                        } else {
                            if (attachResource(resource, false))
                                unattachedResources.remove(resource);
                            attachPendingResources();
                            attachPendingReservations();
                        }
                    } else {
                        if (!newResource)
                            removeResourceRow(resourceIndex, true);
                    }
                }
            }
        }
        catch (IlvConvertException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(updateResourceError);
        }
        catch (IlvTableModelMappingException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(updateResourceError);
        }
    }

    private void refreshResourceRow(int rowIndex)
    {
        try {
            ResourceState state;
            state = findResourceState(rowIndex);
            IlvTableResource resource = null;
            if (state == null) {
                Object resourceID = getResourceId(rowIndex);
                Iterator it = unattachedResources.iterator();
                while (it.hasNext()) {
                    IlvTableResource res = (IlvTableResource)it.next();
                    if (res.getID().equals(resourceID)) {
                        resource = res;
                        break;
                    }
                }
            } else
                resource = (IlvTableResource)state.resource;
            resource.refreshFromRow();
        }
        catch (IlvConvertException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(updateResourceError);
        }
        catch (IlvTableModelMappingException e) {
            Logger.getLogger("ilog.views.gantt.model.data").warning(updateResourceError);
        }
    }

    private ResourceState findResourceState(int rowIndex)
        throws IlvConvertException,
               IlvTableModelMappingException
    {
        Object resourceID = getResourceId(rowIndex);
        return resourceStates.get(resourceID);
    }

    /**
     * Returns false when the parent resource is not attached yet; the caller then queues the
     * resource.
     */
    final boolean attachResource(IlvTableResource r, boolean initializing)
    {
        // consistency check
        if (!initializing && isAdvanceCheckEnabled()) {
            r.getID();
            r.getName();
            r.getQuantity();
        }
        // consistency check ends
        String parentID = r.getParentIdProperty();
        // The same parent rules as for activities: an explicit parent id, or the null root when
        // several roots are allowed or already grouped.
        if (!(parentID == null || parentID.equals("")) || multipleRootMode
            || rootResource instanceof IlvNullResource) {
            if (parentID == null || parentID.equals("")) {
                if (rootResource == null)
                    createNullRootResource();
                parentID = rootResource.getID();
            }
            ResourceState pstate = resourceStates.get(parentID);
            if (pstate == null) {
                // wait till parent resource is added
                return false;
            }
            synchronized (this) {
                pstate.addChild(r, pstate.getChildCount());
                ResourceState state =
                    new ResourceState();
                state.resource = r;
                state.parentResource = pstate.resource;
                resourceStates.put(r.getID(), state);
            }
            if (!initializing)
                fireResourceInserted(pstate.resource,
                                     r);
            return true;
        }
        // attaching root
        else {
            if (rootResource != null) {
                throw new IllegalArgumentException("Incorrect Model: Several Root Resources");
            }
            synchronized (this) {
                rootResource = r;
                ResourceState state =
                    new ResourceState();
                state.resource =
                    rootResource;
                resourceStates.put(rootResource.getID(), state);
            }
            if (!initializing) {
                fireResourceInserted(null,
                                     (IlvResource)rootResource);
            }
            return true;
        }
    }

    /**
     * Repeats until a pass attaches nothing, since each attached resource can unblock its
     * children.
     */
    private void attachPendingResources()
    {
        boolean resourcesAdded = false;
        for (Iterator<IlvTableResource> i
                 = unattachedResources.iterator();
             i.hasNext();) {
            if (attachResource(i.next(), false)) {
                i.remove();
                resourcesAdded = true;
            }
        }
        if (resourcesAdded)
            attachPendingResources();
    }

    private void createNullRootResource()
    {
        synchronized (this) {
            rootResource =
                new IlvNullResource();
            ResourceState state = new ResourceState();
            state.resource = rootResource;
            resourceStates.put(rootResource.getID(), state);
            rootResource.setGanttModelImpl(this);
        }
        fireResourceInserted(null, rootResource);
    }

    private Object getResourceId(int rowIndex)
        throws IlvConvertException,
               IlvTableModelMappingException
    {
        return getResourceMapperInternal().
            getProperty("id", rowIndex);
    }

    // constraint private APIs
    private IlvTableConstraint newConstraint(int rowIndex)
    {
        return new IlvTableConstraint(this, rowIndex);
    }

    private void initConstraints()
    {
        if (getConstraintsTableModel() != null)
            getConstraintsTableModel().addTableModelListener(this);
        unattachedConstraints = new LinkedList<>();
        int initialCapacity =
            getConstraintsTableModel() != null?getConstraintsTableModel().getRowCount():
            0;
        constraintsById = new HashMap<>(initialCapacity);
        if (getActivitiesTableModel() != null) {
            constraintsByFromActivity =
                new HashMap<>(getActivitiesTableModel().
                                     getRowCount());
            constraintsByToActivity =
                new HashMap<>(getActivitiesTableModel().
                                      getRowCount());
        } else {
            constraintsByFromActivity =
                new HashMap<>();
            constraintsByToActivity =
                new HashMap<>();
        }
    }

    /**
     * init is false when called from resetActivities or resetResources, because those rebuild the
     * maps themselves after running their task.
     */
    private void resetConstraints(Runnable task, boolean init)
    {
        constraintsLoaded = false;
        if (getConstraintsTableModel() != null) {
            getConstraintsTableModel().removeTableModelListener(this);
            if (constraintsById != null) {
                // Each constraint is taken out of the map before its removal event, so listeners
                // never see a constraint the map still holds.
                for (Iterator i = constraintsById.values().iterator();
                     i.hasNext();) {
                    IlvConstraint c = (IlvConstraint)i.next();
                    i.remove();
                    fireConstraintRemoved(c);
                }
            }
        }
        task.run();
        if (init)
            initConstraints();
    }

    private void loadConstraints() throws IlvTableModelMappingException
    {
        if (getConstraintsTableModel() != null && !constraintsLoaded) {
            int rowCount = getConstraintsTableModel().getRowCount();
            if (rowCount != 0) {
                // check the mapping
                validateConstraintMapper(getConstraintMapperInternal());
                for (int i = 0; i < rowCount; i++) {
                    addConstraintFromRow(i);
                }
            }
            constraintsLoaded = true;
        }
    }

    private void addConstraintFromRow(int rowIndex)
    {
        IlvTableConstraint constraint = newConstraint(rowIndex);
        if (!attachConstraint(constraint)) {
            unattachedConstraints.add(constraint);
        }
    }

    /**
     * Constraints are keyed by row index, not by id, because the constraint table has no id
     * column.
     */
    private void removeConstraintRow(int rowIndex)
    {
        IlvTableConstraint constraint = findConstraint(rowIndex);
        if (constraint == null) {
            // Not attached: detach it from the pending constraints.
            Iterator it = unattachedConstraints.iterator();
            while (it.hasNext()) {
                IlvTableConstraint res =
                    (IlvTableConstraint)it.next();
                // A pending constraint is matched by its row index.
                if (res.getRowIndex() == rowIndex) {
                    detachConstraint(res, false);
                    it.remove();
                    break;
                }
            }
            return;
        }
        synchronized (this) {
            removeConstraintInternal(constraint, false);
        }
        fireConstraintRemoved(constraint);
        unattachedConstraints.remove(constraint);
    }

    private void updateConstraintRow(int rowIndex, List properties)
    {
        IlvTableConstraint constraint = findConstraint(rowIndex);
        // An update to a pending row drops the pending constraint and ends the method; the row is
        // not attached again here.
        if (constraint == null) {
            Iterator it = unattachedConstraints.iterator();
            while (it.hasNext()) {
                constraint =
                    (IlvTableConstraint)it.next();
                if (constraint.getRowIndex() == rowIndex) {
                    detachConstraint(constraint, false);
                    it.remove();
                    return;
                }
            }
        }
        // We do not support moving existing constraint origin or destination
        for (Object next:properties) {
            String propertyName = (String)next;
            if (propertyName.equals("toActivityID")) {
                throw new RuntimeException("Illegal operation constraint origin cannot be changed");
            } else if (propertyName.equals("fromActivityID")) {
                throw new RuntimeException("Illegal operation constraint destination cannot be changed");
            } else {
                Object value = constraint.getProperty(propertyName);
                constraint.notifyPropertyChanged(propertyName, null,
                                               value);
            }
        }
    }

    private void refreshConstraintRow(int rowIndex)
    {
        IlvTableConstraint constraint =
            findConstraint(rowIndex);
        // A row with no attached and no pending constraint falls through to refreshFromRow on a
        // null reference.
        if (constraint == null) {
            // A pending constraint of that row is left as is.
            Iterator it = unattachedConstraints.iterator();
            while (it.hasNext()) {
                IlvTableConstraint res =
                    (IlvTableConstraint)it.next();
                if (res.getRowIndex() == rowIndex) {
                    return;
                }
            }
        }
        constraint.refreshFromRow();
    }

    final IlvTableConstraint findConstraint(int rowIndex)
    {
        return constraintsById.get(new Integer(rowIndex));
    }

    private boolean attachConstraint(IlvTableConstraint constraint)
    {
        // A constraint attaches only when both end activities resolve; otherwise it waits until a
        // later activity insert retries it.
        if (constraint.getFromActivity() == null
            || constraint.getToActivity() == null) {
            return false;
        }
        // consistency check
        if (isAdvanceCheckEnabled()) {
            constraint.getType();
        }
        // consistency check ends
        synchronized (this) {
            registerConstraint(constraint);
        }
        fireConstraintInserted(constraint);
        return true;
    }

    /**
     * One pass is enough: constraints do not depend on each other, only on activities.
     */
    private void attachPendingConstraints()
    {
        for (Iterator<IlvTableConstraint> i
                 = unattachedConstraints.iterator();
             i.hasNext();) {
            if (attachConstraint(i.next())) {
                i.remove();
            }
        }
    }

    // reservations private APIs
    private IlvTableReservation newReservation(int rowIndex)
    {
        return new IlvTableReservation(this, rowIndex);
    }

    private void initReservations()
    {
        if (getReservationsTableModel() != null)
            getReservationsTableModel().addTableModelListener(this);
        unattachedReservations = new LinkedList<>();
        int initialCapacity =
            getReservationsTableModel() != null?getReservationsTableModel().
                getRowCount():
            0;
        reservationsById = new HashMap<>(initialCapacity);
        if (getActivitiesTableModel() != null) {
            reservationsByActivity =
                new HashMap<>(getActivitiesTableModel().
                                     getRowCount());
        } else {
            reservationsByActivity =
                new HashMap<>();
        }
        if (getResourcesTableModel() != null) {
            reservationsByResource =
                new HashMap<>(getResourcesTableModel().
                                      getRowCount());
        } else {
            reservationsByResource =
                new HashMap<>();
        }
    }

    /**
     * eventId is passed to each fireReservationRemoved call: 1 from activity resets, 2 from
     * resource resets, 0 otherwise.
     */
    private void resetReservations(Runnable task, boolean init, int eventId)
    {
        reservationsLoaded = false;
        if (getReservationsTableModel() != null) {
            getReservationsTableModel().removeTableModelListener(this);
            if (reservationsById != null) {
                for (Iterator i = reservationsById.values().iterator();
                     i.hasNext();) {
                    IlvReservation r = (IlvReservation)i.next();
                    i.remove();
                    fireReservationRemoved(r, eventId);
                }
            }
        }
        task.run();
        if (init)
            initReservations();
    }

    private void loadReservations() throws IlvTableModelMappingException
    {
        if (getReservationsTableModel() != null && !reservationsLoaded) {
            int rowCount = getReservationsTableModel().getRowCount();
            if (rowCount != 0) {
                // check the mapping
                validateReservationMapper(getReservationMapperInternal());
                for (int i = 0; i < rowCount; i++) {
                    addReservationFromRow(i);
                }
            }
            reservationsLoaded = true;
        }
    }

    private void addReservationFromRow(int rowIndex)
    {
        IlvTableReservation reservation = newReservation(rowIndex);
        if (!attachReservation(reservation)) {
            unattachedReservations.add(reservation);
        }
    }

    private void removeReservationRow(int rowIndex)
    {
        IlvTableReservation reservation = findReservation(rowIndex);
        if (reservation == null) {
            // Not attached: detach it from the pending reservations.
            Iterator it = unattachedReservations.iterator();
            while (it.hasNext()) {
                IlvTableReservation res =
                    (IlvTableReservation)it.next();
                if (res.getRowIndex() == rowIndex) {
                    detachReservation(res, false);
                    it.remove();
                    break;
                }
            }
            return;
        }
        synchronized (this) {
            removeReservationInternal(reservation,
                                      reservation.getResource(), false);
        }
        fireReservationRemoved(reservation);
        unattachedReservations.remove(reservation);
    }

    private void updateReservationRow(int rowIndex, List properties)
    {
        IlvTableReservation reservation = findReservation(rowIndex);
        if (reservation == null) {
            Iterator it = unattachedReservations.iterator();
            while (it.hasNext()) {
                reservation =
                    (IlvTableReservation)it.next();
                if (reservation.getRowIndex() == rowIndex) {
                    detachReservation(reservation, false);
                    it.remove();
                    return;
                }
            }
        }
        for (Object next:properties) {
            String propertyName = (String)next;
            if (propertyName.equals("activityID")) {
                throw new RuntimeException("Illegal operation reservation activity cannot be changed");
            }
            Object value = reservation.getProperty(propertyName);
            reservation.notifyPropertyChanged(propertyName,
                                             null, value);
        }
    }

    private void refreshReservationRow(int rowIndex)
    {
        IlvTableReservation reservation = findReservation(rowIndex);
        if (reservation == null) {
            // A pending reservation of that row is left as is.
            Iterator it = unattachedReservations.iterator();
            while (it.hasNext()) {
                IlvTableReservation res =
                    (IlvTableReservation)it.next();
                if (res.getRowIndex() == rowIndex) {
                    return;
                }
            }
        }
        reservation.refreshFromRow();
    }

    final IlvTableReservation findReservation(int rowIndex)
    {
        return reservationsById.get(new Integer(rowIndex));
    }

    private boolean attachReservation(IlvTableReservation reservation)
    {
        // A reservation attaches only when both its activity and its resource resolve; otherwise
        // it is queued.
        if (reservation.getActivity() == null
            || reservation.getResource() == null) {
            return false;
        }
        synchronized (this) {
            registerReservation(reservation);
        }
        fireReservationInserted((IlvReservation)reservation);
        return true;
    }

    private void attachPendingReservations()
    {
        for (Iterator<IlvTableReservation> i
                 = unattachedReservations.iterator();
             i.hasNext();) {
            if (attachReservation(i.next())) {
                i.remove();
            }
        }
    }

    /**
     * This method assigns or unassigns the multiple root mode.
     */
    public final void setMultipleRootModeOn(boolean isMRMode)
    {
        // Changing the mode rebuilds both trees, since whether a null root is used depends on it.
        multipleRootMode = isMRMode;
        resetActivities(noOpRunnable);
        resetResources(noOpRunnable);
    }

    /**
     * This method tests whether the multiple root mode is assigned to this
     * model
     */
    public final boolean isMultipleRootModeOn(boolean mrMode)
    {
        // The argument is not used; the method returns the current mode.
        return multipleRootMode;
    }

    /**
     * This method retrieves the table model that contains activities description
     * data. Each row of this model contains the information related to one
     * specific activity.
     */
    public final TableModel getActivitiesTableModel()
    {
        // The table model is reached through the mapper, so it is null whenever no mapper is set.
        return activityMapper == null?null:activityMapper.getTableModel();
    }

    /**
     * This method sets the table model that contains activities description
     * data. Each row of this model contains the information related to one
     * specific activity. A new <code>IlvTableModelMapper</code> is created
     * when no activity mapper is set yet.
     * 
     * @param activitiesTableModel
     *            Activities Table Model Interface
     */
    public final void setActivitiesTableModel(final TableModel activitiesTableModel)
    {
        resetActivities(new Runnable()
            {
                public void run()
                {
                    if (activityMapper == null) {
                        activityMapper =
                            new IlvTableModelMapper(activitiesTableModel);
                    } else
                        activityMapper.
                            setTableModel(activitiesTableModel);
                }
            });
    }

    final IlvTableModelMapper getActivityMapperInternal()
    {
        return activityMapper;
    }

    /**
     * This method retrieves a copy of the <code>IlvTableModelMapper</code> that
     * maps data of the activities Table Model to the required properties
     */
    public final IlvTableModelMapper getActivityMapper()
    {
        // A clone is returned so that callers cannot change the live mapping without going through
        // a reset.
        return activityMapper == null?
            null:(IlvTableModelMapper)activityMapper.
            clone();
    }

    /**
     * This method sets the internal mapper the mapping data of the activities
     * table model to the required properties of the chart. This method
     * internally clone the mapper. param activityMapper : the properties mapper
     * of a Table Model exposing activities.
     */
    public final void setActivityMapper(final IlvTableModelMapper activityMapper)
    {
        resetActivities(new Runnable()
            {
                public void run()
                {
                    // The field is assigned inside the reset task so that the listener is removed
                    // from the old table and added to the new one.
                    IlvTableGanttModel.this.
                        activityMapper =
                        activityMapper == null?
                        null:(IlvTableModelMapper)
                            activityMapper.clone();
                }
            });
    }

    /**
     * This method retrieves the table model that contains resources description
     * data. Each row of this model contains the information related to one
     * specific resource.
     */
    public final TableModel getResourcesTableModel()
    {
        return resourceMapper == null?null:resourceMapper.getTableModel();
    }

    /**
     * This method sets the table model that contains resources description
     * data. Each row of this model contains the information related to one
     * specific resource. A new <code>IlvTableModelMapper</code> is created
     * when no resource mapper is set yet. param resourcesTableModel :
     * Resources Table Model
     */
    public final void setResourcesTableModel(final TableModel resourcesTableModel)
    {
        resetResources(new Runnable()
            {
                public void run()
                {
                    if (resourceMapper == null) {
                        resourceMapper =
                            new IlvTableModelMapper(resourcesTableModel);
                    } else
                        resourceMapper.
                            setTableModel(resourcesTableModel);
                }
            });
    }

    final IlvTableModelMapper getResourceMapperInternal()
    {
        return resourceMapper;
    }

    /**
     * This method retrieves a copy of the <code>IlvTableModelMapper</code> that
     * maps data of the resources Table Model to the required properties
     */
    public final IlvTableModelMapper getResourceMapper()
    {
        return resourceMapper == null?
            null:(IlvTableModelMapper)resourceMapper.
            clone();
    }

    /**
     * This method sets the internal mapper the mapping data of the resources
     * table model to the required properties of the chart. This method
     * internally clone the mapper. param resourceMapper : the properties mapper
     * of a Table Model exposing resources.
     */
    public final void setResourceMapper(final IlvTableModelMapper resourceMapper)
    {
        resetResources(new Runnable()
            {
                public void run()
                {
                    IlvTableGanttModel.this.
                        resourceMapper =
                        resourceMapper == null?
                        null:(IlvTableModelMapper)
                            resourceMapper.clone();
                }
            });
    }

    /**
     * This method retrieves the table model that contains constraints
     * description data. Each row of this model contains the information related
     * to one specific constraint.
     */
    public final TableModel getConstraintsTableModel()
    {
        return constraintMapper == null?null:constraintMapper.getTableModel();
    }

    /**
     * This method sets the table model that contains constraints description
     * data. Each row of this model contains the information related to one
     * specific constraint. A new <code>IlvTableModelMapper</code> is created
     * when no constraint mapper is set yet. param constraintsTableModel :
     * Constraints Table Model
     */
    public final void setConstraintsTableModel(final TableModel constraintsTableModel)
    {
        resetConstraints(new Runnable()
            {
                public void run()
                {
                    if (constraintMapper == null) {
                        constraintMapper =
                            new IlvTableModelMapper(constraintsTableModel);
                    } else
                        constraintMapper.
                            setTableModel(constraintsTableModel);
                }
            }, true);
    }

    final IlvTableModelMapper getConstraintMapperInternal()
    {
        return constraintMapper;
    }

    /**
     * This method retrieves a copy of the <code>IlvTableModelMapper</code> that
     * maps data of the Constraints Table Model to the required properties
     */
    public final IlvTableModelMapper getConstraintMapper()
    {
        return constraintMapper == null?
            null:(IlvTableModelMapper)constraintMapper.
            clone();
    }

    /**
     * This method sets the internal mapper the mapping data of the constraints
     * table model to the required properties of the chart. This method
     * internally clone the mapper. param mapper : the properties mapper of a
     * Table Model exposing constraints.
     */
    public final void setConstraintMapper(final IlvTableModelMapper constraintMapper)
    {
        resetConstraints(new Runnable()
            {
                public void run()
                {
                    IlvTableGanttModel.this.
                        constraintMapper =
                        constraintMapper == null?
                        null:(IlvTableModelMapper)
                            constraintMapper.clone();
                }
            }, true);
    }

    /**
     * This method retrieves the table model that contains reservations
     * description data. Each row of this model contains the information related
     * to one specific reservation.
     */
    public final TableModel getReservationsTableModel()
    {
        return reservationMapper == null?
            null:reservationMapper.getTableModel();
    }

    /**
     * This method sets the table model that contains reservations description
     * data. Each row of this model contains the information related to one
     * specific reservation. A new <code>IlvTableModelMapper</code> is created
     * when no reservation mapper is set yet.
     */
    public final void setReservationsTableModel(final TableModel reservationsTableModel)
    {
        resetReservations(new Runnable()
            {
                public void run()
                {
                    if (reservationMapper == null) {
                        reservationMapper =
                            new IlvTableModelMapper(reservationsTableModel);
                    } else
                        reservationMapper.
                            setTableModel(reservationsTableModel);
                }
            }, true, 0);
    }

    final IlvTableModelMapper getReservationMapperInternal()
    {
        return reservationMapper;
    }

    /**
     * This method retrieves a copy of the <code>IlvTableModelMapper</code> that
     * maps data of the Reservations Table Model to the required properties
     */
    public final IlvTableModelMapper getReservationMapper()
    {
        return reservationMapper == null?
            null:(IlvTableModelMapper)reservationMapper.
            clone();
    }

    /**
     * This method sets the internal mapper the mapping data of the reservations
     * table model to the required properties of the chart. This method
     * internally clone the mapper. param mapper : the properties mapper of a
     * Table Model exposing reservations.
     */
    public final void setReservationMapper(final IlvTableModelMapper reservationMapper)
    {
        resetReservations(new Runnable()
            {
                public void run()
                {
                    IlvTableGanttModel.this.
                        reservationMapper =
                        reservationMapper == null?
                        null:(IlvTableModelMapper)
                            reservationMapper.clone();
                }
            }, true, 0);
    }

    final IlvActivity findActivityById(String id)
    {
        ActivityState state =
            activityStates.get(id);
        if (state != null)
            return state.activity;
        else
            return null;
    }

    final IlvResource findResourceById(String id)
    {
        ResourceState state =
            resourceStates.get(id);
        if (state != null)
            return state.resource;
        else
            return null;
    }

    /**
     * This method tests whether the hierarchical node <code>activityOrResource</code>
     * belongs to this model.
     */
    @Override
    public boolean contains(IlvHierarchyNode activityOrResource)
    {
        if (activityOrResource instanceof IlvActivity) {
            return activityStates.get(((IlvActivity)activityOrResource).
                                          getID()) != null;
        } else {
            return resourceStates.get(((IlvResource)activityOrResource).
                                          getID()) != null;
        }
    }

    /**
     * This method retrieves the root activity of the activities belonging to
     * this model.
     */
    @Override
    public IlvActivity getRootActivity()
    {
        return rootActivity;
    }

    /**
     * The root always comes from the table data, so this call has no effect.
     */
    @Override
    public void setRootActivity(IlvActivity activity)
    {
        // the root is given by the table data; nothing to do
    }

    /**
     * This method retrieves the parent of an activity belonging to this model.
     * If the <code>activity</code> argument doesn't belong to this model or
     * if the <code>activity</code> value is equal to <code>null</code>, then
     * this method throws an <code>IllegalArgumentException</code>.
     */
    @Override
    public IlvActivity getParentActivity(IlvActivity activity)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(activity);
        ActivityState state = getActivityState(activity.getID());
        // getActivityState throws for unknown ids, so state is never null here.
        return state.parentActivity;
    }

    final ActivityState getActivityState(String id)
    {
        ActivityState state;
        synchronized (this) {
            state =
                activityStates.get(id);
            if (state == null) {
                throw new IllegalArgumentException("activity with id: "
                                                   + id
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
        }
        return state;
    }

    /**
     * This method retrieves the index of an activity in its parent, or -1 for
     * the root activity. If the <code>activity</code> argument doesn't belong
     * to this model or if the <code>activity</code> value is equal to
     * <code>null</code>, then this method throws an
     * <code>IllegalArgumentException</code>.
     */
    @Override
    public int getParentActivityIndex(IlvActivity child)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(child);
        synchronized (this) {
            ActivityState state =
                activityStates.get(child.getID());
            if (state == null) {
                throw new IllegalArgumentException(child
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            IlvActivity parent = state.parentActivity;
            if (parent == null)
                return -1;
            state =
                activityStates.get(parent.getID());
            return state.getChildIndex(child);
        }
    }

    /**
     * This method returns the number of children activities belonging to an
     * activity in this model.
     */
    @Override
    public int getChildActivityCount(IlvActivity activity)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(activity);
        synchronized (this) {
            ActivityState state =
                activityStates.get(activity.getID());
            if (state == null) {
                throw new IllegalArgumentException(activity
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            return state.getChildCount();
        }
    }

    /**
     * This method returns the child activity of the activity <code>parent</code>
     * at index <code>index</code>.
     */
    @Override
    public IlvActivity getChildActivity(IlvActivity parent, int index)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(parent);
        synchronized (this) {
            ActivityState state =
                activityStates.get(parent.getID());
            if (state == null) {
                throw new IllegalArgumentException(parent
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            return state.getChild(index);
        }
    }

    /**
     * This method returns the index of the child activity <code>child</code>
     * in its parent activity <code>parent</code>.
     */
    @Override
    public int getChildActivityIndex(IlvActivity parent, IlvActivity child)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(parent);
        IlvGanttModelUtil.checkValidNonNullActivity(child);
        synchronized (this) {
            ActivityState state =
                activityStates.get(parent.getID());
            if (state == null) {
                throw new IllegalArgumentException(parent
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            return state.getChildIndex(child);
        }
    }

    /**
     * This method adds an activity to the activity hierarchy in this model.
     * If an argument is equal to <code>null</code>, or is not a table
     * activity, or if <code>parent</code> doesn't belong to this model, then
     * this method throws an <code>IllegalArgumentException</code>.
     */
    @Override
    public void addActivity(IlvActivity activity,
                            IlvActivity parent, int index)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(activity);
        IlvGanttModelUtil.checkValidNonNullActivity(parent);
        checkActivityImpl(activity);
        checkActivityImpl(parent);
        checkTableModel(getActivitiesTableModel());

        synchronized (this) {
            ActivityState pstate =
                activityStates.get(parent.getID());
            if (pstate == null) {
                throw new IllegalArgumentException(parent
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            // An index past the end is clamped, so the activity is appended.
            index = Math.min(index, pstate.getChildCount());
            pstate.addChild(activity,
                            index);
            ActivityState state = new ActivityState();
            state.activity = (IlvAbstractActivity)activity;
            state.parentActivity =
                (IlvAbstractActivity)parent;
            activity.setGanttModelImpl(this);
            // The row is added before the state is stored and before the parent id is written; the
            // parent id is then written into the new row.
            addActivityToTable((IlvTableActivity)activity);
            activityStates.put(activity.getID(), state);
            // Children of a null root store an empty parent id, because the null root has no row
            // of its own.
            if (parent == getRootActivity()
                && getRootActivity() instanceof IlvNullActivity) {
                ((IlvTableActivity)activity).setParentIdProperty("");
            } else {
                ((IlvTableActivity)activity).setParentIdProperty(parent.getID());
            }
        }
        fireActivityInserted(parent, activity);
    }

    /**
     * This method removes the child at <code>index</code> of the activity
     * <code>activity</code>, with its children, from this model. If the
     * <code>activity</code> value is equal to <code>null</code>, or if
     * <code>activity</code> is not attached to this model, then this
     * method throws an <code>IllegalArgumentException</code>.
     */
    public void removeActivity(IlvActivity activity, int index)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(activity);
        checkActivityImpl(activity);
        checkTableModel(getActivitiesTableModel());
        IlvActivity removed;
        Collection removals;
        synchronized (this) {
            ActivityState state =
                activityStates.get(activity.getID());
            if (state == null) {
                throw new IllegalArgumentException(activity
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }

            removed = state.getChild(index);
            // update is true, so the table rows of the whole subtree are deleted as well.
            removals = removeActivitySubtree(state, index, true);
        }
        for (Object removal:removals) {
            if (removal instanceof IlvConstraint) {
                fireConstraintRemoved((IlvConstraint)removal, true);
            } else if (removal instanceof IlvReservation) {
                fireReservationRemoved((IlvReservation)removal, 1);
            }
        }
        fireActivityRemoved(activity, removed, index);
    }

    /**
     * This method removes an activity from the activity hierarchy of this
     * model. If the activity <code>activity</code> has children in this
     * model, they will also be removed. <p/> If the <code>activity</code>
     * argument is equal to <code>null</code>, or is the root activity, or if
     * <code>activity</code> is not attached to this model, then this
     * method throws an <code>IllegalArgumentException</code>.
     */
    public void removeActivity(IlvActivity activity)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(activity);
        checkActivityImpl(activity);
        checkTableModel(getActivitiesTableModel());
        IlvActivity parent;
        int index;
        Collection removals;
        synchronized (this) {
            ActivityState state =
                activityStates.get(activity.getID());
            if (state == null) {
                throw new IllegalArgumentException(activity
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            } else if (activity == rootActivity)
                throw new IllegalArgumentException(activity
                                                   +
                                                   " is the root activity");
            parent = state.parentActivity;
            state =
                activityStates.get(parent.getID());
            index = state.getChildIndex(activity);
            if (index == -1) {
                throw new IllegalArgumentException(activity
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            removals = removeActivitySubtree(state, index, true);
        }
        for (Object removal:removals) {
            if (removal instanceof IlvConstraint) {
                fireConstraintRemoved((IlvConstraint)removal, true);
            } else if (removal instanceof IlvReservation) {
                fireReservationRemoved((IlvReservation)removal, 1);
            }
        }
        fireActivityRemoved(parent, activity, index);
    }

    private void addActivityToTable(IlvTableActivity activity)
    {
        if (initializing)
            return;
        // addRow fires a table insert event; this flag stops tableChanged from creating a second
        // object for the same row.
        ignoreTableEvents = true;
        if (getActivitiesTableModel() instanceof IlvTableModel) {
            ((IlvTableModel)getActivitiesTableModel()).
                addRow((Object[])null);
            activity.
                setRowIndex(getActivitiesTableModel().getRowCount() - 1);
            // Pending objects are retried because the new row may be the parent or end activity
            // they wait for.
            attachPendingActivities();
            attachPendingConstraints();
            attachPendingReservations();
        }
        ignoreTableEvents = false;
    }

    /**
     * With update true the row is deleted and the row indexes of later activities are shifted down
     * by one; with update false the activity goes back to the pending list.
     */
    private void detachActivity(IlvTableActivity activity, boolean update)
    {
        ignoreTableEvents = true;
        if (update) {
            int row = activity.getRowIndex();
            activity.setRowIndex(-1);
            ((IlvTableModel)getActivitiesTableModel()).
                removeRow(row);
            IlvTableActivity shiftedActivity = null;
            // After removeRow, each later row moved up one place, so the object found at row i has
            // its index set to i.
            for (int i = row; i < getActivitiesTableModel().getRowCount(); i++) {
                try {
                    ActivityState state =
                        findActivityState(i);
                    shiftedActivity = (IlvTableActivity)state.activity;
                }
                catch (IlvConvertException e) {
                    Logger.getLogger("ilog.views.gantt.model.data").warning(removeActivityError);
                }
                catch (IlvTableModelMappingException e) {
                    Logger.getLogger("ilog.views.gantt.model.data").warning(removeActivityError);
                }
                shiftedActivity.setRowIndex(i);
            }
            activity.setGanttModelImpl(null);
        } else {
            if (!unattachedActivities.contains(activity))
                unattachedActivities.add(activity);
        }
        ignoreTableEvents = false;
    }

    // just removes the subtree, no firing of events
    // this synch is necessary so that no other removal
    // operation concurrently removes
    final synchronized Collection removeActivitySubtree(ActivityState parentState,
                                                        int index, boolean update)
    {
        IlvActivity removed = parentState.removeChild(index);
        // The subtree is copied first because detaching changes the maps the iterator reads.
        ArrayList preorder = new ArrayList();
        for (Iterator j = activityPreorderIterator(removed);
             j.hasNext();) {
            preorder.add(j.next());
        }
        List removals = new ArrayList();
        for (Iterator i = preorder.iterator(); i.hasNext();) {
            IlvTableActivity activity = (IlvTableActivity)i.next();
            detachActivity(activity, update);
            // constraints
            for (Iterator j = constraintIteratorFromActivity(activity);
                 j.hasNext();) {
                IlvConstraint constraint = (IlvConstraint)j.next();
                removals.add(constraint);
                removeConstraintInternal(constraint, update);
            }
            for (Iterator j = constraintIteratorToActivity(activity);
                 j.hasNext();) {
                IlvConstraint constraint = (IlvConstraint)j.next();
                removals.add(constraint);
                removeConstraintInternal(constraint, update);
            }
            // reservations
            for (Iterator j = reservationIterator(activity); j.hasNext();) {
                IlvReservation reservation =
                    (IlvReservation)j.next();
                removals.add(reservation);
                removeReservationInternal(reservation,
                                          reservation.getResource(), update);
            }
            activityStates.
                remove(activity.getID());
        }
        return removals;
    }

    /**
     * This method moves the activity <code>activity</code> to the index
     * <code>index</code> in the activity hierarchy as a child of the activity
     * <code>toParent</code>. The <code>activity</code> must be a non root
     * member of this model and <code>toParent</code> a member of this model,
     * otherwise an <code>IllegalArgumentException</code> is thrown.
     */
    public void moveActivity(IlvActivity activity,
                             IlvActivity toParent, int index)
    {
        IlvActivity fromParent;
        int fromIndex;
        boolean moved = false;
        synchronized (this) {
            IlvGanttModelUtil.checkValidNonRootMemberActivity(activity, this);
            IlvGanttModelUtil.checkValidMemberActivity(toParent, this);

            ActivityState state =
                activityStates.get(activity.getID());
            fromParent = state.parentActivity;
            ActivityState fromState =
                activityStates.get(fromParent.
                                       getID());
            fromIndex = fromState.getChildIndex(activity);
            // Nothing happens when the parent and index are unchanged, so no event is fired for a
            // move to the same place.
            if (toParent != fromParent || index != fromIndex) {
                moved = true;
                // The child is removed from the old parent before the index is clamped, so a move
                // to the end of the same parent stays in range.
                fromState.removeChild(fromIndex);
                ActivityState toState =
                    activityStates.get(toParent.
                                           getID());
                index = Math.min(index, toState.getChildCount());
                toState.addChild(activity,
                                 index);
                state.parentActivity =
                    (IlvAbstractActivity)toParent;
                // The parent id is written back to the table only outside event handling, since
                // during a table event the row already holds the new value.
                if (!initializing) {
                    ignoreTableEvents = true;
                    if (toParent == getRootActivity()
                        && getRootActivity() instanceof IlvNullActivity) {
                        ((IlvTableActivity)activity).setParentIdProperty("");
                    } else {
                        ((IlvTableActivity)activity).setParentIdProperty(toParent.getID());
                    }
                    ignoreTableEvents = false;
                }
            }
        }
        if (moved)
            fireActivityMoved(activity, fromParent, fromIndex, toParent, index);
    }

    /**
     * This method retrieves the root resource of the resources belonging to
     * this model.
     */
    @Override
    public IlvResource getRootResource()
    {
        return rootResource;
    }

    @Override
    public void setRootResource(IlvResource resource)
    {
        // the root is given by the table data; nothing to do
    }

    /**
     * This method retrieves the parent of a resource belonging to this model.
     * If the <code>resource</code> argument doesn't belong to this model or if
     * the <code>resource</code> argument is equal to <code>null</code>, then
     * this method throws an <code>IllegalArgumentException</code>.
     */
    @Override
    public IlvResource getParentResource(IlvResource resource)
    {
        IlvGanttModelUtil.checkValidNonNullResource(resource);
        ResourceState state = getResourceState(resource.getID());
        return state.parentResource;
    }

    final ResourceState getResourceState(String id)
    {
        ResourceState state;
        synchronized (this) {
            state =
                resourceStates.get(id);
            if (state == null) {
                throw new IllegalArgumentException("resource with id: "
                                                   + id
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
        }
        return state;
    }

    /**
     * This method retrieves the index of a resource in its parent, or -1 for
     * the root resource. If the <code>resource</code> argument doesn't belong
     * to this model or is equal to <code>null</code>, then this method throws
     * an <code>IllegalArgumentException</code>.
     */
    @Override
    public int getParentResourceIndex(IlvResource child)
    {
        IlvGanttModelUtil.checkValidNonNullResource(child);
        synchronized (this) {
            ResourceState state =
                resourceStates.get(child.getID());
            if (state == null) {
                throw new IllegalArgumentException(child
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            IlvResource parent = state.parentResource;
            if (parent == null)
                return -1;
            state =
                resourceStates.get(parent.getID());
            return state.getChildIndex(child);
        }
    }

    /**
     * This method returns the number of children resources belonging to an
     * resource in this model.
     */
    @Override
    public int getChildResourceCount(IlvResource resource)
    {
        IlvGanttModelUtil.checkValidNonNullResource(resource);
        synchronized (this) {
            ResourceState state =
                resourceStates.get(resource.getID());
            if (state == null) {
                throw new IllegalArgumentException(resource
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            return state.getChildCount();
        }
    }

    /**
     * This method returns the child resource of the resource <code>parent</code>
     * at index <code>index</code>.
     */
    @Override
    public IlvResource getChildResource(IlvResource parent, int index)
    {
        IlvGanttModelUtil.checkValidNonNullResource(parent);
        synchronized (this) {
            ResourceState state =
                resourceStates.get(parent.getID());
            if (state == null) {
                throw new IllegalArgumentException(parent
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            return state.getChild(index);
        }
    }

    /**
     * This method returns the index of the child resource <code>child</code>
     * in its parent resource <code>parent</code>.
     */
    @Override
    public int getChildResourceIndex(IlvResource parent, IlvResource child)
    {
        IlvGanttModelUtil.checkValidNonNullResource(parent);
        IlvGanttModelUtil.checkValidNonNullResource(child);
        synchronized (this) {
            ResourceState state =
                resourceStates.get(parent.getID());
            if (state == null) {
                throw new IllegalArgumentException(parent
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            return state.getChildIndex(child);
        }
    }

    /**
     * This method adds a resource to the resource hierarchy in this model. If
     * an argument is equal to <code>null</code>, or is not a table resource,
     * or if <code>parent</code> doesn't belong to this model, then this
     * method throws an <code>IllegalArgumentException</code>.
     */
    @Override
    public void addResource(IlvResource resource, IlvResource parent,
                            int index)
    {
        IlvGanttModelUtil.checkValidNonNullResource(resource);
        IlvGanttModelUtil.checkValidNonNullResource(parent);
        checkTableModel(getResourcesTableModel());
        checkResourceImpl(parent);
        checkResourceImpl(resource);

        synchronized (this) {
            ResourceState pstate =
                resourceStates.get(parent.getID());
            if (pstate == null) {
                throw new IllegalArgumentException(parent
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            index = Math.min(index, pstate.getChildCount());
            pstate.addChild(resource,
                            index);
            ResourceState state = new ResourceState();
            state.parentResource = (IlvAbstractResource)parent;
            state.resource = (IlvAbstractResource)resource;
            resource.setGanttModelImpl(this);
            addResourceToTable((IlvTableResource)resource);
            resourceStates.put(resource.getID(), state);
            if (parent == getRootResource()
                && getRootResource() instanceof IlvNullResource) {
                ((IlvTableResource)resource).setParentIdProperty("");
            } else {
                ((IlvTableResource)resource).setParentIdProperty(parent.getID());
            }
        }
        fireResourceInserted(parent, resource);
    }

    /**
     * This method removes the child at <code>index</code> of the resource
     * <code>resource</code>, with its children and their reservations, from
     * this model. If the <code>resource</code> value is equal to
     * <code>null</code>, or if <code>resource</code> is not attached to this
     * model, then this method throws an <code>IllegalArgumentException</code>.
     */
    public void removeResource(IlvResource resource, int index)
    {
        IlvGanttModelUtil.checkValidNonNullResource(resource);
        checkResourceImpl(resource);
        checkTableModel(getResourcesTableModel());
        IlvResource removed;
        Collection removals;
        synchronized (this) {
            ResourceState state =
                resourceStates.get(resource.getID());
            if (state == null) {
                throw new IllegalArgumentException(resource
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }

            removed = state.getChild(index);
            removals = removeResourceSubtree(state, index, true);
        }
        // Removing resources only affects reservations, so every collected item is a reservation
        // and is fired with event id 2.
        for (Iterator i = removals.iterator(); i.hasNext();) {
            fireReservationRemoved((IlvReservation)i.next(), 2);
        }
        fireResourceRemoved(resource, removed, index);
    }

    /**
     * This method removes a resource from the resource hierarchy of this model,
     * with its children resources and their reservations. If the
     * <code>resource</code> value is equal to <code>null</code>, or is the
     * root resource, or if <code>resource</code> is not attached to this
     * model, then this method throws an <code>IllegalArgumentException</code>.
     */
    public void removeResource(IlvResource resource)
    {
        IlvGanttModelUtil.checkValidNonNullResource(resource);
        checkResourceImpl(resource);
        checkTableModel(getResourcesTableModel());
        IlvResource parent;
        int index;
        Collection removals;
        synchronized (this) {
            ResourceState state =
                resourceStates.get(resource.getID());
            if (state == null) {
                throw new IllegalArgumentException(resource
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            } else if (resource == rootResource)
                throw new IllegalArgumentException(resource
                                                   +
                                                   " is the root resource");
            parent = state.parentResource;
            state =
                resourceStates.get(parent.getID());
            index = state.getChildIndex(resource);
            if (index == -1) {
                throw new IllegalArgumentException(resource
                                                   +
                                                   " is not a member of "
                                                   +
                                                   this);
            }
            removals = removeResourceSubtree(state, index, true);
        }
        for (Iterator i = removals.iterator(); i.hasNext();) {
            fireReservationRemoved((IlvReservation)i.next(), 2);
        }
        fireResourceRemoved(parent, resource, index);
    }

    private void addResourceToTable(IlvTableResource resource)
    {
        if (initializing)
            return;
        ignoreTableEvents = true;
        if (getResourcesTableModel() instanceof IlvTableModel) {
            ((IlvTableModel)getResourcesTableModel()).
                addRow((Object[])null);
            resource.
                setRowIndex(getResourcesTableModel().getRowCount() - 1);
            attachPendingResources();
            attachPendingReservations();
        }
        ignoreTableEvents = false;
    }

    private void detachResource(IlvTableResource resource, boolean update)
    {
        ignoreTableEvents = true;
        if (update) {
            int row = resource.getRowIndex();
            resource.setRowIndex(-1);
            ((IlvTableModel)getResourcesTableModel()).
                removeRow(row);
            IlvTableResource r = null;
            for (int i = row; i < getResourcesTableModel().getRowCount(); i++) {
                try {
                    ResourceState state =
                        findResourceState(i);
                    r = (IlvTableResource)state.resource;
                }
                catch (IlvConvertException e) {
                    Logger.getLogger("ilog.views.gantt.model.data").warning(removeResourceError);
                }
                catch (IlvTableModelMappingException e) {
                    Logger.getLogger("ilog.views.gantt.model.data").warning(removeResourceError);
                }
                r.setRowIndex(i);
            }
            resource.setGanttModelImpl(null);
        } else {
            if (!unattachedResources.contains(resource))
                unattachedResources.add(resource);
        }
        ignoreTableEvents = false;
    }

    // just removes the subtree, no firing of events
    // this synch is necessary so that no other removal
    // operation concurrently removes
    final synchronized Collection removeResourceSubtree(ResourceState parentState,
                                                        int index, boolean update)
    {

        IlvResource removed = parentState.removeChild(index);
        ArrayList preorder = new ArrayList();
        for (Iterator j = resourcePreorderIterator(removed);
             j.hasNext();) {
            preorder.add(j.next());
        }
        List removals = new ArrayList();
        for (Iterator i = preorder.iterator(); i.hasNext();) {
            IlvTableResource resource = (IlvTableResource)i.next();
            detachResource(resource, update);
            // reservations
            for (Iterator j = reservationIterator(resource);
                 j.hasNext();) {
                IlvReservation reservation =
                    (IlvReservation)j.next();
                removals.add(reservation);
                removeReservationInternal(reservation,
                                          reservation.getResource(), update);
            }
            resourceStates.
                remove(resource.getID());
        }
        return removals;
    }

    /**
     * This method moves the resource <code>resource</code> to the index
     * <code>index</code> in the resource hierarchy as a child of the resource
     * <code>toParent</code>. The <code>resource</code> must be a non root
     * member of this model and <code>toParent</code> a member of this model,
     * otherwise an <code>IllegalArgumentException</code> is thrown.
     */
    public void moveResource(IlvResource resource,
                             IlvResource toParent, int index)
    {
        IlvResource fromParent;
        int fromIndex;
        boolean moved = false;
        synchronized (this) {
            IlvGanttModelUtil.checkValidNonRootMemberResource(resource, this);
            IlvGanttModelUtil.checkValidMemberResource(toParent, this);

            ResourceState state =
                resourceStates.get(resource.getID());
            fromParent = state.parentResource;
            ResourceState fromState =
                resourceStates.get(fromParent.getID());
            fromIndex = fromState.getChildIndex(resource);
            if (toParent != fromParent || index != fromIndex) {
                moved = true;
                fromState.removeChild(fromIndex);
                ResourceState toState =
                    resourceStates.get(toParent.getID());
                index = Math.min(index, toState.getChildCount());
                toState.addChild(resource,
                                 index);
                state.parentResource = (IlvAbstractResource)toParent;
                if (!initializing) {
                    ignoreTableEvents = true;
                    if (toParent == getRootResource()
                        && getRootResource() instanceof IlvNullResource) {
                        ((IlvTableResource)resource).setParentIdProperty("");
                    } else {
                        ((IlvTableResource)resource).
                            setParentIdProperty(toParent.getID());
                    }
                    ignoreTableEvents = false;
                }
            }
        }
        if (moved)
            fireResourceMoved(resource, fromParent, fromIndex, toParent, index);
    }

    // constraints (from preceder to successor)
    /**
     * This method tests whether the constraint <code>constraint</code> belongs
     * to this model.
     */
    @Override
    public boolean contains(IlvConstraint constraint)
    {
        checkConstraintImpl(constraint);
        // Membership is tested by row index; a constraint that has not been added yet has no row.
        return constraintsById.containsKey(new Integer(((IlvTableConstraint)constraint).
                                                           getRowIndex()));
    }

    /**
     * This method returns an iterator on the constraints belonging to this
     * model
     */
    @Override
    public synchronized Iterator constraintIterator()
    {
        // The values are copied into an array so that callers can iterate while the model changes.
        IlvTableConstraint[] array =
            emptyConstraintArray;
        return new IlvArrayIterator(constraintsById.
                                            values().toArray(array));
    }

    /**
     * This method returns an iterator on the constraints belonging to this
     * model that start from an activity
     */
    public synchronized Iterator constraintIteratorFromActivity(IlvActivity fromActivity)
    {
        HashSet<IlvTableConstraint> s =
            constraintsByFromActivity.get(fromActivity);
        if (s == null)
            return IlvCollections.emptyIterator();
        IlvTableConstraint[] array =
            emptyConstraintArray;
        return new IlvArrayIterator(s.toArray(array));
    }

    /**
     * This method returns an iterator on the constraints belonging to this
     * model that end to an activity
     */
    public Iterator constraintIteratorToActivity(IlvActivity toActivity)
    {
        // Unlike the from-activity iterator this method is not synchronized; callers such as
        // removeActivitySubtree already hold the lock.
        HashSet<IlvTableConstraint> s =
            constraintsByToActivity.get(toActivity);
        if (s == null)
            return IlvCollections.emptyIterator();
        IlvTableConstraint[] array =
            emptyConstraintArray;
        return new IlvArrayIterator(s.toArray(array));
    }

    /**
     * This method adds a constraint to this model. If the
     * <code>constraint</code> argument is not a valid new constraint for this
     * model, then this method throws an <code>IllegalArgumentException</code>.
     */
    public void addConstraint(IlvConstraint constraint)
    {
        synchronized (this) {
            IlvGanttModelUtil.
                checkValidNewConstraint(constraint, this);
            checkTableModel(getConstraintsTableModel());
            checkConstraintImpl(constraint);
            constraint.setGanttModelImpl(this);
            registerConstraint((IlvTableConstraint)constraint);
        }
        fireConstraintInserted(constraint);
    }

    private void registerConstraint(IlvTableConstraint constraint)
    {
        // The row must exist first, because its row index is the key in constraintsById.
        addConstraintToTable(constraint);
        constraintsById.put(new Integer(constraint.
                                            getRowIndex()), constraint);
        IlvActivity activity = constraint.getFromActivity();
        HashSet<IlvTableConstraint> s =
            constraintsByFromActivity.get(activity);
        if (s == null) {
            // sized on the average number of constraints per activity
            s =
                new HashSet<>(getConstraintsTableModel().
                                         getRowCount()
                                     /
                                     getActivitiesTableModel().
                                     getRowCount());
            s.add(constraint);
            constraintsByFromActivity.put(activity,
                                          s);
        } else
            s.add(constraint);
        activity = constraint.getToActivity();
        s = constraintsByToActivity.get(activity);
        if (s == null) {
            s =
                new HashSet<>(getConstraintsTableModel().
                                         getRowCount()
                                     /
                                     getActivitiesTableModel().
                                     getRowCount());
            s.add(constraint);
            constraintsByToActivity.put(activity,
                                        s);
        } else
            s.add(constraint);
    }

    /**
     * This method removes a constraint from this model. If the
     * <code>constraint</code> argument is equal to <code>null</code>, or if it
     * does not belong to this model, then this method throws an
     * <code>IllegalArgumentException</code>.
     */
    public void removeConstraint(IlvConstraint constraint)
    {
        synchronized (this) {
            IlvGanttModelUtil.
                checkValidMemberConstraint(constraint, this);
            checkTableModel(getConstraintsTableModel());
            checkConstraintImpl(constraint);
            removeConstraintInternal(constraint, true);
        }
        fireConstraintRemoved(constraint);
    }

    private void addConstraintToTable(IlvTableConstraint constraint)
    {
        if (initializing)
            return;
        ignoreTableEvents = true;
        if (getConstraintsTableModel() instanceof IlvTableModel) {
            // set the activity ids before adding the row
            constraint.setProperty("fromActivityID",
                                   constraint.getFromActivity().getID());
            constraint.setProperty("toActivityID",
                                   constraint.getToActivity().getID());
            ((IlvTableModel)getConstraintsTableModel()).
                addRow((Object[])null);
            constraint.
                setRowIndex(getConstraintsTableModel().getRowCount() - 1);
        }
        ignoreTableEvents = false;
    }

    private void detachConstraint(IlvTableConstraint constraint, boolean update)
    {
        ignoreTableEvents = true;
        if (update) {
            int row = constraint.getRowIndex();
            constraint.setRowIndex(-1);
            ((IlvTableModel)getConstraintsTableModel()).
                removeRow(row);
            // The constraint at old row i + 1 moves to row i, and its map key is moved with it;
            // for a pending row the matching constraint is searched by its old index i + 1.
            for (int i = row; i < getConstraintsTableModel().getRowCount(); i++) {
                IlvTableConstraint c = findConstraint(i + 1);
                boolean pending = false;
                if (c == null) {
                    pending = true;
                    Iterator it = unattachedConstraints.iterator();
                    while (it.hasNext()) {
                        c = (IlvTableConstraint)it.next();
                        if (c.getRowIndex() == i + 1) {
                            break;
                        }
                    }
                }
                c.setRowIndex(i);
                if (!pending) {
                    constraintsById.put(new Integer(i),
                                        constraintsById.
                                            remove(new Integer(i + 1)));
                }
            }
            constraint.setGanttModelImpl(null);
        } else {
            if (!unattachedConstraints.contains(constraint))
                unattachedConstraints.add(constraint);
        }
        ignoreTableEvents = false;
    }

    // just removes this constraint, no firing of events
    // this synch is necessary so that no other removal
    // operation concurrently removes
    synchronized private void removeConstraintInternal(IlvConstraint constraint,
                                                       boolean update)
    {
        {
            IlvActivity fromActivity =
                constraint.getFromActivity();
            IlvActivity toActivity =
                constraint.getToActivity();
            // The entry is removed by the current row index before detaching changes that index to
            // -1.
            constraintsById.
                remove(new Integer(((IlvTableConstraint)constraint).getRowIndex()));
            detachConstraint((IlvTableConstraint)constraint, update);
            HashSet<IlvTableConstraint> s =
                constraintsByFromActivity.
                    get(fromActivity);
            if (s != null) {
                s.remove(constraint);
                if (s.isEmpty()) {
                    constraintsByFromActivity.
                        remove(fromActivity);
                }
            }
            s =
                constraintsByToActivity.
                    get(toActivity);
            if (s != null) {
                s.remove(constraint);
                if (s.isEmpty()) {
                    constraintsByToActivity.
                        remove(toActivity);
                }
            }
        }
    }

    // reservations

    /**
     * This method tests whether the reservation <code>reservation</code>
     * belongs to this model.
     */
    @Override
    public boolean contains(IlvReservation reservation)
    {
        checkReservationImpl(reservation);
        return reservationsById.containsKey(new Integer(((IlvTableReservation)reservation).
                                                            getRowIndex()));
    }

    /**
     * This method returns an iterator on the reservations belonging to this
     * model.
     */
    @Override
    public synchronized Iterator reservationIterator()
    {
        IlvTableReservation[] array =
            emptyReservationArray;
        return new IlvArrayIterator(reservationsById.
                                            values().toArray(array));
    }

    /**
     * This method returns an iterator on the reservations belonging to this
     * model for the activity <code>activity</code>.
     */
    public synchronized Iterator reservationIterator(IlvActivity activity)
    {
        HashSet<IlvTableReservation> s =
            reservationsByActivity.get(activity);
        if (s == null)
            return IlvCollections.emptyIterator();
        IlvTableReservation[] array =
            emptyReservationArray;
        return new IlvArrayIterator(s.toArray(array));
    }

    /**
     * This method returns an iterator on the reservations belonging to the
     * resource <code>resource</code>.
     */
    public synchronized Iterator reservationIterator(IlvResource resource)
    {
        HashSet<IlvTableReservation> s =
            reservationsByResource.get(resource);
        if (s == null) {
            return IlvCollections.emptyIterator();
        }
        IlvTableReservation[] array =
            emptyReservationArray;
        return new IlvArrayIterator(s.toArray(array));
    }

    /**
     * This method retrieves an Iterator on the reservations related to the
     * resource <code>resource</code> for the time interval <code>intrvl</code>.
     * A reservation is related to this resource if its activity time interval
     * overlaps the specified time interval.
     */
    public synchronized Iterator reservationIterator(IlvResource resource,
                                                     final IlvTimeInterval intrvl)
    {
        return new IlvSelectiveIterator(reservationIterator(resource),
                                                  new IlvUnaryPredicate()
                                                  {
                                                      public boolean evaluate(Object
                                                                                element)
                                                      {
                                                          IlvReservation reservation =
                                                              (IlvReservation)
                                                                  element;
                                                          return reservation.getActivity().
                                                                     getTimeInterval().
                                                                     overlaps(intrvl);
                                                      }
                                                  });
    }

    /**
     * This method adds a reservation to this model.
     */
    public void addReservation(IlvReservation reservation)
    {
        synchronized (this) {
            IlvGanttModelUtil.
                checkValidNewReservation(reservation, this);
            checkTableModel(getReservationsTableModel());
            checkReservationImpl(reservation);
            reservation.setGanttModelImpl(this);
            registerReservation((IlvTableReservation)reservation);
        }
        fireReservationInserted(reservation);
    }

    /**
     * This method removes a reservation from this model.
     */
    public void removeReservation(IlvReservation reservation)
    {
        synchronized (this) {
            IlvGanttModelUtil.
                checkValidMemberReservation(reservation, this);
            checkTableModel(getReservationsTableModel());
            removeReservationWithRow(reservation);
        }
        fireReservationRemoved(reservation);
    }

    private void addReservationToTable(IlvTableReservation reservation)
    {
        if (initializing)
            return;
        ignoreTableEvents = true;
        if (getReservationsTableModel() instanceof IlvTableModel) {
            // set the activity and resource ids before adding the row
            reservation.setProperty("activityID",
                                    reservation.getActivity().getID());
            reservation.setProperty("resourceID",
                                    reservation.getResource().getID());
            ((IlvTableModel)getReservationsTableModel()).
                addRow((Object[])null);
            reservation.setRowIndex(getReservationsTableModel().getRowCount()
                                                                     - 1);
        }
        ignoreTableEvents = false;
    }

    private void detachReservation(IlvTableReservation reservation, boolean update)
    {
        ignoreTableEvents = true;
        if (update) {
            int row = reservation.getRowIndex();
            reservation.setRowIndex(-1);
            ((IlvTableModel)getReservationsTableModel()).
                removeRow(row);
            for (int i = row; i < getReservationsTableModel().getRowCount();
                 i++) {
                IlvTableReservation r = findReservation(i + 1);
                boolean pending = false;
                if (r == null) {
                    pending = true;
                    Iterator it =
                        unattachedReservations.iterator();
                    while (it.hasNext()) {
                        r =
                            (IlvTableReservation)it.next();
                        if (r.getRowIndex() == i + 1) {
                            break;
                        }
                    }
                }
                r.setRowIndex(i);
                if (!pending) {
                    reservationsById.put(new Integer(i),
                                         reservationsById.
                                             remove(new Integer(i +
                                                                                                      1)));
                }
            }
            reservation.setGanttModelImpl(null);
        } else {
            if (!unattachedReservations.contains(reservation))
                unattachedReservations.add(reservation);
        }
        ignoreTableEvents = false;
    }

    /**
     * Uses the row index as the key, so addReservationToTable must run first to give new
     * reservations their row.
     */
    synchronized private void registerReservation(IlvTableReservation reservation)
    {
        addReservationToTable(reservation);
        reservationsById.
            put(new Integer(reservation.getRowIndex()),
                reservation);
        IlvResource r = reservation.getResource();
        HashSet<IlvTableReservation> s =
            reservationsByResource.get(r);
        if (s == null) {
            // sized on the average number of reservations per resource
            s =
                new HashSet<>(getReservationsTableModel().
                                         getRowCount()
                                     /
                                     getResourcesTableModel().
                                     getRowCount());
            s.add(reservation);
            reservationsByResource.put(r,
                                       s);
        } else
            s.add(reservation);
        IlvActivity activity = reservation.getActivity();
        s = reservationsByActivity.get(activity);
        if (s == null) {
            s =
                new HashSet<>(getReservationsTableModel().
                                         getRowCount()
                                     /
                                     getActivitiesTableModel().
                                     getRowCount());
            s.add(reservation);
            reservationsByActivity.put(activity,
                                       s);
        } else
            s.add(reservation);
        reservation.setGanttModelImpl(this);
    }

    // just removes this reservation, no firing of events
    // this synch is necessary so that no other removal
    // operation concurrently removes
    synchronized private void removeReservationInternal(IlvReservation reservation,
                                                         IlvResource resource,
                                                         boolean update)
    {
        {
            IlvActivity activity =
                reservation.getActivity();
            reservationsById.
                remove(new Integer(((IlvTableReservation)reservation).getRowIndex()));
            detachReservation((IlvTableReservation)reservation, update);
            HashSet<IlvTableReservation> s =
                reservationsByResource.
                    get(resource);
            if (s != null) {
                s.remove(reservation);
                if (s.isEmpty()) {
                    reservationsByResource.
                        remove(resource);
                }
            }
            s =
                reservationsByActivity.
                    get(activity);
            if (s != null) {
                s.remove(reservation);
                if (s.isEmpty()) {
                    reservationsByActivity.
                        remove(activity);
                }
            }
        }
    }

    // removes this reservation and its table row, no firing of events
    private void removeReservationWithRow(IlvReservation reservation)
    {
        removeReservationInternal((IlvTableReservation)reservation, reservation.getResource(), true);
    }

    @Override public void fireReservationEvent(ReservationEvent e)
    {
        if (e instanceof ReservedResourceEvent) {
            ReservedResourceEvent event = (ReservedResourceEvent)e;
            // When a reservation changes resource, it is removed from the old resource's index and
            // registered again under its old row. initializing is set so that no new table row is
            // added.
            if (event.isChangedEvent()) {
                synchronized (this) {
                    IlvTableReservation reservation = (IlvTableReservation)event.getReservation();
                    int index=reservation.getRowIndex();
                    removeReservationInternal(reservation, event.getOldResource(), false);
                    reservation.setGanttModelImpl(this);
                    unattachedReservations.remove(reservation);
                    // detachReservation set the index to -1, so the saved row index is put back
                    // before it is used as the key again.
                    reservation.setRowIndex(index);
                    boolean oldinit = initializing;
                    initializing=true;
                    registerReservation(reservation);
                    initializing=oldinit;
                }
            }
        }
        super.fireReservationEvent(e);
    }

    private final String idToString(int id, boolean omit) 
    {
    	// A null id lets the table or another component supply the identifier.
    	return omit ? null : Integer.toString(id);
    }
    
    // table listener implementation
    public void tableChanged(TableModelEvent e)
    {
        // Set while this model writes to its own tables, so that its own row insertions and
        // removals are not handled a second time as external edits.
        if (ignoreTableEvents)
            return;
        // Set for the whole dispatch so that attach calls made while handling a table event do not
        // write rows back into the table that fired it.
        initializing = true;
        try {
        // Row-range events (first row not -1 and last row not Integer.MAX_VALUE) are handled per
        // row; anything else is a structural change or a full data change.
        if (e.getFirstRow() != -1 && e.getLastRow() != Integer.MAX_VALUE) {
            // activities related table update
            if (e.getSource() == getActivitiesTableModel()
                && activitiesLoaded) {
                int eventType = e.getType();
                switch (eventType) {
                case TableModelEvent.DELETE: {
                    // rows were deleted: shift the row indexes that follow
                    int count = e.getLastRow() - e.getFirstRow() + 1;
                    IlvTableActivity activity = null;
                    // The loop runs over the old row numbers still present after the deleted
                    // block, so it stops at the current row count plus the number of deleted rows.
                    for (int i = e.getLastRow() + 1;
                         i < getActivitiesTableModel().getRowCount() + count;
                         i++) {
                        try {
                            ActivityState state = findActivityState(i - count);
                            if (state == null) {
                                Object activityID = getActivityId(i - count);
                                Iterator it = unattachedActivities.iterator();
                                while (it.hasNext()) {
                                    activity = (IlvTableActivity)it.next();
                                    if (activity.getID().equals(activityID))
                                        break;
                                }
                            } else
                                activity = (IlvTableActivity)state.activity;
                        }
                        catch (IlvConvertException ex) {
                            Logger.getLogger("ilog.views.gantt.model.data").warning(updateActivityError);
                        }
                        catch (IlvTableModelMappingException ex) {
                            Logger.getLogger("ilog.views.gantt.model.data").warning(updateActivityError);
                        }
                        activity.setRowIndex(i - count);
                    }
                    break;
                }
                case TableModelEvent.UPDATE:
                    List updatedProperties =
                        activityMapper.
                            getPropertyName(e.getColumn());
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        updateActivityRow(i, updatedProperties);
                    }
                    break;
                case TableModelEvent.INSERT:
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        addActivityFromRow(i);
                    }
                    attachPendingActivities();
                    attachPendingConstraints();
                    attachPendingReservations();
                    break;
                // Type 2 is dispatched apart from DELETE: the objects of the listed rows are
                // dropped, then every later row is read again from the table.
                case 2:
                    // drop the objects of these rows
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        removeActivityRow(i, false);
                    }
                    for (int i = e.getLastRow() + 1;
                         i < getActivitiesTableModel().getRowCount();
                         i++)
                        refreshActivityRow(i);
                    break;
                default:
                    break;
                }
            }
            // resource related table update
            else if (e.getSource() == getResourcesTableModel()
                     && resourcesLoaded) {
                int eventType = e.getType();
                switch (eventType) {
                case TableModelEvent.DELETE: {
                    // rows were deleted: shift the row indexes that follow
                    int count = e.getLastRow() - e.getFirstRow() + 1;
                    IlvTableResource resource = null;
                    for (int i = e.getLastRow() + 1;
                         i < getResourcesTableModel().getRowCount() + count;
                         i++) {
                        try {
                            ResourceState state = findResourceState(i - count);
                            if (state == null) {
                                Object resourceID = getResourceId(i - count);
                                Iterator it = unattachedResources.iterator();
                                while (it.hasNext()) {
                                    resource = (IlvTableResource)it.next();
                                    if (resource.getID().equals(resourceID))
                                        break;
                                }
                            } else
                                resource = (IlvTableResource)state.resource;
                        }
                        catch (IlvConvertException ex) {
                            Logger.getLogger("ilog.views.gantt.model.data").warning(updateResourceError);
                        }
                        catch (IlvTableModelMappingException ex) {
                            Logger.getLogger("ilog.views.gantt.model.data").warning(updateResourceError);
                        }
                        resource.setRowIndex(i - count);
                    }
                    break;
                }
                case TableModelEvent.UPDATE:
                    List updatedProperties =
                        resourceMapper.
                            getPropertyName(e.getColumn());
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        updateResourceRow(i, updatedProperties);
                    }
                    break;
                case TableModelEvent.INSERT:
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        addResourceFromRow(i);
                    }
                    attachPendingResources();
                    attachPendingReservations();
                    break;
                case 2:
                    // drop the objects of these rows
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        removeResourceRow(i, false);
                    }
                    for (int i = e.getLastRow() + 1;
                         i < getResourcesTableModel().getRowCount();
                         i++)
                        refreshResourceRow(i);
                    break;
                default:
                    break;
                }
            }
            // constraint related table update
            else if (e.getSource() == getConstraintsTableModel()
                     && constraintsLoaded) {
                int eventType = e.getType();
                switch (eventType) {
                case TableModelEvent.DELETE: {
                    // rows were deleted: shift the row indexes that follow
                    int count = e.getLastRow() - e.getFirstRow() + 1;
                    for (int i = e.getLastRow() + 1;
                         i < getConstraintsTableModel().getRowCount() + count;
                         i++) {
                        IlvTableConstraint constraint = findConstraint(i);
                        boolean pending = false;
                        if (constraint == null) {
                            pending = true;
                            Iterator it = unattachedConstraints.iterator();
                            while (it.hasNext()) {
                                constraint = (IlvTableConstraint)it.next();
                                if (constraint.getRowIndex() == i)
                                    break;
                            }
                        }
                        constraint.setRowIndex(i - count);
                        if (!pending) {
                            constraintsById.put(new Integer(i - count),
                                                constraintsById.remove(new Integer(i)));
                        }
                    }
                    break;
                }
                case TableModelEvent.UPDATE:
                    List updatedProperties =
                        constraintMapper.
                            getPropertyName(e.getColumn());
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        updateConstraintRow(i, updatedProperties);
                    }
                    break;
                case TableModelEvent.INSERT:
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        addConstraintFromRow(i);
                    }
                    break;
                case 2:
                    // drop the objects of these rows
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        removeConstraintRow(i);
                    }
                    for (int i = e.getLastRow() + 1;
                         i < getConstraintsTableModel().getRowCount();
                         i++)
                        refreshConstraintRow(i);
                    break;
                default:
                    break;
                }
            }
            // reservation related table update
            else if (e.getSource() == getReservationsTableModel()
                     && reservationsLoaded) {
                int eventType = e.getType();
                switch (eventType) {
                case TableModelEvent.DELETE: {
                    // rows were deleted: shift the row indexes that follow
                    int count = e.getLastRow() - e.getFirstRow() + 1;
                    for (int i = e.getLastRow() + 1;
                         i < getReservationsTableModel().getRowCount() + count;
                         i++) {
                        IlvTableReservation reservation = findReservation(i);
                        boolean pending = false;
                        if (reservation == null) {
                            pending = true;
                            Iterator it = unattachedReservations.iterator();
                            while (it.hasNext()) {
                                reservation = (IlvTableReservation)it.next();
                                if (reservation.getRowIndex() == i)
                                    break;
                            }
                        }
                        reservation.setRowIndex(i - count);
                        if (!pending) {
                            reservationsById.put(new Integer(i - count),
                                                 reservationsById.remove(new Integer(i)));
                        }
                    }
                    break;
                }
                case TableModelEvent.UPDATE:
                    List updatedProperties =
                        reservationMapper.
                            getPropertyName(e.getColumn());
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        updateReservationRow(i, updatedProperties);
                    }
                    break;
                case TableModelEvent.INSERT:
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        addReservationFromRow(i);
                    }
                    break;
                case 2:
                    // drop the objects of these rows
                    for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                        removeReservationRow(i);
                    }
                    for (int i = e.getLastRow() + 1;
                         i < getReservationsTableModel().getRowCount();
                         i++)
                        refreshReservationRow(i);
                    break;
                default:
                    break;
                }
            }
        }
        // structural events to handle
        // = delete all and re-init
        else if (e.getType() == 3) {
            if (e.getSource() == getActivitiesTableModel())
                resetActivities(noOpRunnable);
            else if (e.getSource() == getResourcesTableModel())
                resetResources(noOpRunnable);
            else if (e.getSource() == getReservationsTableModel())
                resetReservations(noOpRunnable, true, 0);
            else if (e.getSource() == getConstraintsTableModel())
                resetConstraints(noOpRunnable, true);
        }
        // all modifications to handle
        // revalidate the mapping
        else {
            // Any other whole-table event reloads the tables that are not yet loaded; a mapping
            // failure is rethrown unchecked because a listener cannot throw a checked exception.
            try {
                initializeMapping();
            }
            catch (IlvTableModelMappingException ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
        } finally {
            initializing = false;
        }
    }

    //
    // methods for easily creating mappers
    //

    /**
     * This method creates an activity properties mapper on the basis of the
     * specified activities table model. The parameters represent the columns of
     * the table model which will be used to for each valid property.
     * 
     * @param tmodel
     *            the activities table model
     * @param idColumn
     *            the column index for the "id" property
     * @param nameColumn
     *            the column index for the "name" property
     * @param startTimeColumn
     *            the column index for the "start time" property
     * @param endTimeColumn
     *            the column index for the "end time" property
     * @param parentIDColumn
     *            the column index for the "parentID" property
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createActivityMapper(TableModel tmodel,
                                                           int idColumn,
                                                           int nameColumn,
                                                           int startTimeColumn,
                                                           int endTimeColumn,
                                                           int parentIDColumn)
    {
        return new IlvBasicTableModelMapper(tmodel, activityPropertyNames,
                                                      new int[] { idColumn,
                                                                  nameColumn,
                                                                  startTimeColumn,
                                                                  endTimeColumn,
                                                                  parentIDColumn },
                                                      activityPropertyTypes);
    }

    /**
     * This method creates a resource properties mapper on the basis of the
     * specified resources table model. The parameters represent the columns of
     * the table model which will be used to for each valid property.
     * 
     * @param tmodel
     *            the resources table model
     * @param idColumn
     *            the column index for the "id" property
     * @param nameColumn
     *            the column index for the "name" property
     * @param quantityColumn
     *            the column index for the "quantity" property
     * @param parentIDColumn
     *            the column index for the "parentID" property
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createResourceMapper(TableModel tmodel,
                                                           int idColumn,
                                                           int nameColumn,
                                                           int quantityColumn,
                                                           int parentIDColumn)
    {
        return new IlvBasicTableModelMapper(tmodel, resourcePropertyNames,
                                                      new int[] { idColumn,
                                                                  nameColumn,
                                                                  quantityColumn,
                                                                  parentIDColumn },
                                                      resourcePropertyTypes);
    }

    /**
     * This method creates a constraint properties mapper on the basis of the
     * specified constraints table model. The parameters represent the columns
     * of the table model which will be used to for each valid property, plus a
     * list of all the possible values for the property "constraint type".
     * 
     * @param tmodel
     *            the constraints table model
     * @param fromActivityID
     *            the column index for the "fromActivityID" property
     * @param toActivityID
     *            the column index for the "toActivityID" property
     * @param constraintType
     *            the column index for the "constraintType" property
     * @param constraintTypeValues
     *            a list of values for the property "constraintType"; the values
     *            which can be used as explained in
     *            {@link IlvConstraintType} are in the order
     *            <code>IlvConstraintType.START_START</code>,
     *            <code>IlvConstraintType.START_END</code>,
     *            <code>IlvConstraintType.END_START</code>,
     *            <code>IlvConstraintType.END_END</code>
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createConstraintMapper(TableModel tmodel,
                                                             int fromActivityID,
                                                             int toActivityID,
                                                             int constraintType,
                                                             Object[] constraintTypeValues)
    {
        IlvTableModelMapper tmapper = new IlvTableModelMapper(tmodel);

        tmapper.addPropertyDescriptor(constraintPropertyNames[0],
                                      new IlvBasicTableModelPropertyDescriptor(fromActivityID),
                                      constraintPropertyTypes[0]);
        tmapper.addPropertyDescriptor(constraintPropertyNames[1],
                                      new IlvBasicTableModelPropertyDescriptor(toActivityID),
                                      constraintPropertyTypes[1]);
        tmapper.addPropertyDescriptor(constraintPropertyNames[2],
                                      new IlvEnumerationTableModelPropertyDescriptor(constraintType,
                                                                                     constraintTypes,
                                                                                     constraintTypeValues),
                                      constraintPropertyTypes[2]);

        return tmapper;
    }

    /**
     * This method creates a reservation properties mapper on the basis of the
     * specified reservations table model. The parameters represent the columns
     * of the table model which will be used to for each valid property.
     * 
     * @param tmodel
     *            the reservations table model
     * @param activityID
     *            the column index for the "activityID" property
     * @param resourceID
     *            the column index for the "resourceID" property
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createReservationMapper(TableModel tmodel,
                                                              int activityID,
                                                              int resourceID)
    {
        return new IlvBasicTableModelMapper(tmodel, reservationPropertyNames,
                                                      new int[] { activityID,
                                                                  resourceID },
                                                      reservationPropertyTypes);
    }

    /**
     * This method creates an activity properties mapper on the basis of the
     * specified activities table model. The parameters are the names of each
     * valid property defined in the corresponding column names of the table
     * model.
     * 
     * @param tmodel
     *            the activities table model
     * @param id
     *            the name of the "id" property
     * @param name
     *            the name of the "name" property
     * @param startTime
     *            the name of the "start time" property
     * @param endTime
     *            the name of the "end time" property
     * @param parentID
     *            the name of the "parentID" property
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createActivityMapper(TableModel tmodel,
                                                           String id,
                                                           String name,
                                                           String startTime,
                                                           String endTime,
                                                           String parentID)
    {
        return new IlvBasicTableModelMapper(tmodel, activityPropertyNames,
                                                      new String[] { id, name,
                                                                     startTime,
                                                                     endTime,
                                                                     parentID },
                                                      activityPropertyTypes);
    }

    /**
     * This method creates a resource properties mapper on the basis of the
     * specified resources table model. The parameters are the names of each
     * valid property defined in the corresponding column names of the table
     * model.
     * 
     * @param tmodel
     *            the resources table model
     * @param id
     *            the name of the "id" property
     * @param name
     *            the name of the "name" property
     * @param quantity
     *            the name of the "quantity" property
     * @param parentID
     *            the name of the "parentID" property
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createResourceMapper(TableModel tmodel,
                                                           String id,
                                                           String name,
                                                           String quantity,
                                                           String parentID)
    {
        return new IlvBasicTableModelMapper(tmodel, resourcePropertyNames,
                                                      new String[] { id, name,
                                                                     quantity,
                                                                     parentID },
                                                      resourcePropertyTypes);
    }

    /**
     * This method creates a constraint properties mapper on the basis of the
     * specified constraints table model. The parameters represent the columns
     * of the table model which will be used to for each valid property, plus a
     * list of all the possible values for the property "constraint type".
     * 
     * @param tmodel
     *            the constraints table model
     * @param fromActivityID
     *            the name of the "fromActivityID" property
     * @param toActivityID
     *            the name of the "toActivityID" property
     * @param constraintType
     *            the name of the "constraintType" property
     * @param constraintTypeValues
     *            a list of values for the property "constraintType"; the values
     *            which can be used as explained in
     *            {@link IlvConstraintType} are in the order
     *            <code>IlvConstraintType.START_START</code>,
     *            <code>IlvConstraintType.START_END</code>,
     *            <code>IlvConstraintType.END_START</code>,
     *            <code>IlvConstraintType.END_END</code>
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createConstraintMapper(TableModel tmodel,
                                                             String fromActivityID,
                                                             String toActivityID,
                                                             String constraintType,
                                                             Object[] constraintTypeValues)
    {
        IlvTableModelMapper tmapper = new IlvTableModelMapper(tmodel);
        tmapper.addPropertyDescriptor(constraintPropertyNames[0],
                                      new IlvBasicTableModelPropertyDescriptor(fromActivityID),
                                      constraintPropertyTypes[0]);
        tmapper.addPropertyDescriptor(constraintPropertyNames[1],
                                      new IlvBasicTableModelPropertyDescriptor(toActivityID),
                                      constraintPropertyTypes[1]);
        tmapper.addPropertyDescriptor(constraintPropertyNames[2],
                                      new IlvEnumerationTableModelPropertyDescriptor(constraintType,
                                                                                     constraintTypes,
                                                                                     constraintTypeValues),
                                      constraintPropertyTypes[2]);
        return tmapper;
    }

    /**
     * This method creates a reservation properties mapper on the basis of the
     * specified reservations table model. The parameters are the names of each
     * valid property defined in the corresponding column names of the table
     * model.
     * 
     * @param tmodel
     *            the reservations table model
     * @param activityID
     *            the name of the "activityID" property
     * @param resourceID
     *            the name of the "resourceID" property
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createReservationMapper(TableModel tmodel,
                                                              String activityID,
                                                              String resourceID)
    {
        return new IlvBasicTableModelMapper(tmodel, reservationPropertyNames,
                                                      new String[] {
                                                          activityID,
                                                          resourceID },
                                                      reservationPropertyTypes);
    }

    /**
     * This method creates an activity properties mapper on the basis of the
     * specified activities table model. The parameters are a map of a String or
     * int to the name of a valid property defined in the corresponding column
     * names/int of the table model.
     * 
     * @param tmodel
     *            the activities table model
     * @param map
     *            the parameters
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createActivityMapper(TableModel tmodel,
                                                           Map map)
    {
        IlvTableModelMapper tmapper = new IlvTableModelMapper(tmodel);
        if (map != null) {
            for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry)i.next();
                // A String value names a column; any other value must be an Integer column index.
                // The key must be one of the property names, or the type is null.
                if (entry.getValue() instanceof String) {
                    tmapper.addPropertyDescriptor((String)entry.getKey(),
                                                  new IlvBasicTableModelPropertyDescriptor((String)entry.
                                                                                               getValue()),
                                                  findPropertyType(entry.
                                                                       getKey(),
                                                                   activityPropertyNames,
                                                                   activityPropertyTypes));
                } else {
                    tmapper.addPropertyDescriptor((String)entry.getKey(),
                                                  new IlvBasicTableModelPropertyDescriptor(((Integer)entry.
                                                                                                getValue()).
                                                      intValue()),
                                                  findPropertyType(entry.
                                                                       getKey(),
                                                                   activityPropertyNames,
                                                                   activityPropertyTypes));
                }
            }
        }
        return tmapper;
    }

    /**
     * This method creates a resource properties mapper on the basis of the
     * specified resources table model. The parameters are a map of a String or
     * int to the name of a valid property defined in the corresponding column
     * names/int of the table model.
     * 
     * @param tmodel
     *            the resources table model
     * @param map
     *            the parameters
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createResourceMapper(TableModel tmodel,
                                                           Map map)
    {
        IlvTableModelMapper tmapper = new IlvTableModelMapper(tmodel);
        if (map != null) {
            for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry)i.next();
                if (entry.getValue() instanceof String) {
                    tmapper.addPropertyDescriptor((String)entry.getKey(),
                                                  new IlvBasicTableModelPropertyDescriptor((String)entry.
                                                                                               getValue()),
                                                  findPropertyType(entry.
                                                                       getKey(),
                                                                   resourcePropertyNames,
                                                                   resourcePropertyTypes));
                } else {
                    tmapper.addPropertyDescriptor((String)entry.getKey(),
                                                  new IlvBasicTableModelPropertyDescriptor(((Integer)entry.
                                                                                                getValue()).
                                                      intValue()),
                                                  findPropertyType(entry.
                                                                       getKey(),
                                                                   resourcePropertyNames,
                                                                   resourcePropertyTypes));
                }
            }
        }
        return tmapper;
    }

    /**
     * This method creates a constraint properties mapper on the basis of the
     * specified constraints table model. The parameters are a map of a String
     * or int to the name of a valid property defined in the corresponding
     * column names/int of the table model, plus a list of all the possible
     * values for the property "constraint type".
     * 
     * @param tmodel
     *            the constraints table model
     * @param map
     *            the parameters
     * @param constraintTypeValues
     *            a list of values for the property "constraintType"; the values
     *            which can be used as explained in
     *            {@link IlvConstraintType} are in the order
     *            <code>IlvConstraintType.START_START</code>,
     *            <code>IlvConstraintType.START_END</code>,
     *            <code>IlvConstraintType.END_START</code>,
     *            <code>IlvConstraintType.END_END</code>
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createConstraintMapper(TableModel tmodel,
                                                             Map map,
                                                             Object[] constraintTypeValues)
    {
        IlvTableModelMapper tmapper = new IlvTableModelMapper(tmodel);
        if (map != null) {
            for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry)i.next();
                // The constraintType property is mapped through the enumeration of the four
                // constraint types, in the fixed order of constraintTypes.
                if (entry.getKey().equals(constraintPropertyNames[2])) {
                    if (entry.getValue() instanceof String) {
                        tmapper.addPropertyDescriptor((String)entry.getKey(),
                                                      new IlvEnumerationTableModelPropertyDescriptor((String)entry.
                                                                                                         getValue(),
                                                                                                     constraintTypes,
                                                                                                     constraintTypeValues),
                                                      constraintPropertyTypes[2]);
                    } else {
                        tmapper.addPropertyDescriptor((String)entry.getKey(),
                                                      new IlvEnumerationTableModelPropertyDescriptor(((Integer)entry.
                                                                                                          getValue()).
                                                                                                         intValue(),
                                                                                                     constraintTypes,
                                                                                                     constraintTypeValues),
                                                      constraintPropertyTypes[2]);
                    }
                } else {
                    if (entry.getValue() instanceof String) {
                        tmapper.addPropertyDescriptor((String)entry.getKey(),
                                                      new IlvBasicTableModelPropertyDescriptor((String)entry.
                                                                                                   getValue()),
                                                      findPropertyType(entry.
                                                                           getKey(),
                                                                       constraintPropertyNames,
                                                                       constraintPropertyTypes));
                    } else {
                        tmapper.addPropertyDescriptor((String)entry.getKey(),
                                                      new IlvBasicTableModelPropertyDescriptor(((Integer)entry.
                                                                                                    getValue()).
                                                          intValue()),
                                                      findPropertyType(entry.
                                                                           getKey(),
                                                                       constraintPropertyNames,
                                                                       constraintPropertyTypes));
                    }
                }
            }
        }
        return tmapper;
    }

    /**
     * This method creates a reservation properties mapper on the basis of the
     * specified reservations table model. The parameters are a map of a String
     * or int to the name of a valid property defined in the corresponding
     * column names/int of the table model.
     * 
     * @param tmodel
     *            the reservations table model
     * @param map
     *            the parameters
     * @return the newly created mapper
     */
    public static IlvTableModelMapper createReservationMapper(TableModel tmodel,
                                                              Map map)
    {
        IlvTableModelMapper tmapper = new IlvTableModelMapper(tmodel);
        if (map != null) {
            for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry)i.next();
                if (entry.getValue() instanceof String) {
                    tmapper.addPropertyDescriptor((String)entry.getKey(),
                                                  new IlvBasicTableModelPropertyDescriptor((String)entry.
                                                                                               getValue()),
                                                  findPropertyType(entry.
                                                                       getKey(),
                                                                   reservationPropertyNames,
                                                                   reservationPropertyTypes));
                } else {
                    tmapper.addPropertyDescriptor((String)entry.getKey(),
                                                  new IlvBasicTableModelPropertyDescriptor(((Integer)entry.
                                                                                                getValue()).
                                                      intValue()),
                                                  findPropertyType(entry.
                                                                       getKey(),
                                                                   reservationPropertyNames,
                                                                   reservationPropertyTypes));
                }
            }
        }
        return tmapper;
    }

    private static Class findPropertyType(Object propertyName,
                                          String[] propertyNames,
                                          Class[] types)
    {
        for (int i = 0; i < propertyNames.length; i++) {
            if (propertyName.equals(propertyNames[i])) {
                return types[i];
            }
        }
        return null;
    }
    
    private static void checkTableModel(TableModel model)
    {
        if(!(model instanceof IlvTableModel)) {
            throw new IllegalArgumentException("Wrong model type, IlvTableModel required");  
        } 
    }
    
    private static void checkActivityImpl(IlvActivity activity)
    {
        if(!(activity instanceof IlvTableActivity)
            && !(activity instanceof IlvNullActivity)) {
            throw new IllegalArgumentException("Wrong IlvActivity implementation for the IlvTableGanttModel");
        }
    }
    
    private static void checkResourceImpl(IlvResource r)
    {
        if(!(r instanceof IlvTableResource)
            && !(r instanceof IlvNullResource)) {
            throw new IllegalArgumentException("Wrong IlvResource implementation for the IlvTableGanttModel");
        }
    }
    
    private static void checkConstraintImpl(IlvConstraint c)
    {
        if(!(c instanceof IlvTableConstraint)) {
            throw new IllegalArgumentException("Wrong IlvConstraint implementation for the IlvTableGanttModel");
        }
    }
    
    private static void checkReservationImpl(IlvReservation r)
    {
        if(!(r instanceof IlvTableReservation)) {
            throw new IllegalArgumentException("Wrong IlvReservation implementation for the IlvTableGanttModel");
        }
    }

    //
    // private helper methods
    //

    private static void validateActivityMapper(IlvTableModelMapper tmapper)
        throws IlvTableModelMappingException
    {
        // Because && binds tighter than ||, this fails when parentID, name or id is missing, or
        // when no time mapping is found: duration with start, start with end, timeInterval or
        // timeProperties.
        if (!tmapper.isPropertySupported("parentID")
            || !tmapper.isPropertySupported("name")
            || !tmapper.isPropertySupported("id")
            || !(tmapper.isPropertySupported("duration")
                 && tmapper.isPropertySupported("startTime"))
            && !(tmapper.isPropertySupported("startTime")
                 && tmapper.isPropertySupported("endTime"))
            && !tmapper.isPropertySupported("timeInterval")
            && !tmapper.isPropertySupported("timeProperties"))
            throw new IlvTableModelMappingException("IlvTableModelAdapter for activities is not correctly configured");
        if (!tmapper.check()) {
            throw new IlvTableModelMappingException("IlvTableModelAdapter for activities is not correctly configured");
        }
    }

    private static void validateResourceMapper(IlvTableModelMapper tmapper)
        throws IlvTableModelMappingException
    {
        if (!tmapper.isPropertySupported("parentID")
            || !tmapper.isPropertySupported("name")
            || !tmapper.isPropertySupported("id")
            || !(tmapper.isPropertySupported("quantity")))
            throw new IlvTableModelMappingException("IlvTableModelAdapter for resources is not correctly configured");
        if (!tmapper.check()) {
            throw new IlvTableModelMappingException("IlvTableModelAdapter for resources is not correctly configured");
        }
    }

    private static void validateConstraintMapper(IlvTableModelMapper tmapper)
        throws IlvTableModelMappingException
    {
        if (!tmapper.isPropertySupported("fromActivityID")
            || !tmapper.isPropertySupported("toActivityID")
            || !tmapper.isPropertySupported("constraintType"))
            throw new IlvTableModelMappingException("IlvTableModelAdapter for constraints is not correctly configured");
        if (!tmapper.check()) {
            throw new IlvTableModelMappingException("IlvTableModelAdapter for constraints is not correctly configured");
        }
    }

    private static void validateReservationMapper(IlvTableModelMapper tmapper)
        throws IlvTableModelMappingException
    {
        if (!tmapper.isPropertySupported("activityID")
            || !tmapper.isPropertySupported("resourceID"))
            throw new IlvTableModelMappingException("IlvTableModelAdapter for reservations is not correctly configured");
        if (!tmapper.check()) {
            throw new IlvTableModelMappingException("IlvTableModelAdapter for reservations is not correctly configured");
        }
    }

    //
    // end private helper methods
    //

    //
    // resource state
    //

    static class ResourceState
        implements
            Serializable
    {
        IlvAbstractResource parentResource;
        IlvAbstractResource resource;
        ArrayList children; // <Resource>
        /**
         * Holds one resource, its parent (null for the root) and its ordered children; children is
         * null while the list is empty.
         */
        public ResourceState()
        {
        }

        public final int getChildCount()
        {
            if (children == null) {
                return 0;
            }
            return children.size();
        }

        public final void addChild(IlvResource child, int index)
        {
            if (children == null) {
                children = new ArrayList();
            }
            children.add(index, child);
        }

        public final IlvResource removeChild(int index)
        {
            if (children == null) {
                throw new IndexOutOfBoundsException("Index: " + index
                                                    + ", " + "Size: 0");
            }
            IlvResource removed = (IlvResource)children.
                remove(index);
            // An empty list is replaced by null to save memory for the many leaf nodes; every
            // accessor handles null.
            if (children.isEmpty()) {
                children = null;
            }
            return removed;
        }

        public final IlvResource getChild(int index)
        {
            if (children == null) {
                throw new IndexOutOfBoundsException("Index: " + index
                                                    + ", " + "Size: 0");
            }
            return (IlvResource)children.get(index);
        }

        public final int getChildIndex(IlvResource resource)
        {
            if (children == null) {
                return -1;
            } else {
                return children.indexOf(resource);
            }
        }
    }

    //
    // activity state
    //

    static class ActivityState
        implements
            Serializable
    {
        IlvAbstractActivity parentActivity;
        IlvAbstractActivity activity;
        ArrayList children; // <Activity>

        /**
         * Holds one activity, its parent (null for the root) and its ordered children; children is
         * null while the list is empty.
         */
        public ActivityState()
        {
        }

        public final int getChildCount()
        {
            if (children == null) {
                return 0;
            }
            return children.size();
        }

        public final void addChild(IlvActivity child, int index)
        {
            if (children == null) {
                children = new ArrayList();
            }
            children.add(index, child);
        }

        public final IlvActivity removeChild(int index)
        {
            if (children == null) {
                throw new IndexOutOfBoundsException("Index: " + index
                                                    + ", " + "Size: 0");
            }
            IlvActivity removed = (IlvActivity)children.
                remove(index);
            if (children.isEmpty()) {
                children = null;
            }
            return removed;
        }

        public final IlvActivity getChild(int index)
        {
            if (children == null) {
                throw new IndexOutOfBoundsException("Index: " + index
                                                    + ", " + "Size: 0");
            }
            return (IlvActivity)children.get(index);
        }

        public final int getChildIndex(IlvActivity activity)
        {
            if (children == null) {
                return -1;
            } else {
                return children.indexOf(activity);
            }
        }
    }
    
    // factories installed on a hierarchy chart by configureHierarchyChart
    private class ActivityFactory implements IlvActivityFactory
    {
        private boolean omitId;
        
        public ActivityFactory(boolean omitId) {
            this.omitId = omitId;
        }

        public IlvActivity createActivity(IlvTimeInterval intrvl)
        {
            // The counter is increased even when the id is omitted, so ids keep following the
            // highest numeric id in the table.
            return new IlvTableActivity(idToString(++activityCounter, omitId),
                                        resourceBundle.
                                            getString("IlvActivityFactory.NewActivity.name"),
                                        intrvl);
        }
    }

    private class ResourceFactory implements IlvResourceFactory
    {
        private boolean omitId;
        
        public ResourceFactory(boolean omitId) {
            this.omitId = omitId;
        }

        public IlvResource createResource()
        {
            return new IlvTableResource(idToString(++resourceCounter, omitId),
                                        resourceBundle.
                                            getString("IlvResourceFactory.NewResource.name"));
        }
    }

    private static class ConstraintFactory
        implements
            IlvConstraintFactory
    {
        public IlvConstraint createConstraint(IlvActivity sActivity,
                                               IlvActivity dActivity,
                                               IlvConstraintType constraintType)
        {
            return new IlvTableConstraint(sActivity, dActivity
                                                   ,
                                          constraintType);
        }
    }

    private static class ReservationFactory
        implements
            IlvReservationFactory
    {
        public IlvReservation createReservation(IlvResource resource,
                                                 IlvActivity activity)
        {
            return new IlvTableReservation(resource, activity);
        }
    }

}
