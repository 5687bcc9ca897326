/*
 * Keeps one model per user and project in a concurrent map of futures. Simultaneous requests share
 * a single load, and later ones reuse the model until a commit, copy, delete, new assignment or
 * removal drops it. A load fills the staging rows first and then reads activities, because
 * reservations, constraints and cost data find their activities by staging id. Data managers are
 * built afresh from the SKDDD dictionary for each phase, each with a context naming its object. A
 * commit saves the modified staging rows with the work records in one transaction.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.max.service.ActivityMaxDataManager;
import com.ibm.tivoli.maximo.skd.max.service.ConstraintMaxDataManager;
import com.ibm.tivoli.maximo.skd.max.service.IProjectManagerCallback;
import com.ibm.tivoli.maximo.skd.max.service.ProjectManager;
import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXResourcePropertyInfo;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDMultiShiftMerger;
import com.ibm.tivoli.maximo.skd.model.SKDWorkTimeInfo;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.Range;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.ISKDAvailability;
import com.ibm.tivoli.maximo.skd.model.ISKDItemAvailability;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.SKDCapacityPlanningGapRequestParams;
import com.ibm.tivoli.maximo.skd.model.SKDDataGroupInfoSet;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;
import ilog.views.gantt.IlvGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivityFactory;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXReservationFactory;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * The scheduler service (SCHEDULER in MAXSERVICE). It builds a project's Gantt model: the data
 * managers named in the SKDDD cache fill the staging tables (SKDACTIVITY, SKDRESOURCE,
 * SKDRESERVATION, SKDCONSTRAINT) from the work tables, then the model is loaded from those rows;
 * it saves model changes to the staging tables and commits them to the work tables through the
 * same managers.
 */
public class SKDAppService extends AppService implements SKDAppServiceRemote {

	/**
	 * Shared by every instance; getServiceLogger hands it out, and performSkdAction gives it to
	 * each action's context.
	 */
	private static final MXLogger SERVICE_LOGGER = MXLoggerFactory.getLogger("maximo.service.SCHEDULER");

	/**
	 * Keyed by user name, a slash and the project id. A Future is stored rather than the model, so
	 * a second request finds the entry putIfAbsent placed and waits on it instead of loading
	 * again.
	 */
	private final Map<String, Future<MXGanttModel>> models = new ConcurrentHashMap<String, Future<MXGanttModel>>();

	/**
	 * Null until getSKDDD first runs; after that it holds the dictionary taken from, or put into,
	 * the server's SKDDD cache entry, reused without another cache lookup.
	 */
	private SKDDD skdDD;

	public SKDAppService() throws RemoteException {
		super();
	}

	public SKDAppService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	/**
	 * Loads the scheduler data dictionary and registers it as the SKDDD cache.
	 */
	public void init() {
		super.init();
		// A failure is logged, not thrown, so the service still starts; skdDD stays null and the
		// next getSKDDD call tries again.
		try {
			getSKDDD();
		} catch (MXException e) {
			SERVICE_LOGGER.error("SKDDD", e);
		}
	}

	// ---------------------------------------------------------------- holders

	/** The activities of a model load, by id, with the object names they come from. */
	public class ActivityData {
		/**
		 * Maps each object name (OBJECTNAME) to the sorted reference object names (REFOBJNAME) its
		 * staged activities carry.
		 */
		private HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		/**
		 * Keyed by the staging ID column. loadReservations and loadConstraints find an activity
		 * through this key, so a row whose activity id is missing here is skipped.
		 */
		private HashMap<String, MXActivity> activityMap = new HashMap<String, MXActivity>();
		private boolean initializationNeeded;

		public HashMap<String, TreeSet<String>> getObjectNames() {
			return objectNames;
		}

		public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
			this.objectNames = objectNames;
		}

		public HashMap<String, MXActivity> getActivityMap() {
			return activityMap;
		}

		public void setActivityMap(HashMap<String, MXActivity> activityMap) {
			this.activityMap = activityMap;
		}

		public boolean isInitializationNeeded() {
			return initializationNeeded;
		}

		public void setInitializationNeeded(boolean initializationNeeded) {
			this.initializationNeeded = initializationNeeded;
		}

		/** The activities of one referenced object, by the object's unique id. */
		public HashMap<Long, MXActivity> getActivities(String refObjName) {
			// Scans every activity, leaving out any without _OBJECTID. When several activities
			// share an object id, as the slices of one work order do, only one remains in the
			// result, chosen by the map's iteration order. refObjName must not be null.
			HashMap<Long, MXActivity> result = new HashMap<Long, MXActivity>();
			for (MXActivity a : activityMap.values()) {
				if (refObjName.equals(a.getProperty("_REFOBJECTNAME")) && a.getProperty("_OBJECTID") != null) {
					result.put((Long) a.getProperty("_OBJECTID"), a);
				}
			}
			return result;
		}
	}

	/** The resources of a model load, by id. */
	public class ResourceData {
		private HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		/**
		 * loadResources adds resources to the model in this map's order, so a parent staged before
		 * its child is in place first. A plain HashMap passed to setResourceMap would lose that
		 * order.
		 */
		private HashMap<String, MXResource> resourceMap = new java.util.LinkedHashMap<String, MXResource>(); // in staging order
		private boolean initializationNeeded;

		public HashMap<String, TreeSet<String>> getObjectNames() {
			return objectNames;
		}

		public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
			this.objectNames = objectNames;
		}

		public HashMap<String, MXResource> getResourceMap() {
			return resourceMap;
		}

		public void setResourceMap(HashMap<String, MXResource> resourceMap) {
			this.resourceMap = resourceMap;
		}

		public boolean isInitializationNeeded() {
			return initializationNeeded;
		}

		public void setInitializationNeeded(boolean initializationNeeded) {
			this.initializationNeeded = initializationNeeded;
		}
	}

	/** The reservations of a model load. */
	public class ReservationData {
		private HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		/**
		 * Held in skdreservationid order, and only for reservations whose activity and resource
		 * were both loaded.
		 */
		private ArrayList<MXReservation> reservationList = new ArrayList<MXReservation>();
		/**
		 * Set by loadReservations as soon as one row is not initialized; loadModel then marks and
		 * saves those reservations.
		 */
		private boolean initializationNeeded;

		public HashMap<String, TreeSet<String>> getObjectNames() {
			return objectNames;
		}

		public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
			this.objectNames = objectNames;
		}

		public ArrayList<MXReservation> getReservationList() {
			return reservationList;
		}

		public void setReservationList(ArrayList<MXReservation> reservationList) {
			this.reservationList = reservationList;
		}

		public boolean isInitializationNeeded() {
			return initializationNeeded;
		}

		public void setInitializationNeeded(boolean initializationNeeded) {
			this.initializationNeeded = initializationNeeded;
		}
	}

	/** Orders object names by their data group's sequence, then by object sequence. */
	public class GroupAndObjectSeqComparator implements Comparator<String> {
		private final HashMap<String, SKDDataGroupInfo> groups;
		private final HashMap<String, SKDObjectInfo> objects;

		public GroupAndObjectSeqComparator(HashMap<String, SKDDataGroupInfo> groups, HashMap<String, SKDObjectInfo> objects) {
			this.groups = groups;
			this.objects = objects;
		}

		/**
		 * Example: A has group sequence 1 and object sequence 5, and B has 1 and 2. The groups
		 * tie, so B sorts first. Only equal names give 0, which keeps every distinct name in a
		 * TreeSet.
		 */
		public int compare(String a, String b) {
			int c = Integer.compare(groupSeq(a), groupSeq(b));
			if (c == 0) {
				c = Integer.compare(objectSeq(a), objectSeq(b));
			}
			return c != 0 ? c : a.compareTo(b);
		}

		/**
		 * A name with no object entry, or whose group is unknown, gets Integer.MAX_VALUE and sorts
		 * after every known one. Integer.compare avoids the overflow that subtracting from
		 * MAX_VALUE would cause.
		 */
		private int groupSeq(String name) {
			SKDObjectInfo o = objects.get(name);
			SKDDataGroupInfo g = o == null ? null : groups.get(o.getDataGroupName());
			return g == null ? Integer.MAX_VALUE : g.getGroupSequence();
		}

		private int objectSeq(String name) {
			SKDObjectInfo o = objects.get(name);
			return o == null ? Integer.MAX_VALUE : o.getObjectSequence();
		}
	}

	// ---------------------------------------------------------------- static helpers

	/** Logs the time a statement took, with the user, the session and the project. */
	public static void logDebugStatementForTime(MXLogger logger, UserInfo userInfo, Connection connection, String projectId, long timeTaken, String sql) {
		// The message is built only when debug logging is on; a null user is logged as null.
		if (logger != null && logger.isDebugEnabled()) {
			logger.debug("user=" + (userInfo == null ? null : userInfo.getLoginUserName()) + " project=" + projectId
					+ " time=" + timeTaken + "ms sql=" + sql);
		}
	}

	/** Logs a scheduler message key with its values. */
	public static void logDebugStatementForInfo(MXLogger logger, String key, Object[] params) {
		// Logs at info level, and only when info is enabled. Key resourceuse with {12, LABOR, 3}
		// gives the line: resourceuse [12, LABOR, 3].
		if (logger != null && logger.isInfoEnabled()) {
			logger.info(key + " " + java.util.Arrays.toString(params));
		}
	}

	/** Whether the server holds the named licence key. */
	public static boolean isLicensePresent(String key) {
		return MXServer.getMXServer().getLicenseKeys().contains(key);
	}

	/**
	 * Called by each resource manager after it fills SKDRESOURCE: records the project's resources of
	 * the type (REFOBJNAME) kept so far in SKDRESOURCEUSE, so that a later manager of the same type
	 * does not delete them as unused by its own records.
	 */
	public static void populateResourceUse(Connection connection, UserInfo userInfo, String projectId, MXLogger logger, String type) throws SQLException {
		// The not exists clause makes the insert add only rows not yet recorded, so calling it
		// again for the same type adds nothing twice; distinct folds repeated staging rows into
		// one. populateProjectData empties the project's SKDRESOURCEUSE before the managers run,
		// so the record starts fresh on each load.
		try (PreparedStatement ps = connection.prepareStatement("insert into skdresourceuse (skdprojectid, objectid, objectname, refobjname) "
				+ "select distinct r.skdprojectid, r.objectid, r.objectname, r.refobjname from skdresource r where r.skdprojectid = ? and r.refobjname = ? "
				+ "and not exists (select 1 from skdresourceuse u where u.skdprojectid = r.skdprojectid and u.objectid = r.objectid "
				+ "and u.objectname = r.objectname and u.refobjname = r.refobjname)")) {
			// projectId must be numeric; any other text throws NumberFormatException before the
			// statement runs.
			ps.setLong(1, Long.parseLong(projectId));
			ps.setString(2, type);
			// The count of inserted rows is logged as the third value.
			logDebugStatementForInfo(logger, "resourceuse", new Object[] { projectId, type, ps.executeUpdate() });
		}
	}

	// ---------------------------------------------------------------- dictionary and managers

	public MXLogger getServiceLogger() {
		return SERVICE_LOGGER;
	}

	public MXLogger getSqlLogger() {
		// Uses the same logger name as AbstractDataManager's SQL logger, so the service's and the
		// managers' statements share one log category.
		return MXLoggerFactory.getLogger("maximo.sql.SKD");
	}

	/**
	 * Synchronized so that two threads of this instance cannot both build the dictionary. The
	 * server cache is checked before building, so instances share one dictionary; only a newly
	 * built one is initialized, reloaded and put into the cache.
	 */
	public synchronized SKDDD getSKDDD() throws MXException {
		if (skdDD == null) {
			MXServer server = MXServer.getMXServer();
			SKDDD dd = (SKDDD) server.getFromMaximoCache("SKDDD");
			if (dd == null) {
				dd = new SKDDD();
				dd.init(server);
				dd.reload();
				server.addToMaximoCache("SKDDD", dd);
			}
			skdDD = dd;
		}
		return skdDD;
	}

	/** A new instance of the manager class the row names; null when the class has no name. */
	public Object getDataManagerInstance(SKDObjectManagerInfo info) throws SchedulerException {
		String className = info.getClassName();
		// A blank or missing class name gives null, which managers() drops because null is not an
		// AbstractDataManager.
		if (className == null || className.trim().length() == 0) {
			return null;
		}
		try {
			// Builds a new instance on every call through the no-argument constructor. A missing
			// class, a missing or inaccessible constructor, or a constructor that throws all
			// become a SchedulerException with key invalidclass naming the class.
			return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new SchedulerException("invalidclass", new Object[] { className }, e);
		}
	}

	public DataManagerContext createDataManagerContext(UserInfo userInfo, MboRemote projectMbo, String objectName) {
		return new DataManagerContext(this, userInfo, projectMbo, objectName);
	}

	public MXActivityFactory getNewMXActivityFactoryInstance() {
		return new MXActivity.Factory();
	}

	public MXReservationFactory getNewMXReservationFactoryInstance() {
		return new MXReservation.Factory();
	}

	/** The data groups of the object for the project: the project's own groups. */
	public TreeSet<SKDDataGroupInfo> getDataGroupInfoSet(UserInfo userInfo, String projectId, String skdObjectName) throws MXException, RemoteException {
		// Groups order by sequence, then by name. Two groups with the same sequence and name
		// compare equal, so the TreeSet keeps only the first one added.
		TreeSet<SKDDataGroupInfo> set = new TreeSet<SKDDataGroupInfo>(new Comparator<SKDDataGroupInfo>() {
			public int compare(SKDDataGroupInfo a, SKDDataGroupInfo b) {
				int c = Integer.compare(a.getGroupSequence(), b.getGroupSequence());
				return c != 0 ? c : a.getGroupName().compareTo(b.getGroupName());
			}
		});
		HashMap<String, SKDDataGroupInfo> groups = getSKDDD().getDataGroupInfoList(skdObjectName);
		// With no groups for the object the set comes back empty, and loadActivities then puts
		// every activity directly under the root.
		if (groups != null) {
			set.addAll(groups.values());
		}
		return set;
	}

	/** Copies an attribute of the record into a property, typed by the attribute's type code. */
	public void populateSKDPropValue(IlvUserPropertyHolder holder, String propertyName, int type, MboRemote mbo, String attributeName)
			throws MXException, RemoteException {
		// Checked before the typed getters, so a null attribute becomes a null property rather
		// than a zero, false or empty value.
		if (mbo.isNull(attributeName)) {
			holder.setProperty(propertyName, null);
			return;
		}
		// The type code picks the getter: the codes grouped here read a Date, an Integer, a Long,
		// a Double or a Boolean, and any code not listed is read as a String.
		switch (type) {
		case 3:
		case 4:
		case 5:
			holder.setProperty(propertyName, mbo.getDate(attributeName));
			break;
		case 6:
		case 7:
			holder.setProperty(propertyName, Integer.valueOf(mbo.getInt(attributeName)));
			break;
		case 19:
			holder.setProperty(propertyName, Long.valueOf(mbo.getLong(attributeName)));
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			holder.setProperty(propertyName, Double.valueOf(mbo.getDouble(attributeName)));
			break;
		case 12:
			holder.setProperty(propertyName, Boolean.valueOf(mbo.getBoolean(attributeName)));
			break;
		default:
			holder.setProperty(propertyName, mbo.getString(attributeName));
		}
	}

	// ---------------------------------------------------------------- tree building

	public void addToUnjoinedNodes(HashMap<String, MXHierarchyNode> unjoinedNodes, String id, String parentId, MXActivity activity) {
		// A second node with the same id replaces the first in the map, so only the later staging
		// row takes part in the tree.
		unjoinedNodes.put(id, new MXHierarchyNode(id, parentId, activity));
	}

	/** Joins every node whose parent is in the map under that parent, leaving only the tops. */
	public void removeUnnecessaryNodes(HashMap<String, MXHierarchyNode> unjoinedNodes) {
		// Joined ids are collected first and removed after the loop, because removing from the map
		// while iterating its values would throw ConcurrentModificationException.
		ArrayList<String> joined = new ArrayList<String>();
		for (MXHierarchyNode node : unjoinedNodes.values()) {
			// A node with no parent id, or whose parent is not among the staged nodes, stays in
			// the map as a top. Siblings are added in the map's iteration order.
			MXHierarchyNode parent = node.getParentId() == null ? null : unjoinedNodes.get(node.getParentId());
			// A node naming itself as parent is not joined to itself and stays a top.
			if (parent != null && parent != node) {
				parent.addChild(node);
				joined.add(node.getId());
			}
		}
		for (String id : joined) {
			unjoinedNodes.remove(id);
		}
	}

	/**
	 * Works depth first: the node's activity is added under its parent before its children are
	 * attached under it, so each child's parent is already in the model.
	 */
	private void attach(MXHierarchyNode node, MXActivity parent, MXGanttModel model) {
		MXActivity activity = (MXActivity) node.getNodeElement().getElement();
		model.addActivity(activity, parent);
		for (int i = 0; i < node.getChildCount(); i++) {
			attach(node.getChild(i), activity, model);
		}
	}

	public void linkChildDummyNode(UserInfo userInfo, MboRemote project, MXGanttModel model, ActivityData activityData) throws MXException, RemoteException {
		// Each call builds fresh managers, and each one gets the model's root; the return value of
		// linkChildDummyNode is not used.
		for (ActivityDataManager m : activityManagers(userInfo, project)) {
			m.linkChildDummyNode((MXActivity) model.getRootActivity(), model, activityData);
		}
	}

	public void loadAdditionalActivities(UserInfo userInfo, MXGanttModel model, MboRemote project, ActivityData activityData) throws MXException, RemoteException {
		// Every activity manager of the dictionary gets the whole model and data, in the order
		// managers() returns them.
		for (ActivityDataManager m : activityManagers(userInfo, project)) {
			m.loadAdditionalActivities(model, activityData);
		}
	}

	public void loadAdditionalReservations(UserInfo userInfo, MXGanttModel model, MboRemote project, ActivityData activityData,
			ResourceData resourceData, ReservationData reservationData) throws MXException, RemoteException {
		// Dictionary entries under SKDRESERVATION whose class is not a ReservationDataManager are
		// skipped.
		for (Object m : managers(userInfo, project, "SKDRESERVATION")) {
			if (m instanceof ReservationDataManager) {
				((ReservationDataManager) m).loadAdditionalReservations(model, activityData, resourceData, reservationData);
			}
		}
	}

	/** Lets the reservation managers initialize the reservations not yet initialized. */
	public ArrayList<MXReservation> initializeReservations(UserInfo userInfo, MboRemote project, ReservationData reservationData) throws MXException, RemoteException {
		ArrayList<MXReservation> modified = new ArrayList<MXReservation>();
		for (MXReservation r : reservationData.getReservationList()) {
			// Boolean.TRUE.equals counts a missing _INITIALIZED as not initialized. The result
			// holds only the reservations changed here, for saveInitializedReservationChanges to
			// write.
			if (!Boolean.TRUE.equals(r.getProperty("_INITIALIZED"))) {
				r.setProperty("_INITIALIZED", Boolean.TRUE);
				modified.add(r);
			}
		}
		return modified;
	}

	/** Marks the staging rows of the given reservations initialized. */
	public void saveInitializedReservationChanges(UserInfo userInfo, MboRemote project, ArrayList<MXReservation> reservations) throws MXException, RemoteException {
		// Runs one query and one save per reservation.
		for (MXReservation r : reservations) {
			MboSetRemote set = MXServer.getMXServer().getMboSet("SKDRESERVATION", userInfo);
			// A reservation row is matched by project, activity id and resource id, the same ids
			// loadReservations used to pair it. The activity and resource values are formatted by
			// their SKDRESERVATION attributes.
			SqlFormat sqf = new SqlFormat("skdprojectid = :1 and skdactivityid = :2 and skdresourceid = :3");
			sqf.setLong(1, project.getUniqueIDValue());
			sqf.setObject(2, "SKDRESERVATION", "SKDACTIVITYID", r.getActivity().getID());
			sqf.setObject(3, "SKDRESERVATION", "SKDRESOURCEID", r.getResource().getID());
			set.setWhere(sqf.format());
			// Only the first matching row is marked; with no match, nothing is written for that
			// reservation.
			MboRemote row = set.getMbo(0);
			if (row != null) {
				// NOACCESSCHECK skips the field's access check, so the flag is set even where the
				// field is read-only for the user.
				row.setValue("INITIALIZED", true, MboConstants.NOACCESSCHECK);
				set.save();
			}
		}
	}

	public void setAuthourizeApplinkAppList(MXActivity activity, UserInfo userInfo, HashMap<String, String> appDescMap, HashMap<String, String> authAppList) {
	}

	public void setProjectPropertiesToActivity(MXActivity activity, MboRemote project) throws MXException, RemoteException {
		// _PROJECTID holds the project's unique id as a Long, the same value the staging rows
		// carry in skdprojectid.
		activity.setProperty("_PROJECTID", Long.valueOf(project.getUniqueIDValue()));
		activity.setProperty("_USEWITH", project.getString("USEWITH"));
	}

	/** Removes the dummy group activities below the root that have no children. */
	public void removeDummyActivitiesIfNoChild(MXGanttModel model, MXActivity root) {
		// Only the root's direct children are examined, and only dummies with no children at all
		// are removed; a dummy whose only children are empty dummies is kept.
		ArrayList<IlvActivity> empty = new ArrayList<IlvActivity>();
		// Removal waits until the scan is done, because removing while indexing could shift the
		// children. With two empty groups at 0 and 1, removing the first would move the second to
		// 0, and the loop, now at 1, would miss it.
		for (int i = 0; i < model.getChildActivityCount(root); i++) {
			IlvActivity a = model.getChildActivity(root, i);
			if (a instanceof MXActivity && ((MXActivity) a).getProperty("_DUMMY") != null && model.getChildActivityCount(a) == 0) {
				empty.add(a);
			}
		}
		for (IlvActivity a : empty) {
			model.removeActivity(a);
		}
	}

	public void removeChildDummyActivitiesIfNoChild(MXGanttModel model) {
		removeDummyActivitiesIfNoChild(model, (MXActivity) model.getRootActivity());
	}

	// ---------------------------------------------------------------- models

	private static String modelKey(UserInfo userInfo, String projectId) {
		// Uses the user name, so all sessions of one user share a model: user USER1 and project 42
		// give USER1/42.
		return userInfo.getUserName() + "/" + projectId;
	}

	public Future<MXGanttModel> getFutureModel(UserInfo userInfo, String projectId) throws MXException, RemoteException {
		return getFutureModel(userInfo, projectId, null);
	}

	/**
	 * The model of the project for the user; it is built on the first request and kept until it is
	 * removed.
	 */
	public Future<MXGanttModel> getFutureModel(final UserInfo userInfo, final String projectId, Object appCache) throws MXException, RemoteException {
		// Only the caller whose putIfAbsent finds no entry runs the load, on its own thread, so
		// that call returns once the model is built. A caller that finds the entry gets the same
		// future and waits on its get.
		String key = modelKey(userInfo, projectId);
		Future<MXGanttModel> f = models.get(key);
		if (f == null) {
			FutureTask<MXGanttModel> task = new FutureTask<MXGanttModel>(() -> loadModel(userInfo, projectId));
			f = models.putIfAbsent(key, task);
			if (f == null) {
				task.run();
				f = task;
				try {
					// The task has already run, so get returns at once; it only tells whether the
					// load failed. The failed future is still returned, and its get rethrows the
					// failure wrapped in ExecutionException.
					task.get();
				} catch (Exception e) {
					// remove(key, task) takes out the entry only while it still holds this task,
					// so a newer entry for the key is left alone.
					models.remove(key, task); // a failed load is built again on the next request
				}
			}
		}
		return f;
	}

	public void removeFutureModel(UserInfo userInfo, String projectId) {
		// If either argument is null, nothing is removed. A caller already holding the future
		// keeps its model; only the next request builds again.
		if (userInfo != null && projectId != null) {
			models.remove(modelKey(userInfo, projectId));
		}
	}

	public IMXGanttModel getModel(UserInfo userInfo, String projectId) throws MXException, RemoteException {
		// Interruption, a failed load or any other error becomes a SchedulerException with key
		// failedtogetmodel. The failed load was already taken out of the map, so the next call
		// loads again.
		try {
			return getFutureModel(userInfo, projectId).get();
		} catch (Exception e) {
			throw new SchedulerException("failedtogetmodel", new Object[] { projectId }, e);
		}
	}

	/** The per-session bean that keeps a user's unsaved model changes. */
	public SKDAppServiceBean getSKDAppServiceBean(UserInfo userInfo) throws MXException, RemoteException {
		// Creates a new bean on every call; the service keeps no reference to it.
		SKDAppServiceBean bean = new SKDAppServiceBean();
		bean.setUserInfo(userInfo);
		bean.setSKDAppService(this);
		bean.init();
		return bean;
	}

	/**
	 * The project as a large schedule: its activities and constraints are staged from the work
	 * orders its queries select, then paged out of the staging tables by the schedule's paging
	 * manager (the load runs on the caller's thread; the future is done when it returns).
	 */
	public Future<Schedule> loadScheduleMax(final String projectId, final IProjectManagerCallback callback) throws MXException, RemoteException {
		// Activities and constraints are staged from the same SKDACTIVITY query map, activities
		// first, and only then is the project paged in. An error in any step surfaces from the
		// returned future's get as ExecutionException.
		FutureTask<Schedule> task = new FutureTask<Schedule>(() -> {
			UserInfo userInfo = callback.getUserInfo();
			MboRemote project = getProject(userInfo, projectId);
			HashMap<String, ArrayList<String>> queries = queryMap(userInfo, project, "SKDACTIVITY");
			new ActivityMaxDataManager(getMXServer()).populateDataObjects(project, queries);
			new ConstraintMaxDataManager(getMXServer()).populateDataObjects(project, queries);
			return new ProjectManager().loadProject(projectId, callback);
		});
		task.run();
		return task;
	}

	/** The scheduler's settings: the server properties named skd.*. */
	public Properties getALLSKDViewerProperties() {
		Properties props = new Properties();
		for (Map.Entry<Object, Object> e : MXServer.getMXServer().getConfig().entrySet()) {
			// String.valueOf keeps a non-string key from throwing. A key such as skd.x is copied
			// with its value; mxe.x is not.
			if (String.valueOf(e.getKey()).startsWith("skd.")) {
				props.put(e.getKey(), e.getValue());
			}
		}
		return props;
	}

	/** The activity and resource properties of the scheduler data dictionary, in their order. */
	public GanttConfigInfo getGanttConfigInfo(UserInfo userInfo, MboRemote project) throws MXException, RemoteException {
		GanttConfigInfo info = new GanttConfigInfo();
		Map<String, SKDPropertyInfo> acts = getSKDDD().getPropertyInfoMap("SKDACTIVITY");
		Map<String, SKDPropertyInfo> ress = getSKDDD().getPropertyInfoMap("SKDRESOURCE");
		// A missing property map counts as empty, and properties are added in the order the map's
		// values come.
		for (SKDPropertyInfo p : acts == null ? new ArrayList<SKDPropertyInfo>() : acts.values()) {
			MXActivityPropertyInfo pi = new MXActivityPropertyInfo(p.getPropertyName());
			fillPropertyInfo(pi, p);
			info.addActivityPropertyInfo(pi);
		}
		for (SKDPropertyInfo p : ress == null ? new ArrayList<SKDPropertyInfo>() : ress.values()) {
			MXResourcePropertyInfo pi = new MXResourcePropertyInfo(p.getPropertyName());
			fillPropertyInfo(pi, p);
			info.addResourcePropertyInfo(pi);
		}
		return info;
	}

	private void fillPropertyInfo(MXGanttPropertyInfo pi, SKDPropertyInfo p) {
		pi.setAttrName(p.getAttrName());
		pi.setTitle(p.getTitle());
		pi.setInternal(p.isInternal());
		pi.setShowTable(p.isShowTable());
		pi.setAlwaysVisible(p.isAlwaysVisible());
		pi.setFilterable(p.isFilterable());
		pi.setCanBeSorted(p.isCanBeSorted());
		pi.setCanBeGrouped(p.isCanBeGrouped());
		pi.setWidth(p.getWidth());
		pi.setOrder(p.getOrder());
		pi.setApplink(p.isApplink());
		pi.setApplinkObject(p.getApplinkObject());
		// The data type is set only when the property names both an object and an attribute the
		// Maximo dictionary knows; otherwise it keeps MXGanttPropertyInfo's default.
		if (p.getObjectName() != null && p.getAttrName() != null) {
			MboSetInfo msi = getMXServer().getMaximoDD().getMboSetInfo(p.getObjectName());
			MboValueInfo mvi = msi == null ? null : msi.getMboValueInfo(p.getAttrName());
			if (mvi != null) {
				pi.setDataType(mvi.getTypeAsInt());
			}
		}
	}

	/** Action titles in the user's language: the titles kept are the only ones here. */
	public HashMap<String, HashMap<String, SKDActionInfo>> getActionTitle(UserInfo userInfo, HashMap<String, HashMap<String, SKDActionInfo>> actions, String useWith) {
		// The map passed in is returned as the same object, unchanged.
		return actions;
	}

	/** The project's start and end. */
	public Range<Date> getProjectDates(MboRemote project) throws MXException, RemoteException {
		// Null dates are passed to the range as they are.
		return new DateRange(project.getDate("STARTDATE"), project.getDate("ENDDATE"));
	}

	/** The calendar the project shows: 14 days either side of its dates. */
	public DateRange getCalendarDates(MboRemote project) throws MXException, RemoteException {
		DateRange r = new DateRange(project.getDate("STARTDATE"), project.getDate("ENDDATE"));
		// With either date missing, the range is returned unexpanded, and loadShiftCalendars then
		// uses time zero or a far-future bound for the open end.
		if (r.getStart() != null && r.getEnd() != null) {
			r.expandRange(14);
		}
		return r;
	}

	/** Gives the model the user's locale and time zone for the calendar between the dates. */
	public void updateCalendarInfoInProject(MboRemote project, UserInfo userInfo, MXGanttModel model, Date start, Date end, Object appCache, boolean refresh) throws MXException, RemoteException {
		// A null user falls back to the project record's own user.
		UserInfo ui = userInfo != null ? userInfo : project.getUserInfo();
		model.setUserLocale(ui.getLocale());
		model.setUserTimezone(ui.getTimeZone());
		// loadShiftCalendars sets merged periods only when it finds shifts, so a project with no
		// calendar rows is queried again on each call.
		if (model.getMergedWorkPeriods() == null) // the large schedule's model comes without its shift calendars
			loadShiftCalendars(project, model);
	}

	MboRemote getProject(UserInfo userInfo, String projectId) throws MXException, RemoteException {
		MboSetRemote set = MXServer.getMXServer().getMboSet("SKDPROJECT", userInfo);
		SqlFormat sqf = new SqlFormat("skdprojectid = :1");
		// A non-numeric id throws NumberFormatException; a missing project raises a
		// SchedulerException with key projectnotfound.
		sqf.setLong(1, Long.parseLong(projectId));
		set.setWhere(sqf.format());
		MboRemote project = set.getMbo(0);
		if (project == null) {
			throw new SchedulerException("projectnotfound", new Object[] { projectId });
		}
		return project;
	}

	private List<Object> managers(UserInfo userInfo, MboRemote project, String skdObjectName) throws MXException, RemoteException {
		List<Object> result = new ArrayList<Object>();
		// If the dictionary has no entries for the scheduler object, the list comes back empty.
		ArrayList<SKDObjectInfo> objects = getSKDDD().getObjectInfoListBySKDObjectName(skdObjectName);
		if (objects == null) {
			return result;
		}
		// Managers come in the dictionary's object order, then in each object's manager-row order.
		// Each instance is new and gets a context carrying that object's name, which later decides
		// the rows and activities it is handed.
		for (SKDObjectInfo info : objects) {
			Iterator<SKDObjectManagerInfo> it = info.getObjectManagerInfoIterator();
			while (it.hasNext()) {
				Object m = getDataManagerInstance(it.next());
				// Classes that do not extend AbstractDataManager, and the null returned for a
				// blank class name, are dropped here.
				if (m instanceof AbstractDataManager) {
					((AbstractDataManager) m).setDataManagerContext(createDataManagerContext(userInfo, project, info.getObjectName()));
					result.add(m);
				}
			}
		}
		return result;
	}

	private List<ActivityDataManager> activityManagers(UserInfo userInfo, MboRemote project) throws MXException, RemoteException {
		List<ActivityDataManager> result = new ArrayList<ActivityDataManager>();
		for (Object m : managers(userInfo, project, "SKDACTIVITY")) {
			if (m instanceof ActivityDataManager) {
				result.add((ActivityDataManager) m);
			}
		}
		return result;
	}

	/** The project's selection clauses of the scheduler object, by object name. */
	private HashMap<String, ArrayList<String>> queryMap(UserInfo userInfo, MboRemote project, String skdObjectName) throws MXException, RemoteException {
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		MboSetRemote set = MXServer.getMXServer().getMboSet("SKDQUERY", userInfo);
		SqlFormat sqf = new SqlFormat("skdprojectid = :1 and skdobjectname = :2");
		sqf.setLong(1, project.getUniqueIDValue());
		sqf.setObject(2, "SKDQUERY", "SKDOBJECTNAME", skdObjectName);
		set.setWhere(sqf.format());
		// getMbo returns null past the last row, which ends the loop; every SKDQUERY row of the
		// project and scheduler object is read.
		for (int i = 0;; i++) {
			MboRemote q = set.getMbo(i);
			if (q == null) {
				break;
			}
			String objectName = q.getString("OBJECTNAME");
			// Several queries for one object name share its list in row order: two WORKORDER rows
			// map WORKORDER to both clauses.
			ArrayList<String> list = map.get(objectName);
			if (list == null) {
				list = new ArrayList<String>();
				map.put(objectName, list);
			}
			list.add(q.getString("WHERECLAUSE"));
		}
		return map;
	}

	/** Lets the managers fill the staging tables of the project from the work tables. */
	public void populateProjectData(UserInfo userInfo, MboRemote project) throws MXException, RemoteException {
		// Any SQL failure here stops the load with key failedtopopulateresources before any
		// manager runs.
		try (PreparedStatement ps = getDBConnection(userInfo.getConnectionKey()).prepareStatement("delete from skdresourceuse where skdprojectid = ?")) {
			ps.setLong(1, project.getUniqueIDValue()); // the resources kept by the managers are recorded anew on each load
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new SchedulerException("failedtopopulateresources", new Object[] { project.getString("NAME") }, e);
		}
		// The phases run in order: activities, then resources, then reservations, then
		// constraints, each over freshly built managers. A manager whose populate() is false is
		// skipped.
		HashMap<String, ArrayList<String>> actQueries = queryMap(userInfo, project, "SKDACTIVITY");
		HashMap<String, ArrayList<String>> resQueries = queryMap(userInfo, project, "SKDRESOURCE");
		List<ActivityDataManager> activityManagers = activityManagers(userInfo, project);
		for (ActivityDataManager m : activityManagers) {
			if (m.populate()) {
				m.populateActivities(actQueries);
			}
		}
		// The built-in work order staging runs only when the project has a WORKORDER query and no
		// activity manager is registered for that object name. queryMap never maps a name to an
		// empty list, so the clauses are always there.
		if (actQueries.containsKey("WORKORDER") && !hasManager(activityManagers, "WORKORDER")) {
			populateWorkOrderActivities(project, actQueries.get("WORKORDER"));
		}
		for (Object m : managers(userInfo, project, "SKDRESOURCE")) {
			if (m instanceof ResourceDataManager && ((ResourceDataManager) m).populate()) {
				// The clauses of every resource object name go into one list, so each resource
				// manager receives all of them.
				ArrayList<String> queries = new ArrayList<String>();
				for (ArrayList<String> l : resQueries.values()) {
					queries.addAll(l);
				}
				((ResourceDataManager) m).populateResources(queries);
			}
		}
		for (Object m : managers(userInfo, project, "SKDRESERVATION")) {
			// Reservation managers get both query maps; the constraint managers below get only the
			// activity map.
			if (m instanceof ReservationDataManager && ((ReservationDataManager) m).populate()) {
				((ReservationDataManager) m).populateReservations(actQueries, resQueries);
			}
		}
		for (Object m : managers(userInfo, project, "SKDCONSTRAINT")) {
			if (m instanceof ConstraintDataManager && ((ConstraintDataManager) m).populate()) {
				((ConstraintDataManager) m).populateConstraints(actQueries);
			}
		}
	}

	/**
	 * Matches on the object name in a manager's context. Every manager here extends
	 * AbstractDataManager, since managers() keeps no other kind.
	 */
	private static boolean hasManager(List<ActivityDataManager> managers, String objectName) {
		for (ActivityDataManager m : managers) {
			if (m instanceof AbstractDataManager && objectName.equals(((AbstractDataManager) m).getObjectName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds to SKDACTIVITY the project's work orders not there yet: the rows the project's queries
	 * select, with ids WORKORDER_wonum_siteid_orgid and a task under its parent work order.
	 */
	void populateWorkOrderActivities(MboRemote project, List<String> queries) throws MXException, RemoteException {
		StringBuilder where = new StringBuilder();
		// Each clause is wrapped in parentheses before joining, so an or inside one cannot bind to
		// its neighbours. The clauses status='APPR' and siteid='A' or siteid='B' become
		// (status='APPR') or (siteid='A' or siteid='B').
		for (String q : queries) {
			if (where.length() > 0) {
				where.append(" or ");
			}
			where.append("(").append(q).append(")");
		}
		// Start and end fall back to the target dates when the scheduled ones are null, a null
		// interruptible counts as 1, and rows enter initialized and unmodified. The not in
		// subquery skips work orders the project already staged, so a repeated load does not
		// duplicate them.
		String sql = "insert into skdactivity (skdprojectid, id, name, parentid, objectname, refobjname, objectid, objrowstamp, starttime, endtime, duration, status, interruptible, initialized, modified) "
				+ "select ?, 'WORKORDER_' || wo.wonum || '_' || wo.siteid || '_' || wo.orgid, wo.description, "
				+ "case when wo.parent is null then null else 'WORKORDER_' || wo.parent || '_' || wo.siteid || '_' || wo.orgid end, "
				+ "'WORKORDER', 'WORKORDER', wo.workorderid, wo.rowstamp, coalesce(wo.schedstart, wo.targstartdate), "
				+ "coalesce(wo.schedfinish, wo.targcompdate), wo.estdur, wo.status, coalesce(wo.interruptible, 1), 1, 0 from workorder wo where (" + where
				+ ") and wo.workorderid not in (select objectid from skdactivity where skdprojectid = ? and objectname = 'WORKORDER')";
		try {
			Connection con = getDBConnection(project.getUserInfo().getConnectionKey());
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				// Both parameters are the project's unique id: one stamps the new rows, and the
				// other limits the subquery to this project.
				ps.setLong(1, project.getUniqueIDValue());
				ps.setLong(2, project.getUniqueIDValue());
				int n = ps.executeUpdate();
				// The number of rows inserted is logged under key actcreate.
				logDebugStatementForInfo(getSqlLogger(), "actcreate", new Object[] { project.getUniqueIDValue(), n });
			}
		} catch (SQLException e) {
			throw new SchedulerException("failedtopopulateactivities", new Object[] { project.getString("NAME") }, e);
		}
	}

	/**
	 * Writes a work order activity's times to the work order's scheduled start and finish: the span of
	 * all the project's rows of the work order (an optimizer splits a task into slices, each a row).
	 */
	private void applyWorkOrderChange(UserInfo userInfo, MboRemote activityRow, MXTransaction txn) throws MXException, RemoteException {
		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", userInfo);
		SqlFormat sqf = new SqlFormat("workorderid = :1");
		sqf.setLong(1, activityRow.getLong("OBJECTID"));
		woSet.setWhere(sqf.format());
		MboRemote wo = woSet.getMbo(0);
		// A work order that no longer exists is skipped without error.
		if (wo != null) {
			Date start = activityRow.getDate("STARTTIME");
			Date end = activityRow.getDate("ENDTIME");
			// Deleted rows are left out of the span. Slices of 08:00 to 10:00 and 13:00 to 15:00
			// give 08:00 and 15:00. When no live row remains, min is null and the row's own times
			// are written.
			try (PreparedStatement ps = getDBConnection(userInfo.getConnectionKey()).prepareStatement("select min(starttime), max(endtime) from skdactivity "
					+ "where skdprojectid = ? and objectname = 'WORKORDER' and objectid = ? and (deleted is null or deleted = 0)")) {
				ps.setLong(1, activityRow.getLong("SKDPROJECTID"));
				ps.setLong(2, activityRow.getLong("OBJECTID"));
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next() && rs.getTimestamp(1) != null) {
						start = rs.getTimestamp(1);
						end = rs.getTimestamp(2);
					}
				}
			} catch (SQLException e) {
				throw new SchedulerException("failedtoapplyactchange", new Object[] { activityRow.getString("ID") }, e);
			}
			// NOACCESSCHECK skips the fields' access check, so the dates are written even where
			// the fields are read-only for the user.
			wo.setValue("SCHEDSTART", start, MboConstants.NOACCESSCHECK);
			wo.setValue("SCHEDFINISH", end, MboConstants.NOACCESSCHECK);
			// Joining the set to the transaction is what saves the change, when
			// commitModifiedModelChanges saves the transaction.
			woSet.setMXTransaction(txn);
		}
	}

	/**
	 * Builds the project's model: the staging tables are filled by the managers, then read into
	 * activities under their data group, resources, reservations and constraints.
	 */
	MXGanttModel loadModel(UserInfo userInfo, String projectId) throws MXException, RemoteException {
		// A non-numeric or unknown id fails here, before any staging.
		MboRemote project = getProject(userInfo, projectId);
		DataManagerThreadLocalMapProvider.clear(); // the managers' per-load caches start empty
		// Staging runs before any reading, so the rows read below include what the managers added
		// on this load.
		populateProjectData(userInfo, project);

		MXGanttModel model = new MXGanttModel();
		model.setProjectId(projectId);
		model.setProjectName(project.getString("NAME"));
		model.setScenarioName(project.getString("SCENARIONAME"));
		model.setUseWith(project.getString("USEWITH"));
		model.setDefaultScenario(project.getBoolean("DFLTSCENARIO"));
		model.setProjectStartDate(project.getDate("STARTDATE"));
		model.setProjectEndDate(project.getDate("ENDDATE"));
		model.setUserLocale(userInfo.getLocale());
		model.setUserTimezone(userInfo.getTimeZone());
		model.setGanttConfigInfo(getGanttConfigInfo(userInfo, project)); // the views read the project's columns from its model

		Date now = new Date();
		// Now and now are placeholder times; the root's span is taken from its children at the
		// end.
		MXActivity root = new MXActivity("ROOT", project.getString("NAME"), now, now);
		model.setRootActivity(root);
		MXResource rootResource = new MXResource("ROOT", project.getString("NAME"));
		model.setRootResource(rootResource);

		// Activities load first because cost data, reservations and constraints all look
		// activities up in activityData. Resources must exist before reservations can pair with
		// them.
		ActivityData activityData = loadActivities(userInfo, project, model);
		loadCostTypeData(project, activityData);
		ResourceData resourceData = loadResources(userInfo, project, model);
		ReservationData reservationData = loadReservations(userInfo, project, model, activityData, resourceData);
		// Runs only when some reservation row was uninitialized: the reservations are marked and
		// their rows saved as initialized, so the next load skips this step.
		if (reservationData.isInitializationNeeded()) {
			saveInitializedReservationChanges(userInfo, project, initializeReservations(userInfo, project, reservationData));
		}
		loadConstraints(project, model, activityData);

		// For each activity manager, each staged activity of its object is loaded first from its
		// work record, when the record exists, and then from the model. One work record query runs
		// per activity and manager.
		for (ActivityDataManager m : activityManagers(userInfo, project)) {
			for (MXActivity a : activityData.getActivityMap().values()) {
				if (m instanceof AbstractDataManager && !((AbstractDataManager) m).getObjectName().equals(a.getProperty("_OBJECTNAME"))) continue; // only its own object's activities, as RefreshMXGanttModelHelper does
				MboRemote work = workRecord(userInfo, a); // the manager loads its activity from the work record first (PM segments)
				if (work != null) {
					m.loadActivity(a, (String) a.getProperty("_REFOBJECTNAME"), work);
				}
				m.loadActivity(a, (String) a.getProperty("_REFOBJECTNAME"), model);
			}
		}
		// Resources and reservations get their non-persistent properties from their work records,
		// and their managers' loadResource or loadReservation runs on those records.
		loadFromWorkRecords(userInfo, project, "SKDRESOURCE", resourceData.getResourceMap().values());
		loadFromWorkRecords(userInfo, project, "SKDRESERVATION", reservationData.getReservationList());
		// Calendars load before the additional reservations, so those managers see the work
		// periods. The merger uses the locale and time zone set on the model above.
		loadShiftCalendars(project, model);
		loadAdditionalReservations(userInfo, model, project, activityData, resourceData, reservationData);
		// Empty groups are removed only now, after every activity and reservation is in place.
		removeDummyActivitiesIfNoChild(model, root);
		root.setAutoCalcTimeIntervalFromChildren(true); // the project's row spans its groups
		model.setLoadDateTime(new Date());
		return model;
	}

	/** The work record (row of its reference object by unique id) of a staged element; null when it has none. */
	private MboRemote workRecord(UserInfo userInfo, IlvUserPropertyHolder e) throws MXException, RemoteException {
		// Both the reference object name and the unique id are needed; without either, there is no
		// record to read.
		if (e.getProperty("_REFOBJECTNAME") == null || e.getProperty("_OBJECTID") == null) {
			return null;
		}
		MboSetRemote set = MXServer.getMXServer().getMboSet((String) e.getProperty("_REFOBJECTNAME"), userInfo);
		// The unique id column comes from the reference object's own set information, so one query
		// form serves any object.
		SqlFormat sqf = new SqlFormat(set.getMboSetInfo().getUniqueIDName() + " = :1");
		sqf.setLong(1, (Long) e.getProperty("_OBJECTID"));
		set.setWhere(sqf.format());
		return set.getMbo(0);
	}

	/**
	 * Gives each resource or reservation the properties the data dictionary maps (not persistent) from its work
	 * record, the row of its reference object by unique id, and lets the managers of its object load it from that record.
	 */
	private void loadFromWorkRecords(UserInfo userInfo, MboRemote project, String skdObjectName, Collection<? extends IlvUserPropertyHolder> elements)
			throws MXException, RemoteException {
		// Managers are built once for the whole collection, not per element.
		List<Object> managers = managers(userInfo, project, skdObjectName);
		for (IlvUserPropertyHolder e : elements) {
			String objectName = (String) e.getProperty("_OBJECTNAME");
			// Elements lacking an object name, reference object or unique id are skipped, as are
			// those whose work record no longer exists.
			if (objectName == null || e.getProperty("_REFOBJECTNAME") == null || e.getProperty("_OBJECTID") == null) {
				continue;
			}
			MboSetRemote set = MXServer.getMXServer().getMboSet((String) e.getProperty("_REFOBJECTNAME"), userInfo);
			SqlFormat sqf = new SqlFormat(set.getMboSetInfo().getUniqueIDName() + " = :1");
			sqf.setLong(1, (Long) e.getProperty("_OBJECTID"));
			set.setWhere(sqf.format());
			MboRemote mbo = set.getMbo(0);
			if (mbo == null) {
				continue;
			}
			for (SKDPropertyInfo p : getSKDDD().getPropertyInfoMap(skdObjectName, objectName).values()) {
				// Persistent properties, properties with no attribute, and attributes the object
				// lacks are all skipped. For the rest, the attribute's type in the reference
				// object's dictionary chooses the getter in populateSKDPropValue.
				MboValueInfo mvi = p.isPersistent() || p.getAttrName() == null ? null : set.getMboSetInfo().getMboValueInfo(p.getAttrName());
				if (mvi != null) {
					populateSKDPropValue(e, p.getPropertyName(), mvi.getTypeAsInt(), mbo, p.getAttrName());
				}
			}
			for (Object m : managers) {
				// Only managers of the element's own object name load it. Elements of SKDRESOURCE
				// are cast to MXResource, and those of SKDRESERVATION to MXReservation.
				if (!objectName.equals(((AbstractDataManager) m).getObjectName())) {
					continue;
				}
				if (m instanceof ResourceDataManager) {
					((ResourceDataManager) m).loadResource((MXResource) e, objectName, mbo);
				} else if (m instanceof ReservationDataManager) {
					((ReservationDataManager) m).loadReservation((MXReservation) e, objectName, mbo);
				}
			}
		}
	}

	/**
	 * The project's shift calendars: per shift of the project (SKDPROJECTSHIFTS), the work periods of its calendar
	 * (CALNUM) over the calendar dates, each day as its own period; and the periods merged over the shifts, working and not.
	 */
	private void loadShiftCalendars(MboRemote project, MXGanttModel model) throws MXException, RemoteException {
		HashMap<String, SKDCalendarInfo> shifts = new HashMap<String, SKDCalendarInfo>();
		DateRange range = getCalendarDates(project);
		// Reads on the system user's connection. A shift is joined by number and organization, and
		// rows are filtered by project name, calendar and organization.
		try (PreparedStatement ps = getDBConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey()).prepareStatement(
				"select wp.shiftnum, wp.workdate, wp.starttime, wp.endtime, wp.workhours from workperiod wp join skdprojectshifts s on s.shiftnum = wp.shiftnum "
						+ "and s.orgid = wp.orgid where s.name = ? and wp.calnum = ? and wp.orgid = ? and wp.workdate >= ? and wp.workdate <= ?")) {
			ps.setString(1, project.getString("NAME"));
			ps.setString(2, project.getString("CALNUM"));
			ps.setString(3, project.getString("ORGID"));
			// An open start uses time zero and an open end a far-future bound, so an undated
			// project still reads all its work periods.
			ps.setTimestamp(4, new java.sql.Timestamp(range.getStart() == null ? 0 : range.getStart().getTime()));
			ps.setTimestamp(5, new java.sql.Timestamp(range.getEnd() == null ? Long.MAX_VALUE / 2 : range.getEnd().getTime()));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					SKDWorkTimeInfo day = new SKDWorkTimeInfo();
					day.setStartTime(rs.getTimestamp(3));
					day.setEndTime(rs.getTimestamp(4));
					day.setWorkHour(rs.getDouble(5));
					// One calendar is created per shift number on its first row, and each row adds
					// one day keyed by its work date. Two rows of shift 1 on two dates give one
					// calendar with two days.
					shifts.computeIfAbsent(rs.getString(1), k -> new SKDCalendarInfo()).setPatternNotAppliedWorkDayList(rs.getTimestamp(2), day);
				}
			}
		} catch (SQLException e) {
			throw new SchedulerException("failedtogetmodel", new Object[] { project.getString("NAME") }, e);
		}
		// Set even when empty, so the model always holds a work hour list.
		model.setWorkHourList(shifts);
		if (!shifts.isEmpty()) { // no calendar: the durations are elapsed time (no merged periods)
			SKDMultiShiftMerger merger = new SKDMultiShiftMerger(model.getUserLocale(), model.getUserTimezone());
			// The same shifts are merged twice: false gives the working periods, true the
			// non-working ones.
			model.setMergedWorkPeriod(merger.mergeShifts(shifts, false));
			model.setMergedNonWorkPeriod(merger.mergeShifts(shifts, true));
		}
	}

	private ActivityData loadActivities(UserInfo userInfo, MboRemote project, MXGanttModel model) throws MXException, RemoteException {
		ActivityData data = new ActivityData();
		// Maps each object name to its dictionary entry, used to find each activity's data group.
		HashMap<String, SKDObjectInfo> objInfoMap = getSKDDD().getObjectInfoMapBySKDObjectName("SKDACTIVITY");
		HashMap<String, MXActivity> groupActivities = new HashMap<String, MXActivity>();
		// Each data group of the dictionary becomes a dummy activity under the root, in the set's
		// sequence order, before any staged row is read.
		for (SKDDataGroupInfo g : getDataGroupInfoSet(userInfo, String.valueOf(project.getUniqueIDValue()), "SKDACTIVITY")) {
			Date now = new Date();
			MXActivity group = new MXActivity(g.getGroupName(), g.getGroupName(), now, now);
			group.setProperty("_DUMMY", Boolean.TRUE);
			group.setProperty("_DATAGROUPNAME", g.getGroupName());
			model.addActivity(group, model.getRootActivity());
			groupActivities.put(g.getGroupName(), group);
		}

		MboSetRemote set = MXServer.getMXServer().getMboSet("SKDACTIVITY", userInfo);
		// A DELETED of null or 0 counts as live, and rows are read in skdactivityid order.
		SqlFormat sqf = new SqlFormat("skdprojectid = :1 and (deleted is null or deleted = 0)");
		sqf.setLong(1, project.getUniqueIDValue());
		set.setWhere(sqf.format());
		set.setOrderBy("skdactivityid");
		HashMap<String, MXHierarchyNode> unjoined = new HashMap<String, MXHierarchyNode>();
		MXActivityFactory factory = getNewMXActivityFactoryInstance();
		for (int i = 0;; i++) {
			MboRemote row = set.getMbo(i);
			if (row == null) {
				break;
			}
			Date start = row.getDate("STARTTIME");
			Date end = row.getDate("ENDTIME");
			MXActivity a = factory.createActivity(new IlvTimeInterval(start, end));
			String id = row.getString("ID");
			String objectName = row.getString("OBJECTNAME");
			a.setID(id);
			a.setName(row.getString("NAME"));
			// A null PARENTID is kept as null, so the activity becomes a top of the tree.
			String parentId = row.isNull("PARENTID") ? null : row.getString("PARENTID");
			a.setProperty("_PARENTID", parentId);
			a.setProperty("_OBJECTNAME", objectName);
			a.setProperty("_REFOBJECTNAME", row.getString("REFOBJNAME"));
			a.setProperty("_OBJECTID", Long.valueOf(row.getLong("OBJECTID")));
			a.setProperty("_INITIALIZED", Boolean.valueOf(row.getBoolean("INITIALIZED")));
			a.setProperty("_INTERRUPTIBLE", Boolean.valueOf(row.getBoolean("INTERRUPTIBLE")));
			a.setProperty("_ORIGINALSTARTTIME", start);
			a.setProperty("_ORIGINALENDTIME", end);
			// The MODIFIED flag is read as an integer into _UNCOMMITTED.
			a.setProperty("_UNCOMMITTED", Integer.valueOf(row.getInt("MODIFIED")));
			a.setProperty("MXDURATION", Double.valueOf(row.getDouble("DURATION")));
			SKDObjectInfo info = objInfoMap == null ? null : objInfoMap.get(objectName);
			// An object missing from the dictionary gives a null group, and its top activities go
			// directly under the root.
			a.setProperty("_DATAGROUPNAME", info == null ? null : info.getDataGroupName());

			data.getActivityMap().put(id, a);
			TreeSet<String> refNames = data.getObjectNames().get(objectName);
			if (refNames == null) {
				refNames = new TreeSet<String>();
				data.getObjectNames().put(objectName, refNames);
			}
			refNames.add(row.getString("REFOBJNAME"));
			// Nodes are joined only after every row is read, so a task read before its parent work
			// order still finds it.
			addToUnjoinedNodes(unjoined, id, parentId, a);
		}
		removeUnnecessaryNodes(unjoined);
		for (MXHierarchyNode top : unjoined.values()) {
			MXActivity a = (MXActivity) top.getNodeElement().getElement();
			// A top activity whose group has no dummy here is attached to the root instead.
			MXActivity parent = groupActivities.get(a.getProperty("_DATAGROUPNAME"));
			attach(top, parent != null ? parent : (MXActivity) model.getRootActivity(), model);
		}
		for (MXActivity group : groupActivities.values()) {
			group.setAutoCalcTimeIntervalFromChildren(true); // a data group's row spans the activities it groups
		}
		return data;
	}

	private ResourceData loadResources(UserInfo userInfo, MboRemote project, MXGanttModel model) throws MXException, RemoteException {
		ResourceData data = new ResourceData();
		MboSetRemote set = MXServer.getMXServer().getMboSet("SKDRESOURCE", userInfo);
		SqlFormat sqf = new SqlFormat("skdprojectid = :1");
		sqf.setLong(1, project.getUniqueIDValue());
		set.setWhere(sqf.format());
		set.setOrderBy("skdresourceid");
		for (int i = 0;; i++) {
			MboRemote row = set.getMbo(i);
			if (row == null) {
				break;
			}
			// A repeated ID replaces the earlier resource in the map but keeps the earlier
			// position in the order.
			MXResource r = new MXResource(row.getString("ID"), row.getString("NAME"));
			r.setProperty("_OBJECTNAME", row.getString("OBJECTNAME"));
			r.setProperty("_REFOBJECTNAME", row.getString("REFOBJNAME"));
			r.setProperty("_OBJECTID", Long.valueOf(row.getLong("OBJECTID")));
			r.setProperty("_PARENTID", row.isNull("PARENTID") ? null : row.getString("PARENTID")); // e.g. a cost type under its parent
			data.getResourceMap().put(r.getID(), r);
		}
		for (MXResource r : data.getResourceMap().values()) { // parents first: the map keeps the staging order
			// A null or unknown parent id finds nothing, so the resource goes under the root
			// resource.
			MXResource parent = data.getResourceMap().get(r.getProperty("_PARENTID"));
			model.addResource(r, parent != null ? parent : (MXResource) model.getRootResource());
		}
		return data;
	}

	private ReservationData loadReservations(UserInfo userInfo, MboRemote project, MXGanttModel model, ActivityData activityData,
			ResourceData resourceData) throws MXException, RemoteException {
		ReservationData data = new ReservationData();
		MboSetRemote set = MXServer.getMXServer().getMboSet("SKDRESERVATION", userInfo);
		// Deleted rows are left out, as for activities.
		SqlFormat sqf = new SqlFormat("skdprojectid = :1 and (deleted is null or deleted = 0)");
		sqf.setLong(1, project.getUniqueIDValue());
		set.setWhere(sqf.format());
		set.setOrderBy("skdreservationid");
		MXReservationFactory factory = getNewMXReservationFactoryInstance();
		for (int i = 0;; i++) {
			MboRemote row = set.getMbo(i);
			if (row == null) {
				break;
			}
			MXActivity a = activityData.getActivityMap().get(row.getString("SKDACTIVITYID"));
			MXResource r = resourceData.getResourceMap().get(row.getString("SKDRESOURCEID"));
			// A row whose activity or resource was not loaded, such as a deleted activity, gets no
			// reservation.
			if (a == null || r == null) {
				continue;
			}
			MXReservation res = factory.createReservation(r, a);
			res.setProperty("_OBJECTNAME", row.getString("OBJECTNAME"));
			res.setProperty("_REFOBJECTNAME", row.getString("REFOBJNAME"));
			res.setProperty("_OBJECTID", Long.valueOf(row.getLong("OBJECTID")));
			res.setProperty("_INITIALIZED", Boolean.valueOf(row.getBoolean("INITIALIZED")));
			model.addReservation(res);
			data.getReservationList().add(res);
			if (!row.getBoolean("INITIALIZED")) {
				data.setInitializationNeeded(true);
			}
		}
		return data;
	}

	private void loadConstraints(MboRemote project, MXGanttModel model, ActivityData activityData) throws MXException, RemoteException {
		// Reads on the system user's connection in skdconstraintid order, leaving out deleted
		// rows.
		try (PreparedStatement ps = getDBConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey()).prepareStatement("select * from skdconstraint where skdprojectid = ? and (deleted is null or deleted = 0) order by skdconstraintid")) {
			ps.setLong(1, project.getUniqueIDValue());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					MXActivity from = activityData.getActivityMap().get(rs.getString("FROMACTIVITYID"));
					// Only the from activity is checked here. A row whose from activity was not
					// loaded is skipped; otherwise the row is passed to the model as it is.
					if (from != null) {
						model.newConstraintFromActivity(project, from, rs);
					}
				}
			}
		} catch (SQLException e) {
			throw new SchedulerException("failedtogetmodel", new Object[] { project.getString("NAME") }, e);
		}
	}

	/**
	 * The order must match the SQL's column order (labor, material, service, tool) in each of the
	 * three groups of columns.
	 */
	private static final String[] COST_KINDS = { "LAB", "MAT", "SERV", "TOOL" };

	/**
	 * Gives each work order activity its costs for the cost view (_COSTTYPEDATA): its estimates and estimates at approval,
	 * the actual costs of the labor, material, service and tool transactions booked against it, and the totals;
	 * _ESTIMATEDCOST while its status comes before APPR (the estimates are compared, else the estimates at approval).
	 */
	private void loadCostTypeData(MboRemote project, ActivityData activityData) throws MXException, RemoteException {
		// Work order activities are keyed by unique id, so each SQL row finds its activity by
		// workorderid.
		HashMap<Long, MXActivity> workOrders = activityData.getActivities("WORKORDER");
		psdi.mbo.Translate translate = getMXServer().getMaximoDD().getTranslator();
		// Actual costs are summed per work order from its transactions by work order number and
		// site: servrectrans on loadedcost, the others on linecost.
		String sql = "select wo.workorderid, wo.status, wo.siteid, wo.orgid, wo.estlabcost, wo.estmatcost, wo.estservcost, wo.esttoolcost, "
				+ "wo.estatapprlabcost, wo.estatapprmatcost, wo.estatapprservcost, wo.estatapprtoolcost, "
				+ "(select sum(t.linecost) from labtrans t where t.refwo = wo.wonum and t.siteid = wo.siteid), "
				+ "(select sum(t.linecost) from matusetrans t where t.refwo = wo.wonum and t.siteid = wo.siteid), "
				+ "(select sum(t.loadedcost) from servrectrans t where t.refwo = wo.wonum and t.siteid = wo.siteid), "
				+ "(select sum(t.linecost) from tooltrans t where t.refwo = wo.wonum and t.siteid = wo.siteid) "
				+ "from workorder wo where wo.workorderid in (select objectid from skdactivity where skdprojectid = ? and objectname = 'WORKORDER')";
		try (PreparedStatement ps = getDBConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey()).prepareStatement(sql)) {
			ps.setLong(1, project.getUniqueIDValue());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A work order with no activity in the map is skipped.
					MXActivity a = workOrders.get(rs.getLong(1));
					if (a == null) {
						continue;
					}
					com.ibm.tivoli.maximo.skd.model.MXCostTypeData costs = new com.ibm.tivoli.maximo.skd.model.MXCostTypeData();
					String[] prefixes = { "EST", "ESTATAPPR", "ACT" };
					for (int p = 0; p < prefixes.length; p++) {
						double total = 0;
						for (int k = 0; k < COST_KINDS.length; k++) {
							// The groups start at column 5 with four columns each, so prefix 1
							// (ESTATAPPR) and kind 2 (SERV) read column 11, estatapprservcost,
							// stored as ESTATAPPRSERVCOST. A null sum reads as 0, so a work order
							// with no transactions has actual costs of 0.
							double v = rs.getDouble(5 + p * COST_KINDS.length + k);
							costs.setCost(prefixes[p] + COST_KINDS[k] + "COST", v);
							total += v;
						}
						// The total for each prefix is the sum of its four kinds, stored as
						// ESTTOTALCOST, ESTATAPPRTOTALCOST and ACTTOTALCOST.
						costs.setCost(prefixes[p] + "TOTALCOST", total);
					}
					a.setProperty("_COSTTYPEDATA", costs);
					boolean estimated = false; // a status outside the WOSTATUS value list counts as approved
					try {
						// APPR is translated to the value the work order's site and organization
						// use, then the status positions are compared; -1 means the status comes
						// before it.
						String appr = translate.toExternalDefaultValue("WOSTATUS", "APPR", rs.getString(3), rs.getString(4));
						estimated = psdi.app.workorder.WOStatusHandler.compareStatusPosition(rs.getString(2), appr, translate) == -1;
					} catch (MXException e) {
						// A translation failure logs a warning and leaves the flag false.
						getServiceLogger().warn("work order " + rs.getLong(1) + ": " + e.getMessage());
					}
					a.setProperty("_ESTIMATEDCOST", Boolean.valueOf(estimated));
				}
			}
		} catch (SQLException e) {
			throw new SchedulerException("failedtogetmodel", new Object[] { project.getString("NAME") }, e);
		}
	}

	// ---------------------------------------------------------------- commit

	/**
	 * Writes the project's modified staging rows back to the work tables through the managers;
	 * a snapshot project writes nothing.
	 */
	public void commitModifiedModelChanges(UserInfo userInfo, String projectId) throws MXException, RemoteException {
		commitModifiedModelChanges(userInfo, projectId, null, null);
	}

	public void commitModifiedModelChanges(UserInfo userInfo, String projectId, String ids, String objectName) throws MXException, RemoteException {
		MboRemote project = getProject(userInfo, projectId);
		if (project.getBoolean("SNAPSHOT")) {
			return;
		}
		// One transaction covers all the work records and staging rows of this commit.
		MXTransaction txn = MXServer.getMXServer().createMXTransaction();
		Connection con;
		try {
			con = getDBConnection(userInfo.getConnectionKey());
			con.setAutoCommit(false); // the user's records are written on this connection: all or nothing
		} catch (SQLException e) {
			throw new SchedulerException("failedtocommit", new Object[] { projectId }, e);
		}
		boolean done = false;
		try {
			List<MboSetRemote> staging = new ArrayList<MboSetRemote>();
			// Tables are committed in order: activities, then reservations, then constraints. Each
			// set returned still holds its rows' cleared MODIFIED flags.
			staging.add(commitRows(userInfo, project, "SKDACTIVITY", ids, txn));
			staging.add(commitRows(userInfo, project, "SKDRESERVATION", ids, txn));
			staging.add(commitRows(userInfo, project, "SKDCONSTRAINT", ids, txn));
			for (MboSetRemote set : staging) {
				set.setMXTransaction(txn); // saved with the work records: a failed commit leaves the rows modified, to commit again
			}
			// The transaction is saved and committed, then the connection is committed. An
			// exception at any step leaves done false, and the finally block rolls both back.
			txn.save();
			txn.commit();
			con.commit();
			done = true;
		} catch (SQLException e) {
			throw new SchedulerException("failedtocommit", new Object[] { projectId }, e);
		} finally {
			// Runs on every exit, including an MXException that the SQLException catch does not
			// handle. Auto-commit is restored on success and failure alike.
			try {
				if (!done) {
					con.rollback();
					txn.rollback();
				}
				con.setAutoCommit(true);
			} catch (SQLException e) {
				SERVICE_LOGGER.error("commit " + projectId, e);
			}
		}
		// Reached only after a successful commit, since any exception leaves before it. The user's
		// model is dropped so the next request loads the committed rows.
		removeFutureModel(userInfo, projectId);
	}

	/**
	 * commitScenario and commitMaxSchedule both perform the same commit of modified staging rows,
	 * with or without a list of ids.
	 */
	public void commitScenario(UserInfo userInfo, String projectId) throws MXException, RemoteException {
		commitModifiedModelChanges(userInfo, projectId);
	}

	public void commitScenario(UserInfo userInfo, String projectId, String ids) throws MXException, RemoteException {
		commitModifiedModelChanges(userInfo, projectId, ids, null);
	}

	public void commitMaxSchedule(UserInfo userInfo, String projectId) throws MXException, RemoteException {
		commitModifiedModelChanges(userInfo, projectId);
	}

	public void commitMaxSchedule(UserInfo userInfo, String projectId, String ids) throws MXException, RemoteException {
		commitModifiedModelChanges(userInfo, projectId, ids, null);
	}

	public boolean asyncCommitNeeded(MboRemote projectMbo) throws MXException, RemoteException {
		// Returns false for every project, so no commit here is deferred.
		return false;
	}

	/** Whether the work order row is one of the selected work orders (unique ids, comma-separated) or their task. */
	private static boolean isSelected(MboRemote row, String ids) throws MXException, RemoteException {
		// Spaces are dropped and commas are added at both ends so each id matches whole: ids "101,
		// 205" give ",101,205,", which contains ",205," but not ",20,".
		String list = "," + ids.replace(" ", "") + ",";
		if (list.contains("," + row.getLong("OBJECTID") + ",")) {
			return true;
		}
		// A task is selected through its parent's staging row, found by the $skd6parent
		// relationship in the same project; only one level up is checked.
		MboRemote wo = row.isNull("PARENTID") ? null : row.getMboSet("$skd6parent", "SKDACTIVITY",
				"skdprojectid = :skdprojectid and id = :parentid and objectname = 'WORKORDER'").getMbo(0);
		return wo != null && list.contains("," + wo.getLong("OBJECTID") + ",");
	}

	private MboSetRemote commitRows(UserInfo userInfo, MboRemote project, String table, String ids, MXTransaction txn) throws MXException, RemoteException {
		MboSetRemote set = MXServer.getMXServer().getMboSet(table, userInfo);
		// Only rows with MODIFIED set to 1 are read.
		SqlFormat sqf = new SqlFormat("skdprojectid = :1 and modified = 1");
		sqf.setLong(1, project.getUniqueIDValue());
		set.setWhere(sqf.format());
		HashMap<String, List<Object>> byObject = new HashMap<String, List<Object>>();
		java.util.Set<Long> workOrdersDone = new java.util.HashSet<Long>();
		for (int i = 0;; i++) {
			MboRemote row = set.getMbo(i);
			if (row == null) {
				break;
			}
			String objectName = row.getString("OBJECTNAME");
			// The managers of an object name are built once per commit of this table and reused
			// for its later rows.
			List<Object> ms = byObject.get(objectName);
			if (ms == null) {
				ms = new ArrayList<Object>();
				for (Object m : managers(userInfo, project, table)) {
					if (objectName.equals(((AbstractDataManager) m).getObjectName())) {
						ms.add(m);
					}
				}
				byObject.put(objectName, ms);
			}
			// The built-in work order path is used only for SKDACTIVITY rows of WORKORDER when no
			// manager is registered for that object.
			if (ms.isEmpty() && "SKDACTIVITY".equals(table) && "WORKORDER".equals(objectName)) {
				if (ids != null && !isSelected(row, ids)) {
					continue; // a commit of selected work orders (and their tasks) leaves the others modified
				}
				// Set.add is true only the first time, so a work order split into several slices
				// is written once, from the span of all its slices.
				if (workOrdersDone.add(row.getLong("OBJECTID"))) { // the slices of a task are one work order
					applyWorkOrderChange(userInfo, row, txn);
				}
			}
			// With managers, every modified row is passed on. When ids are given, the ids overload
			// decides what to write, except for reservations, which have no such overload.
			for (Object m : ms) {
				if (m instanceof ActivityDataManager) {
					if (ids == null) {
						((ActivityDataManager) m).applyActivityChange(row, txn);
					} else {
						((ActivityDataManager) m).applyActivityChange(row, ids, txn);
					}
				} else if (m instanceof ReservationDataManager) {
					((ReservationDataManager) m).applyReservationChange(row, txn);
				} else if (m instanceof ConstraintDataManager) {
					if (ids == null) {
						((ConstraintDataManager) m).applyConstraintChange(row, txn);
					} else {
						((ConstraintDataManager) m).applyConstraintChange(row, ids, txn);
					}
				}
			}
			// The flag is cleared in the staging set for every row that reaches this point; saving
			// the transaction writes the flag along with the work records.
			row.setValue("MODIFIED", false, MboConstants.NOACCESSCHECK);
		}
		return set;
	}

	// ---------------------------------------------------------------- model refresh

	public List<IMXActivity> refreshSelectedActivities(IMXGanttModel ganttModel, UserInfo userInfo, MboRemote activitySetMbo,
			List<IMXActivity> activitiesToRefresh, boolean refreshAssignmentInfo) throws MXException, RemoteException {
		// The whole model is refreshed from activitySetMbo, and the list passed in is returned
		// unchanged.
		RefreshMXGanttModelHelper helper = new RefreshMXGanttModelHelper(MXServer.getMXServer(), MXServer.getMXServer().getMaximoDD(), getSKDDD(), this);
		helper.refreshModel(userInfo, activitySetMbo, (MXGanttModel) ganttModel);
		return activitiesToRefresh;
	}

	// ---------------------------------------------------------------- the rest of SKDAppServiceRemote

	/** As populateProjectData(UserInfo, MboRemote), for the project of the given id. */
	public void populateProjectData(UserInfo userInfo, String selectedSet) throws MXException, RemoteException {
		// selectedSet is a project id and must be numeric.
		populateProjectData(userInfo, getProject(userInfo, selectedSet));
	}

	/** The Gantt settings of the project of the given id. */
	public GanttConfigInfo getGanttConfigInfo(UserInfo userInfo, String selectedGanttConfig) throws MXException, RemoteException {
		return getGanttConfigInfo(userInfo, getProject(userInfo, selectedGanttConfig));
	}

	/** The user's locale and time zone, as the views format dates and texts. */
	public SKDUserLocaleData getSKDUserLocaleData(UserInfo userInfo) throws MXException, RemoteException {
		// The time zone is passed by its ID, or null when the user has none.
		return new SKDUserLocaleData(userInfo.getLocale(), userInfo.getTimeZone() == null ? null : userInfo.getTimeZone().getID());
	}

	public ISKDUIInfo getSKDUIInfo(UserInfo userInfo) throws MXException, RemoteException {
		// By default there is no selected configuration and no blank group.
		return getSKDUIInfo(userInfo, null, "false");
	}

	public ISKDUIInfo getSKDUIInfo(UserInfo userInfo, String ganttSelectedConfig) throws MXException, RemoteException {
		return getSKDUIInfo(userInfo, ganttSelectedConfig, "false");
	}

	/**
	 * What a view needs to start: the user's locale data and the activity data groups of the data
	 * dictionary in their order; addBlankRecord "true" puts a blank group first.
	 */
	public ISKDUIInfo getSKDUIInfo(UserInfo userInfo, String defaultSelectedconfig, String addBlankRecord) throws MXException, RemoteException {
		SKDUIInfo info = new SKDUIInfo();
		info.setSKDUserLocaleData(getSKDUserLocaleData(userInfo));
		if (Boolean.parseBoolean(addBlankRecord)) {
			// The blank group has an empty name and title and sequence -1, and comes ahead of the
			// dictionary groups in the UI info's list.
			info.getSKDDataGroupInfoSet().add(new SKDDataGroupInfoSet("", "", -1));
		}
		for (SKDDataGroupInfo g : getDataGroupInfoSet(userInfo, defaultSelectedconfig, "SKDACTIVITY")) {
			info.getSKDDataGroupInfoSet().add(new SKDDataGroupInfoSet(g.getGroupName(), g.getTitle(), g.getGroupSequence()));
		}
		return info;
	}

	/**
	 * Pairs each staging table with its own key column. The key is left out of a copy, so the
	 * copied rows do not carry the source rows' keys.
	 */
	private static final String[][] STAGING_TABLES = { { "SKDACTIVITY", "SKDACTIVITYID" }, { "SKDRESOURCE", "SKDRESOURCEID" },
			{ "SKDRESERVATION", "SKDRESERVATIONID" }, { "SKDCONSTRAINT", "SKDCONSTRAINTID" } };

	/** Copies the staging rows of the project selectedGanttConfig (its id) to the project given. */
	public void duplicateProjectData(UserInfo userInfo, String selectedGanttConfig, MboRemote ganttMainMbo) throws MXException, RemoteException {
		long from = Long.parseLong(selectedGanttConfig);
		long to = ganttMainMbo.getUniqueIDValue();
		try {
			Connection con = getDBConnection(userInfo.getConnectionKey());
			for (String[] t : STAGING_TABLES) {
				StringBuilder cols = new StringBuilder();
				// Columns are read from the database metadata by table name, so a column added to
				// a staging table is copied without changing this code.
				try (ResultSet rs = con.getMetaData().getColumns(null, null, t[0], null)) {
					while (rs.next()) {
						String c = rs.getString("COLUMN_NAME");
						if (!c.equalsIgnoreCase(t[1]) && !c.equalsIgnoreCase("SKDPROJECTID")) {
							cols.append(", ").append(c);
						}
					}
				}
				// For SKDACTIVITY this gives insert into SKDACTIVITY (skdprojectid, ID, NAME, ...)
				// select ?, ID, NAME, ... from SKDACTIVITY where skdprojectid = ?. Every row of
				// the source project is copied, deleted and modified flags included.
				String sql = "insert into " + t[0] + " (skdprojectid" + cols + ") select ?" + cols + " from " + t[0] + " where skdprojectid = ?";
				try (PreparedStatement ps = con.prepareStatement(sql)) {
					ps.setLong(1, to);
					ps.setLong(2, from);
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new SchedulerException("failedtopopulateactivities", new Object[] { ganttMainMbo.getString("NAME") }, e);
		}
		// The target project's cached model for this user is dropped, so its next request sees the
		// copied rows.
		removeFutureModel(userInfo, String.valueOf(to));
	}

	/** Alternate availability is not kept per project here: nothing to copy. */
	public void duplicateSKDAlternateAvail(UserInfo userInfo, String selectedGanttConfig, MboRemote ganttMainMbo) throws MXException, RemoteException {
	}

	/** Deletes the project's staging rows and drops the user's model of it. */
	public void deleteProjectData(UserInfo userInfo, MboRemote ganttMainMbo) throws MXException, RemoteException {
		try {
			Connection con = getDBConnection(userInfo.getConnectionKey());
			// Tables are cleared in the array's order. An SQL failure stops at that table and
			// reports key failedtogetmodel.
			for (String[] t : STAGING_TABLES) {
				try (PreparedStatement ps = con.prepareStatement("delete from " + t[0] + " where skdprojectid = ?")) {
					ps.setLong(1, ganttMainMbo.getUniqueIDValue());
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new SchedulerException("failedtogetmodel", new Object[] { ganttMainMbo.getString("NAME") }, e);
		}
		// Only this user's model of the project is dropped.
		removeFutureModel(userInfo, String.valueOf(ganttMainMbo.getUniqueIDValue()));
	}

	/** Whether the project's activities are already staged. */
	public boolean activitiesInitialized(MboRemote gantt) throws MXException, RemoteException {
		try (PreparedStatement ps = getDBConnection(gantt.getUserInfo().getConnectionKey()).prepareStatement(
				"select count(*) from skdactivity where skdprojectid = ? and initialized = 1")) {
			ps.setLong(1, gantt.getUniqueIDValue());
			try (ResultSet rs = ps.executeQuery()) {
				// True once at least one row is initialized; a project with no staged rows gives
				// false.
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new SchedulerException("failedtogetmodel", new Object[] { gantt.getString("NAME") }, e);
		}
	}

	/**
	 * Performs the scheduler action of the object (SKDACTION row of OBJECTNAME and ACTIONNAME): its server class
	 * (SKDACTCLASS) is given the user, the object and the project of the user's service bean, and executes on the
	 * selected records; its answer is returned.
	 */
	public Object performSkdAction(String object, UserInfo userInfo, String action, Object selectedSet, boolean parameterName,
			SKDAppServiceBeanRemote skdAppServiceBeanRemote) throws Exception, RemoteException {
		for (SKDActionInfo info : getSKDDD().getUidActionInfo().values()) {
			// Runs the first action whose object and action name match, ignoring case, and whose
			// class is not blank; entries with a blank class are passed over.
			if (!object.equalsIgnoreCase(info.getObjectName()) || !action.equalsIgnoreCase(info.getActionName()) || info.getSkdClassName() == null
					|| info.getSkdClassName().trim().isEmpty()) {
				continue;
			}
			// Builds a new instance per call through its no-argument constructor.
			Object skdAction = Class.forName(info.getSkdClassName().trim()).getDeclaredConstructor().newInstance();
			com.ibm.tivoli.maximo.skd.skdaction.SKDDefaultActionContext context = new com.ibm.tivoli.maximo.skd.skdaction.SKDDefaultActionContext();
			context.setUserInfo(userInfo);
			context.setObjectName(object);
			// Without a service bean, the project id is null.
			context.setProjectId(skdAppServiceBeanRemote == null ? null : skdAppServiceBeanRemote.getCurrentProjectid());
			context.setLogger(getServiceLogger());
			try {
				// Both methods are found by exact parameter types: the class needs a public
				// setSKDActionContext taking SKDDefaultActionContext and a public executeAction
				// taking List, or else NoSuchMethodException is thrown. selectedSet must be a
				// List, or invoke throws IllegalArgumentException.
				skdAction.getClass().getMethod("setSKDActionContext", context.getClass()).invoke(skdAction, context);
				return skdAction.getClass().getMethod("executeAction", List.class).invoke(skdAction, selectedSet);
			} catch (java.lang.reflect.InvocationTargetException e) {
				// The action's own exception is rethrown unwrapped; a cause that is not an
				// Exception, such as an Error, is rethrown still wrapped.
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
		}
		// With no matching action, a SchedulerException with key invalidaction is thrown.
		throw new SchedulerException("invalidaction", new Object[] { object, action });
	}

	public Date getServerDate() throws MXException, RemoteException {
		return new Date();
	}

	/**
	 * The periods (SKDASSETLOCPERIOD: work period, maintenance, operational) of the assets and locations of the given
	 * classifications.
	 */
	public ISKDAvailability getAvailabilities(UserInfo userInfo, String[] classstructureids) throws MXException, RemoteException {
		final ArrayList<ISKDAvailability.Period> periods = new ArrayList<ISKDAvailability.Period>();
		// With no classifications, the result is empty and no query runs.
		if (classstructureids == null || classstructureids.length == 0) {
			return () -> periods;
		}
		// One placeholder per id, used in both halves of the union: two ids give "?, ?".
		String in = String.join(", ", java.util.Collections.nCopies(classstructureids.length, "?"));
		// A location's periods are only those with no asset. Rows sort by type, key and start
		// time.
		String sql = "select 'ASSET', r.assetnum, r.siteid, r.description, p.periodtype, p.starttime, p.endtime from asset r join skdassetlocperiod p "
				+ "on p.assetnum = r.assetnum and p.siteid = r.siteid where r.classstructureid in (" + in + ") union all "
				+ "select 'LOCATIONS', r.location, r.siteid, r.description, p.periodtype, p.starttime, p.endtime from locations r join skdassetlocperiod p "
				+ "on p.location = r.location and p.siteid = r.siteid and p.assetnum is null where r.classstructureid in (" + in + ") order by 1, 2, 6";
		try (PreparedStatement ps = getDBConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey()).prepareStatement(sql)) {
			// Parameters i+1 fill the asset half and n+i+1 the location half: with two ids, 1 and
			// 2 go to assets, and 3 and 4 to locations.
			for (int i = 0; i < classstructureids.length; i++) {
				ps.setString(i + 1, classstructureids[i]);
				ps.setString(classstructureids.length + i + 1, classstructureids[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The key joins number and site: asset P-100 at site S1 gives P-100/S1.
					periods.add(new ISKDAvailability.Period(rs.getString(1), rs.getString(2) + "/" + rs.getString(3), rs.getString(4), rs.getString(5),
							rs.getTimestamp(6), rs.getTimestamp(7)));
				}
			}
		} catch (SQLException e) {
			throw new SchedulerException("failedtoloadresource", new Object[] { String.join(",", classstructureids) }, e);
		}
		return () -> periods;
	}

	/**
	 * The status of tool items by their rotating assets: OK when all of them are operating, WARN when some are, ERROR when
	 * none is, UNKNOWN for an item with no asset.
	 */
	public ISKDItemAvailability getItemAvailabilities(UserInfo userInfo, String[] itemnums) throws MXException, RemoteException {
		final HashMap<String, Integer> statuses = new HashMap<String, Integer>();
		String itemnum = null;
		try (PreparedStatement ps = getDBConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey())
				.prepareStatement("select count(*), sum(case when status = ? then 1 else 0 end) from asset where itemnum = ?")) {
			// The status parameter is set once and the item parameter once per item, reusing one
			// statement.
			ps.setString(1, "OPERATING");
			for (String item : itemnums == null ? new String[0] : itemnums) {
				// Kept so that an SQL failure names the item being read.
				itemnum = item;
				ps.setString(2, item);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					// Three assets with two operating give WARN, none operating gives ERROR, and
					// no assets gives UNKNOWN. A null sum reads as 0.
					int assets = rs.getInt(1);
					int operating = rs.getInt(2);
					statuses.put(item, assets == 0 ? ISKDItemAvailability.UNKNOWN : operating == assets ? ISKDItemAvailability.OK
							: operating > 0 ? ISKDItemAvailability.WARN : ISKDItemAvailability.ERROR);
				}
			}
		} catch (SQLException e) {
			throw new SchedulerException("failedtoloadresource", new Object[] { itemnum }, e);
		}
		return () -> statuses;
	}

	/** Gives the dispatch model the calendar of the project (the user's locale and time zone). */
	public void getShiftInfoForDispatch(UserInfo userInfo, MXGanttModel ganttModel, MboRemote mbo, boolean refreshAssignmentInfo) throws MXException, RemoteException {
		// Passes the project's own start and end dates, and no app cache.
		updateCalendarInfoInProject(mbo, userInfo, ganttModel, mbo.getDate("STARTDATE"), mbo.getDate("ENDDATE"), null, refreshAssignmentInfo);
	}

	/** Capacity planning is not part of this service: an empty model. */
	public IlvGanttModel getCapacityPlanningGapModel(UserInfo userInfo, SKDCapacityPlanningGapRequestParams requestParams) throws RemoteException, MXException {
		return new MXGanttModel();
	}

	/** Nothing in the program fills the travel-time matrix of a project this way (see updateTravelTimeMatrixFor): nothing is filled. */
	public boolean PopulateSKDOrigiDestMatrix(MboRemote skdMboRemote) throws MXException, RemoteException {
		return false;
	}

	/**
	 * Updates the travel-time matrix (SKDORIGINDESTMATRIX, hours) of the organization of project maxSchId with the map's
	 * travel times from each origin to each destination and from each place of skdFromDestMatrix to each of
	 * skdToOriginMatrix. A place's key is a service address, or WO and a work order id. Answers the rows written (a pair
	 * the map gives no time for is left as it was).
	 */
	public int updateTravelTimeMatrixFor(String maxSchId, Map<String, SKDMAPInputParamInfo> skdOriginList, Map<String, SKDMAPInputParamInfo> skdDestinationList,
			Map<String, SKDMAPInputParamInfo> skdFromDestMatrix, Map<String, SKDMAPInputParamInfo> skdToOriginMatrix, UserInfo userMaxInfo) throws Exception {
		// The organization is read from the project only when maxSchId is all digits; otherwise
		// rows are written with a null organization.
		String orgId = maxSchId == null || !maxSchId.matches("\\d+") ? null : getProject(userMaxInfo, maxSchId).getString("ORGID");
		int written = 0;
		List<Map<String, SKDMAPInputParamInfo>[]> blocks = new ArrayList<Map<String, SKDMAPInputParamInfo>[]>();
		// Two pairings are computed: origins to destinations, then skdFromDestMatrix to
		// skdToOriginMatrix. A pairing with a null or empty side is skipped.
		blocks.add(new Map[] { skdOriginList, skdDestinationList });
		blocks.add(new Map[] { skdFromDestMatrix, skdToOriginMatrix });
		Connection con = getDBConnection(userMaxInfo.getConnectionKey());
		for (Map<String, SKDMAPInputParamInfo>[] block : blocks) {
			if (block[0] == null || block[1] == null || block[0].isEmpty() || block[1].isEmpty()) {
				continue;
			}
			// The keys and values of one unmodified map iterate in the same order, so the i-th
			// time lines up with the keys taken here.
			List<String> from = new ArrayList<String>(block[0].keySet());
			List<String> to = new ArrayList<String>(block[1].keySet());
			List<Long> seconds = new com.ibm.tivoli.maximo.map.SpatialTravelTimeMatrix().calculateTravelTimeMatrixFor(new ArrayList<SKDMAPInputParamInfo>(block[0].values()),
					new ArrayList<SKDMAPInputParamInfo>(block[1].values()), userMaxInfo);
			// A null list writes nothing for the pairing, and a null entry leaves that pair's
			// existing row alone.
			for (int i = 0; seconds != null && i < seconds.size(); i++) {
				if (seconds.get(i) == null) {
					continue;
				}
				// Times come row by row: with n destinations, index i is origin i / n and
				// destination i % n. With 2 origins and 3 destinations, index 4 is origin 1 and
				// destination 1.
				String[] pair = { from.get(i / to.size()), to.get(i % to.size()) };
				// A key of WO followed by digits is a work order, so WO123 is stored as work order
				// 123; any other key is a service address.
				boolean[] wo = { pair[0].matches("WO\\d+"), pair[1].matches("WO\\d+") };
				// coalesce makes a null organization match rows with a null organization, so the
				// delete finds the pair's old row either way.
				try (PreparedStatement del = con.prepareStatement("delete from skdorigindestmatrix where coalesce(orgid, '') = coalesce(cast(? as varchar(8)), '') and "
						+ (wo[0] ? "fromworkorder" : "fromserviceaddress") + " = ? and " + (wo[1] ? "toworkorder" : "toserviceaddress") + " = ?");
						PreparedStatement ins = con.prepareStatement("insert into skdorigindestmatrix (orgid, fromserviceaddress, fromworkorder, toserviceaddress, toworkorder, traveltime) "
								+ "values (?, ?, ?, ?, ?, ?)")) {
					del.setString(1, orgId);
					ins.setString(1, orgId);
					for (int k = 0; k < 2; k++) {
						Long id = wo[k] ? Long.valueOf(pair[k].substring(2)) : null;
						del.setObject(2 + k, wo[k] ? id : pair[k]);
						ins.setString(2 + 2 * k, wo[k] ? null : pair[k]);
						ins.setObject(3 + 2 * k, id, java.sql.Types.BIGINT);
					}
					// Deletes and then inserts, so each pair keeps one row per organization.
					del.executeUpdate();
					// Seconds are stored as hours: 5400 seconds give 1.5.
					ins.setDouble(6, seconds.get(i) / 3600.0);
					// Counts inserted rows across both pairings.
					written += ins.executeUpdate();
				}
			}
		}
		return written;
	}

	/** Nothing in the program asks for dynamic scheduling: nothing is rescheduled. */
	public int dynamicScheduling(UserInfo userMaxInfo, long glavid, String maxSchId, boolean dynscheduling) throws MXException, RemoteException {
		return 0;
	}

	/** Saves the assignments the suggestion set made. */
	public void assignLaborCrewFromSuggestSet(MboSetRemote suggestSet, UserInfo userInfo, Date recalcSuggPredStartDate) throws MXException, RemoteException {
		// A null set saves nothing.
		if (suggestSet != null) {
			suggestSet.save();
		}
	}

	public Properties getSKDViewerProperties() throws RemoteException {
		return getALLSKDViewerProperties();
	}

	/** The template resource at the path, with each ${name} replaced by what the resolver gives. */
	public String loadTemplate(String dataDictionaryResourcePath, MboRemote ganttConfig, SKDTemplateResolver clientResolver) throws RemoteException, MXException {
		String text;
		// The leading slash is dropped because ClassLoader resource names take no leading slash.
		try (java.io.InputStream in = SKDAppService.class.getClassLoader().getResourceAsStream(dataDictionaryResourcePath.startsWith("/") ? dataDictionaryResourcePath.substring(1) : dataDictionaryResourcePath)) {
			if (in == null) {
				throw new SchedulerException("templatenotfound", new Object[] { dataDictionaryResourcePath });
			}
			// The resource is read whole as UTF-8; a missing resource or a read failure raises a
			// SchedulerException with key templatenotfound.
			text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new SchedulerException("templatenotfound", new Object[] { dataDictionaryResourcePath }, e);
		}
		// Without a resolver, the text comes back with its placeholders untouched.
		if (clientResolver == null) {
			return text;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\{([^}]+)\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = clientResolver.resolve(m.group(1));
			// quoteReplacement keeps a $ or a backslash in a value literal, and a null answer
			// leaves the placeholder as written. "Hello ${user}" with user resolved to USER1 gives
			// "Hello USER1".
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(v == null ? m.group() : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private RefreshMXGanttModelHelper refreshHelper() throws MXException {
		// Creates a new helper on each call.
		return new RefreshMXGanttModelHelper(MXServer.getMXServer(), MXServer.getMXServer().getMaximoDD(), getSKDDD(), this);
	}

	public List<MXReservation> refreshModel(UserInfo userInfo, MboRemote currentSet, MXGanttModel model) throws MXException, RemoteException {
		return refreshHelper().refreshModel(userInfo, currentSet, model);
	}

	public Map<Long, MboRemote> reloadWorkOrders(String oid, UserInfo userInfo) throws RemoteException, MXException {
		return refreshHelper().reloadWorkOrders(oid, userInfo);
	}

	public void refreshActivity(IMXActivity mxActivity, Map<Long, MboRemote> workOrdersMap) throws RemoteException, MXException {
		refreshHelper().refreshActivity(mxActivity, workOrdersMap);
	}

	/** Saves the new assignment; the activity's project model is built again on its next request. */
	public void createNewAssignment(MboRemote MXActivityMbo, MboRemote resourceAssignmentMbo, MXGanttModel model, UserInfo userInfo) throws RemoteException, MXException {
		// Saves the whole set the assignment belongs to; the model is then dropped for this user
		// so the next request rebuilds it.
		resourceAssignmentMbo.getThisMboSet().save();
		if (model != null) {
			removeFutureModel(userInfo, model.getProjectId());
		}
	}

	/** Deletes the assignment of the given id. */
	public void deleteAssignment(long glActivityId, UserInfo userInfo) throws RemoteException, MXException {
		MboSetRemote set = MXServer.getMXServer().getMboSet("ASSIGNMENT", userInfo);
		SqlFormat sqf = new SqlFormat("assignmentid = :1");
		sqf.setLong(1, glActivityId);
		set.setWhere(sqf.format());
		MboRemote a = set.getMbo(0);
		// If no assignment has that id, nothing is deleted.
		if (a != null) {
			a.delete();
			set.save();
		}
	}

	public void updateAssignment(MboRemote assignment, UserInfo userInfo) throws RemoteException, MXException {
		// Saves every pending change in the assignment's set.
		assignment.getThisMboSet().save();
	}

	/** Drops every model kept for the user. */
	public void removeCachedModels(UserInfo userInfo) throws RemoteException, MXException {
		// The prefix ends in a slash, so USER1's entries are removed while USER10/1 stays.
		String prefix = userInfo.getUserName() + "/";
		// removeIf on the key set view removes the entries from the map itself.
		models.keySet().removeIf(k -> k.startsWith(prefix));
	}

	// drops a web view's saved state of a project (BaseTreeGridMiniAppBean's clear_saved_state): the service
	// keeps no view states here (no view saves one), so there is nothing to drop.
	public void clearState(SKDState state) {
	}
}
