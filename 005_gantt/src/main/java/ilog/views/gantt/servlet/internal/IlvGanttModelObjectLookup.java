package ilog.views.gantt.servlet.internal;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.servlet.IlvGanttSelectionSupport.IdentifierFactory;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.collections.IlvBreadthFirstIterator;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class performs the reverse lookup of the objects of a Gantt model.
 * <p>
 * It has support for the IlvActivity, IlvConstraint, IlvReservation and
 * IlvResource objects of a Gantt model, which can be identified by their identifier.
 * <p>
 * An identifier factory is needed to {@link #getObject(String, String) retrieve}
 * the object. If the reverse lookup can't be given by the identifiers of the
 * objects, this class should be extended.
 *
 */
public class IlvGanttModelObjectLookup
{
    private static final String ACTIVITY_TYPE = "activity";
    private static final String RESOURCE_TYPE = "resource";
    private static final String CONSTRAINT_TYPE = "constraint";
    private static final String RESERVATION_TYPE = "reservation";

    /**
     * The model is held weakly so that this lookup does not keep it alive. Once the model has been
     * collected, getModel throws.
     */
    private WeakReference modelReference;
    private IdentifierFactory identifierFactory;
    /**
     * Maps an identifier to a WeakReference to the object, and the map itself has weak keys.
     * Entries whose object has been collected are dropped when they are read.
     */
    private Map objectCache;

    /**
     * Create a new object lookup using the given identifier factory and gantt model
     * @param model The gantt model
     * @param identifierFactory The identifier factory used to correlate the objects with
     * their respective identifiers
     */
    public IlvGanttModelObjectLookup(IlvGanttModel model, IdentifierFactory identifierFactory)
    {
        this.modelReference = new WeakReference(model);
        this.identifierFactory = identifierFactory;
        this.objectCache = new WeakHashMap();
    }

    public IdentifierFactory getIdentifierFactory()
    {
        return identifierFactory;
    }

    public IlvGanttModel getModel()
    {
        IlvGanttModel model = (IlvGanttModel) modelReference.get();
        if (model == null) {
            String errPattern = 
                IlvResourceUtil.getCurrentLocaleString(IlvGanttModelObjectLookup.class,
                                                   "ganttGarbageCollected");
            throw new IllegalStateException(errPattern);
        }
        return model;
    }

    /**
     * This method is a convenience API to check in the cache if an object is available.
     * <p>
     * The cache stores the reverse lookup of the object based on its identifier. If the
     * object is not in the cache, then call {@link #getObject(String, String)} to get
     * the object.
     * @param idStr
     */
    public Object getObjectFromCache(String idStr)
    {
        Object result;
        WeakReference ref;
        ref = (WeakReference) objectCache.get(idStr);
        if (ref == null) {
            result = null;
        } else {
            result = ref.get();
            if (result == null)
                objectCache.remove(idStr);
        }
        return result;
    }

    /**
     * This method is a convenience API to store the object in the cache with its
     * identifier key.
     * <p>
     * The cache stores the reverse lookup of the object based on its identifier. If the
     * object is not in the cache, it will be retrieved by {@link #getObject(String, String)}
     * and will be kept in the cache for smoother retrieval in a next call.
     * <p>
     * <b>This method should be used only in subclasses of this class.</b>
     * @param object The object to be called
     * @param idStr The corresponding object identifier
     */
    public void cacheObjectId(Object object, String idStr)
    {
        // A later call with the same identifier replaces the earlier entry.
        objectCache.put(idStr, new WeakReference(object));
    }

    /**
     * Returns the object matching with the given identifier and type.
     * <p>
     * The type could be "activity", "resource", "reservation"
     * or "constraint".
     * <p>
     * The mapping identifier &lt;-&gt; object is done using the
     * identifier factory specified in this class.
     * @param idStr The object identifier
     * @param type The kind of identifier
     * @return The corresponding object, or null if the given identifier has no
     * corresponding object.
     */
    public Object getObject(String idStr, String type)
    {
        Object result;
        result = getObjectFromCache(idStr);
        if (result != null) {
            // A cached object is reused only if it still reports the same identifier. This guards
            // against the object's identifier having changed since it was cached.
            if (getIdentifierFactory().getIdentifier(result).equals(idStr))
                return result;
        }
        if (ACTIVITY_TYPE.equals(type)) {
            result = DefaultActivityStrategy.getInstance().getObject(idStr,
                                                                     getModel(),
                                                                     getIdentifierFactory());
        } else if (RESOURCE_TYPE.equals(type)) {
            result = DefaultResourceStrategy.getInstance().getObject(idStr,
                                                                     getModel(),
                                                                     getIdentifierFactory());
        } else if (RESERVATION_TYPE.equals(type)) {
            result = DefaultReservationStrategy.getInstance().getObject(idStr,
                                                                     getModel(),
                                                                     getIdentifierFactory());
        } else if (CONSTRAINT_TYPE.equals(type)) {
            result = DefaultConstraintStrategy.getInstance().getObject(idStr,
                                                                       getModel(),
                                                                       getIdentifierFactory());
        } else {
            String errMsg =
                IlvResourceUtil.getCurrentLocaleString(IlvGanttModelObjectLookup.class,
                                                   "incorrectType");
            // An unknown type throws; the cache is not consulted for it.
            throw new IllegalArgumentException(errMsg + type);
        }
        // A null result is cached as well, and it reads back as a miss.
        cacheObjectId(result, idStr);
        return result;
    }

    private static interface Strategy
    {
        public Object getObject(String identifier, IlvGanttModel model,
                                IdentifierFactory factory);
    }

    private static class ResourceBreadthFirstIterator
        extends IlvBreadthFirstIterator
    {
        private IlvGanttModel model;

        /**
         * @param node The starting node
         */
        public ResourceBreadthFirstIterator(IlvResource node, IlvGanttModel model) {
            super(node);
            this.model = model;
        }

        /**
         * @param node
         * @return Iterator
         */
        public Iterator getChildren(Object node) {
            return model.childResourceIterator((IlvResource)node);
        }
    }

    private static class ActivityBreadthFirstIterator
        extends IlvBreadthFirstIterator
    {
        private IlvGanttModel model;

        /**
         * @param node The starting node
         */
        public ActivityBreadthFirstIterator(IlvActivity node,
                                            IlvGanttModel model) {
            super(node);
            this.model = model;
        }

        /**
         * @param node
         * @return Iterator
         */
        public Iterator getChildren(Object node) {
            return model.childActivityIterator((IlvActivity)node);
        }
    }

    private static class DefaultResourceStrategy implements Strategy
    {
        private static Strategy instance;

        /**
         * These singletons are created lazily without any locking. They hold no state, so creating
         * a second instance is harmless.
         */
        public static Strategy getInstance()
        {
            if (instance == null)
                instance = new DefaultResourceStrategy();
            return instance;
        }

        public Object getObject(String identifier, IlvGanttModel model,
                                IdentifierFactory factory)
        {
            // The fast path descends by identifier prefix. If that finds nothing, the whole tree
            // is scanned breadth first.
            Object o;
            o = HierarchicalIdResourceStrategy.getInstance().getObject(identifier,
                                                                       model,
                                                                       factory);
            if (o != null)
                return o;
            return BreadthFirstResourceStrategy.getInstance().getObject(identifier,
                                                                        model,
                                                                        factory);
        }
    }

    private static class BreadthFirstResourceStrategy implements Strategy
    {
        private static Strategy instance;

        public static Strategy getInstance()
        {
            if (instance == null)
                instance = new BreadthFirstResourceStrategy();
            return instance;
        }

        public Object getObject(String identifier, IlvGanttModel model,
                                IdentifierFactory factory)
        {
            Iterator iter = new ResourceBreadthFirstIterator(model.getRootResource(),
                                                             model);
            IlvResource res;
            while (iter.hasNext()) {
                res = (IlvResource) iter.next();
                if (identifier.equals(factory.getIdentifier(res)))
                    return res;
            }
            return null;
        }
    }

    private static class HierarchicalIdResourceStrategy
        extends AbstractHierarchycalIdStrategy
    {
        private static Strategy instance;

        private HierarchicalIdResourceStrategy()
        {
        }

        public static Strategy getInstance()
        {
            if (instance == null)
                instance = new HierarchicalIdResourceStrategy();
            return instance;
        }

        protected Object getRoot(IlvGanttModel model)
        {
            return model.getRootResource();
        }

        protected Iterator getChildIterator(Object node, IlvGanttModel model)
        {
            return model.childResourceIterator((IlvResource) node);
        }

    }

    private static class DefaultActivityStrategy implements Strategy
    {
        private static Strategy instance;

        public static Strategy getInstance()
        {
            if (instance == null)
                instance = new DefaultActivityStrategy();
            return instance;
        }

        public Object getObject(String identifier, IlvGanttModel model,
                                IdentifierFactory factory)
        {
            Object o;
            o = HierarchicalIdActivityStrategy.getInstance().getObject(identifier,
                                                                       model,
                                                                       factory);
            if (o != null)
                return o;
            return BreadthFirstActivityStrategy.getInstance().getObject(identifier,
                                                                        model,
                                                                        factory);
        }
    }

    private static class BreadthFirstActivityStrategy implements Strategy
    {
        private static Strategy instance;

        public static Strategy getInstance()
        {
            if (instance == null)
                instance = new BreadthFirstActivityStrategy();
            return instance;
        }

        public Object getObject(String identifier, IlvGanttModel model,
                                IdentifierFactory factory)
        {
            Iterator iter = new ActivityBreadthFirstIterator(model.getRootActivity(),
                                                             model);
            IlvActivity act;
            while (iter.hasNext()) {
                act = (IlvActivity) iter.next();
                if (identifier.equals(factory.getIdentifier(act)))
                    return act;
            }
            return null;
        }
    }

    private static class HierarchicalIdActivityStrategy
        extends AbstractHierarchycalIdStrategy
    {
        private static Strategy instance;

        private HierarchicalIdActivityStrategy()
        {
        }

        public static Strategy getInstance()
        {
            if (instance == null)
                instance = new HierarchicalIdActivityStrategy();
            return instance;
        }

        protected Object getRoot(IlvGanttModel model)
        {
            return model.getRootActivity();
        }

        protected Iterator getChildIterator(Object node, IlvGanttModel model)
        {
            return model.childActivityIterator((IlvActivity) node);
        }
    }

    private static abstract class AbstractHierarchycalIdStrategy
        implements Strategy
    {

        protected abstract Object getRoot(IlvGanttModel model);

        protected abstract Iterator getChildIterator(Object node,
                                                     IlvGanttModel model);

        /**
         * Walks down one level at a time, following the child whose identifier is the longest
         * prefix of the wanted one. For example, "1.2.3" goes through "1" and then "1.2". It
         * returns null when no child at a level is a prefix, and the root itself is never
         * compared.
         */
        public Object getObject(String identifier, IlvGanttModel model,
                                IdentifierFactory factory)
        {
            Object father = null;
            int maxLength = 0;
            Iterator iter = getChildIterator(getRoot(model), model);
            String fatherId;
            Object o;

            while (true) {
                if (iter.hasNext()) {
                    o = iter.next();
                    fatherId = factory.getIdentifier(o);
                    if (identifier.equals(fatherId)) {
                        return o;
                    } else if (identifier.startsWith(fatherId)) {
                        // keep the child with the longest matching prefix
                        int length = fatherId.length();
                        if (length > maxLength) {
                            father = o;
                            maxLength = length;
                        }
                    }
                } else {
                    if (father == null)
                        return null;
                    // descend into the best matching child
                    iter = getChildIterator(father, model);
                    // Resetting both values makes each level choose its own best prefix.
                    father = null;
                }
            }
        }
    }

    private static class DefaultReservationStrategy implements Strategy
    {
        private static Strategy instance;

        public static Strategy getInstance()
        {
            if (instance == null)
                instance = new DefaultReservationStrategy();
            return instance;
        }

        public Object getObject(String identifier, IlvGanttModel model,
                                IdentifierFactory factory)
        {
            // A reservation identifier is split by the factory into an activity part and a
            // resource part. The activity is found first, then its reservation for the matching
            // resource.
            String activityId = factory.getActivityId(identifier);
            IlvActivity activity = (IlvActivity)DefaultActivityStrategy.getInstance().getObject(activityId,
                                                                                                model,
                                                                                                factory);
            if (activity == null) {
                return null;
            }
            String resourceId = factory.getResourceId(identifier);
            Iterator iter = model.reservationIterator(activity);
            IlvReservation res;
            while (iter.hasNext()) {
                res = (IlvReservation)iter.next();
                if (resourceId.equals(factory.getIdentifier(res.getResource())))
                    return res;
            }
            return null;
        }
    }

    private static class DefaultConstraintStrategy implements Strategy
    {
        private static Strategy instance;

        public static Strategy getInstance()
        {
            if (instance == null)
                instance = new DefaultConstraintStrategy();
            return instance;
        }

        public Object getObject(String identifier, IlvGanttModel model,
                                IdentifierFactory factory)
        {
            // Only constraints that start at the "from" activity are searched, and they are
            // matched on their "to" activity's identifier.
            String fromId = factory.getFromActivityId(identifier);
            IlvActivity fromActivity = (IlvActivity)DefaultActivityStrategy.getInstance().getObject(fromId,
                                                                                                      model,
                                                                                                      factory);
            if (fromActivity == null) {
                return null;
            }
            String toId = factory.getToActivityId(identifier);
            Iterator iter = model.constraintIteratorFromActivity(fromActivity);
            IlvConstraint constraint;
            while (iter.hasNext()) {
                constraint = (IlvConstraint)iter.next();
                if (toId.equals(factory.getIdentifier(constraint.getToActivity())))
                    return constraint;
            }
            return null;
        }
    }
}
