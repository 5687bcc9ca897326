/*
 * Refreshes an already loaded Gantt model in place, using only the scheduling rows whose
 * assignments changed after the model's recorded load time. refreshModel drives the sequence.
 * Activities are re-read from SKDACTIVITY and either merged into matching model nodes or attached
 * as new ones. Resources are taken from the model as they stand. Reservations are re-read and
 * matched to model reservations by object id. The source records behind the activities are then
 * scanned to fill properties and run data managers. The model's load time is both the cutoff for
 * the queries and is reset after a refresh that found activities, so the next refresh starts from
 * that point.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivityFactory;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXReservationFactory;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.util.GanttModelUtil;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SKDActivityAdjust;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import psdi.mbo.MaximoDD;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXException;

/**
 * SKD default helper refreshing existing gantt model
 */
public class RefreshMXGanttModelHelper {

	/**
	 * Collaborators shared by every method: the server opens record sets, maximoDD gives attribute
	 * types and unique id names, skdDD gives SKD object, data group and property metadata, and
	 * skdAppService does the shared initialization, linking and data manager work.
	 */
	private MXServer mxServer;
	private MaximoDD maximoDD;
	private SKDDD skdDD;
	private SKDAppService skdAppService;
	
	public RefreshMXGanttModelHelper(MXServer mxServer, MaximoDD maximoDD, SKDDD skdDD, SKDAppService skdAppService) {
		this.mxServer = mxServer;
		this.maximoDD = maximoDD;
		this.skdDD = skdDD; 
		this.skdAppService = skdAppService;
	}

	/**
	 * Method to reload partial data into existing model.
	 * @param userInfo the user info
	 * @param project the SKDPROJECT record
	 * @param model the MXGanttModel object to refresh
	 * @return A list of the refreshed MXReservation's
	 * @throws MXException
	 * @throws RemoteException
	 */
	public List<MXReservation> refreshModel(UserInfo userInfo, MboRemote project, MXGanttModel model) throws MXException, RemoteException {
		// The timer exists only in debug mode, so every tick and finish below is guarded by a null
		// check.
		LogTimeable ltLoader = null;
		List<MXReservation> reservations = new ArrayList<MXReservation>();

		if (Log.isDebug()) {
			ltLoader = LogTimeable.start("refreshModel: " + project.getString("skdprojectid"));
		}
		// Any exception from the steps below, checked or not, is logged and rethrown as a
		// SchedulerException carrying the project name.
		try {
			// Load all activities
			SKDAppService.ActivityData activityData = loadActivitiesForModelRefresh(userInfo, model, project);

			// Load all resources
			SKDAppService.ResourceData resourceData = loadResourcesFromModel(model);

			// Load all reservations
			SKDAppService.ReservationData reservationData = loadReservationsForModelRefresh(userInfo, model, project, 
						activityData, resourceData);

			// Activities are loaded first because reservations are attached only to activities in
			// the refreshed activity map. Scanning and the new load time happen only when at least
			// one changed activity was found; otherwise the old cutoff is kept for the next
			// refresh.
			if (activityData.getActivityMap().size() > 0) {
				if (ltLoader != null) {
					ltLoader.tick("Data Loaded");
				}

				// SCAN activities 
				HashMap<String, String> appDescMap = new HashMap<String, String>();
				// appDescMap starts empty on each refresh and is filled during the scan's app link
				// authorization pass.
				scanActivitiesForRefresh(userInfo, model, project, activityData, appDescMap);
				if (ltLoader != null) {
					ltLoader.tick("Activities Scanned");
				}

				// SCAN resources 
				if (ltLoader != null) {
					// Only timing marks are recorded for the resource and reservation stages:
					// resources were taken unchanged from the model, and reservations were already
					// merged while loading.
					ltLoader.tick("Resources Scanned");
				}

				// SCAN reservations 
				if (ltLoader != null) {
					ltLoader.tick("Reservations Scanned");
				}
				// Add reservations to model
				if (reservationData.getReservationList() != null) {
					// The returned list holds both reservations that already existed in the model
					// and newly created ones.
					reservations.addAll(reservationData.getReservationList());
				}
				
				// Setting model load date and time stamp for scheduled refresh task
				model.setLoadDateTime(new Date());
				
				if (ltLoader != null) {
					ltLoader.finish();
				}
			}

			// These two calls run whether or not any changed activity was found, and they see the
			// data maps built above.
			skdAppService.loadAdditionalActivities(userInfo, model, project, activityData);

			skdAppService.loadAdditionalReservations(userInfo, model, project, activityData, 
						resourceData, reservationData);
		} catch (Exception ex) {
			Object[] params = new Object[1];
			params[0] = project.getString("name");
			// With bidi enabled, the project name parameter is reformatted for the user's language
			// before it goes into the message.
			if (BidiUtils.isBidiEnabled()) {
				params[0] = BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name", (String) params[0], project
						.getUserInfo().getLangCode());
			}
			if (skdAppService.getServiceLogger().isErrorEnabled()) {
				skdAppService.getServiceLogger().error(ex);
			}
			throw new SchedulerException("failedtorefreshmodel", params, ex);
		}

		return reservations;
	}


	/**
	 * Builds a map from work order unique id to record for every work order referenced by a
	 * WORKORDER activity of the given project; refreshActivity reads from it. The map is empty
	 * when the project has none.
	 */
	public Map<Long, MboRemote> reloadWorkOrders(String projectID, UserInfo userInfo) throws RemoteException, MXException {
		Map<Long, MboRemote> workOrdersByID = new HashMap<Long, MboRemote>();
		MboSetRemote workOrderSet = mxServer.getMboSet("WORKORDER", userInfo);
		// Populate the workorders map that will be used after scan activity
		StringBuilder sql = new StringBuilder();
		sql.append("workorderid in (select objectid from skdactivity where skdprojectid = :1");
		sql.append(" and objectname = 'WORKORDER')");
		SqlFormat sqf = new SqlFormat(sql.toString());
		// The project id is bound through SqlFormat using the SKDACTIVITY.SKDPROJECTID attribute's
		// type rather than being pasted into the text.
		sqf.setObject(1, "SKDACTIVITY", "SKDPROJECTID", projectID);

		workOrderSet.setWhere(sqf.format());
		// count() fixes the number of rows, and each row is then fetched by position.
		int count = workOrderSet.count();
		for (int i = 0; i < count; i++) {
			MboRemote workOrder = workOrderSet.getMbo(i);
			workOrdersByID.put(workOrder.getUniqueIDValue(), workOrder);
		}
		return workOrdersByID;
	}
	
	/**
	 * Copies WTALERT from the matching work order onto the activity. An activity with WORKORDERID
	 * 0 is skipped, and one whose id is missing from the map keeps its current value; for example,
	 * WORKORDERID 1234 with record 1234 in the map gets that record's WTALERT.
	 */
	public void refreshActivity(IMXActivity activity, Map<Long, MboRemote> workOrdersByID) throws RemoteException, MXException {
		// Copy the workorder WTALERT value to the workorder activity
		if (activity.getLong("WORKORDERID") != 0) {
			MboRemote workOrder = workOrdersByID.get(activity.getLong("WORKORDERID"));
			if (workOrder != null) {
				String productCode = workOrder.getString("WTALERT");
				activity.setProperty("WTALERT", productCode);
			}
		}
	}
	
	/**
	 * Builds resource data from the model without reading the database. Every resource is indexed
	 * by ID. Only resources that have both _OBJECTNAME and _REFOBJECTNAME add to the object-name
	 * map, which lists sorted reference names per object name. The data is marked as needing no
	 * initialization.
	 */
	private SKDAppService.ResourceData loadResourcesFromModel(MXGanttModel model) {
		SKDAppService.ResourceData resourceData = skdAppService.new ResourceData();
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		HashMap<String, MXResource> resourceMap = new HashMap<String, MXResource>();
		Iterator<IlvResource> iterator = model.resourcePreorderIterator();

		while(iterator.hasNext()) {
			MXResource resource = (MXResource)iterator.next();
			resourceMap.put(resource.getID(), resource);

			String objectName = resource.getString("_OBJECTNAME");
			String refObjectName = resource.getString("_REFOBJECTNAME");
			if (objectName == null || refObjectName == null) {
				continue;
			}

			TreeSet<String> refObjectNames = objectNames.get(objectName);
			if (refObjectNames == null) {
				refObjectNames = new TreeSet<String>();
				objectNames.put(objectName, refObjectNames);
			}
			refObjectNames.add(refObjectName);
		}

		resourceData.setObjectNames(objectNames);
		resourceData.setResourceMap(resourceMap);
		resourceData.setInitializationNeeded(false);
		return resourceData;
	}

	/**
	 * Unlike the debug-only timer in refreshModel, this timer always runs, and finally closes it
	 * even when loading throws.
	 */
	protected SKDAppService.ActivityData loadActivitiesForModelRefresh(UserInfo userInfo, MXGanttModel model, MboRemote project)
			throws MXException, RemoteException {
		LogTimeable lt = LogTimeable.start("loadActivities");
		try {
			SKDAppService.ActivityData activityData = refreshActivityDataFromDB(userInfo, model, project);
			return activityData;
		} finally {
			lt.finish();
		}
	}
	
	/**
	 * Refreshes activity property data into existing gantt model.
	 * @param userInfo
	 * @param model
	 * @param project
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected SKDAppService.ActivityData refreshActivityDataFromDB(UserInfo userInfo, MXGanttModel model, 
			MboRemote project) throws MXException, RemoteException {
		// activityMap collects every activity touched by this refresh, new or existing, keyed by
		// SKD activity ID.
		HashMap<String, MXActivity> activityMap = new HashMap<String, MXActivity>();
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();
		// Server date used below as the fallback for missing start or end times.
		Date currentDate = mxServer.getDate();

		MboSetRemote activitySet = project.getMboSet("SKDACTIVITY");
		// Selects the project's ASSIGNMENT activities whose assignment CHANGEDATE is after the
		// model's load time. It also selects the WORKORDER activities that are parents of such
		// assignment activities. :1 is bound to the project's unique id and :2 to the load time.
		StringBuilder strSql = new StringBuilder("(SKDPROJECTID = :1 AND OBJECTNAME = 'ASSIGNMENT' AND OBJECTID IN (SELECT ASSIGNMENTID FROM ASSIGNMENT WHERE CHANGEDATE > :2)) OR ");
		strSql.append("(SKDPROJECTID = :1 AND OBJECTNAME = 'WORKORDER' AND ID IN (SELECT PARENTID FROM SKDACTIVITY WHERE ");
		strSql.append("(SKDPROJECTID = :1 AND OBJECTNAME = 'ASSIGNMENT' AND OBJECTID IN (SELECT ASSIGNMENTID FROM ASSIGNMENT WHERE CHANGEDATE > :2))))");
		SqlFormat sqf = new SqlFormat(strSql.toString());
		sqf.setLong(1, project.getUniqueIDValue());
		sqf.setTimestamp(2, model.getLoadDateTime());

		activitySet.setWhere(sqf.format());
		// Descending order puts 'WORKORDER' before 'ASSIGNMENT', so a parent work order is already
		// in activityMap when its assignment looks it up for default times.
		activitySet.setOrderBy("OBJECTNAME DESC"); // Sort puts workorders in front of assignments

		activitySet.setFlag(39L, true);

		activitySet.reset();

		// Holds only newly created activities by ID until the loop ends, when they are hung under
		// their data group or parent in the model.
		HashMap<String, MXHierarchyNode> unjoinedNodes = new HashMap<String, MXHierarchyNode>();
		HashMap<String, SKDObjectInfo> objInfoMap =
			skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");

		// Since apps can add new data group to main SKD app activity, 
		// always look for new data group from database
		HashMap<String, SKDDataGroupInfo> dataGroupInfoMap =
			skdDD.getDataGroupInfoList("SKDACTIVITY");

		// Groups defined for this project are added over the database list; a group with the same
		// name replaces the earlier entry.
		TreeSet<SKDDataGroupInfo> groupInfoSet = skdAppService.getDataGroupInfoSet(project.getUserInfo(), project.getUniqueIDValue()+"", "SKDACTIVITY");
		Iterator<SKDDataGroupInfo> groupNameIterator = groupInfoSet.iterator();
		while(groupNameIterator.hasNext()) {
			SKDDataGroupInfo groupInfo = groupNameIterator.next();
			dataGroupInfoMap.put(groupInfo.getGroupName(), groupInfo);
		} // end while loop

		// Maps a data group name to that group's dummy activity when it already exists in the
		// model; populateActivityNode uses it as the attach point.
		HashMap<String, MXActivity> dataGroupActivityMap = new HashMap<String, MXActivity>();

		String currentGroupName = null;
		boolean initializationNeeded = false;
		MXActivity generalActivity = null;

		// The loop has no bound and ends when getMbo returns null past the last row.
		for (int j=0;; j++) {
			MboRemote activity = activitySet.getMbo(j);
			if (activity == null) {
				break;
			}

			boolean newActivity = false;
			String id = activity.getString("ID");
			String name = activity.getString("NAME");
			Date startTime = activity.getDate("STARTTIME");
			Date endTime = activity.getDate("ENDTIME");
			String parentId = activity.getString("PARENTID");
			// A null PARENTID is carried as a Java null so map lookups and the _PARENTID property
			// see no parent.
			boolean parentIdIsNull = activity.isNull("PARENTID");
			String objectName = activity.getString("OBJECTNAME");
			String refObjectName = activity.getString("REFOBJNAME");
			Long objectId = activity.getLong("OBJECTID");
			boolean activityInitialized = activity.getBoolean("INITIALIZED");
			double duration = activity.getDouble("DURATION");
			
			// A null MODIFIED counts as not modified, which lets the WAITASGN default below apply.
			boolean modified = false ;
			if(!activity.isNull("MODIFIED")){
				modified = activity.getBoolean("MODIFIED");
			}

			// Reference names for each object name are ordered by data group and object sequence,
			// which is the order the scan later visits them in.
			TreeSet<String> refObjectNames = objectNames.get(objectName);
			if (refObjectNames == null) {
				refObjectNames = new TreeSet<String>(skdAppService.new GroupAndObjectSeqComparator(dataGroupInfoMap, objInfoMap));
				objectNames.put(objectName, refObjectNames);
			}

			refObjectNames.add(refObjectName);

			// One uninitialized row is enough to flag the whole activity set as needing
			// initialization.
			if(!activityInitialized) {
				initializationNeeded = true;
			}

			if (parentIdIsNull) {
				parentId = null;
			}

			boolean markStartTimeModified = false;
			boolean markEndTimeModified = false;
			String useWith=project.getString("USEWITH");
			boolean defaultscenario=project.getBoolean("DFLTSCENARIO");

			// Assignment rows in GRPASSIGN or RLASSIGN projects, and ASSIGNREPLOC rows in
			// RLCAPACITY projects, take default times from their parent work order activity; all
			// other rows fall back to the server date.
			if ((useWith != null && (useWith.equals("GRPASSIGN") || useWith.equals("RLASSIGN")) && refObjectName.equals("ASSIGNMENT")) || 
					(useWith.equals("RLCAPACITY") && refObjectName.equals("ASSIGNREPLOC"))) {
				String status = null;
				if (activity.getString("STATUS") != null) {
					// STATUS is translated through the ASSTAT domain to its internal value, so the
					// WAITASGN test works for any synonym.
					status = ((Mbo) activity).getTranslator().toInternalString("ASSTAT", activity.getString("STATUS"));	
				}
				MXActivity parentActivity = activityMap.get(parentId);
				// The start is reset when it is null, or when an unmodified WAITASGN assignment
				// starts before its parent. Example: the parent starts at 08:00 and the record
				// says 07:00, so the start becomes 08:00.
				if (activity.isNull("STARTTIME") || (!modified && status != null &&  status.equals("WAITASGN") && startTime.before(parentActivity.getStartTime()))){		
					if (parentActivity != null) {
						startTime = parentActivity.getStartTime();
						if (duration != 0) {
							Calendar cal = GregorianCalendar.getInstance();
							cal.setTime(startTime);
							// Duration is in hours: 2.5 hours gives 9000 seconds, so a 08:00
							// parent start yields a 10:30 end. With duration 0 the row's own end
							// time is kept.
							int durationInSecond = (int) (duration * 60 * 60);
							cal.add(Calendar.SECOND, durationInSecond);
							endTime = cal.getTime();
						}
					}
					// Reached when no parent activity was found, so the server date fills in.
					if (startTime == null) {
						startTime = currentDate;
					}				
					// Marked so the defaulted time is treated as a change to the activity.
					markStartTimeModified = true;
				}
				// Only a null ENDTIME is defaulted here; an end computed from the parent above
				// takes priority over the server date.
				if (activity.isNull("ENDTIME")) {				
					if (endTime == null) {
						endTime = currentDate;
					}
					markEndTimeModified = true;
				}	
			}
			else {
				// Rows outside the assignment rule only get null times replaced by the server
				// date.
				if (activity.isNull("STARTTIME")) {		
					startTime = currentDate;
					markStartTimeModified = true;
				} 
				if (activity.isNull("ENDTIME")) {		
					endTime = currentDate;
					markEndTimeModified = true;
				}
			}
			// Get object info for this object name
			SKDObjectInfo objectInfo = objInfoMap.get(objectName);

			// Check if we already have one
			generalActivity = (MXActivity)GanttModelUtil.findActivityById(id, model.getRootActivity(), model);

			// An existing model activity is reused and overwritten in place. Otherwise a new
			// activity is created with the resolved interval, but it is not in the model until
			// populateActivityNode attaches it.
			if (generalActivity == null) {
				newActivity = true;
				generalActivity = activityFactory.createActivity(new IlvTimeInterval(startTime, endTime));
			}

			if (BidiUtils.isBidiEnabled()) {
				// If we are in bidi enabled mode, we parse non-numeric characters and reverse them
				name = BidiUtils.applyBidiAttributes("SKDACTIVITY", "NAME", name, project.getUserInfo().getLangCode());
			}

			// Set activity values
			generalActivity.setName(name);
			generalActivity.setID(id);
			generalActivity.setProperty("_PARENTID", parentId);
			generalActivity.setProperty("_OBJECTNAME", objectName);
			generalActivity.setProperty("_REFOBJECTNAME", refObjectName);
			generalActivity.setProperty("_OBJECTID", objectId);
			generalActivity.setProperty("_INITIALIZED", new Boolean(activityInitialized));
			// These original times are the values before shift adjustment; the scan overwrites
			// them after adjusting.
			generalActivity.setProperty("_ORIGINALSTARTTIME", startTime);
			generalActivity.setProperty("_ORIGINALENDTIME", endTime);
			generalActivity.setProperty("_READONLY", Boolean.valueOf(false));
			// objectInfo comes from the SKDACTIVITY object metadata for this object name and also
			// decides the data group handled after the loop body.
			generalActivity.setProperty("_DATAGROUPNAME", objectInfo.getDataGroupName());

			// Get mxduration
			generalActivity.setProperty("MXDURATION", new Double(duration));

			// Set PC Physical Comp and Activity Hrs, Task Comp
			generalActivity.setProperty("PCPHYS", Double.valueOf(activity.getDouble("PCPHYS")));
			generalActivity.setProperty("PCACTHRS", Double.valueOf(activity.getDouble("PCACTHRS")));
			generalActivity.setProperty("PCTASKCOMP", Double.valueOf(activity.getDouble("PCTASKCOMP")));

			// Set early/late dates and float
			generalActivity.setProperty("EARLYSTART", activity.getDate("EARLYSTART"));
			generalActivity.setProperty("EARLYFINISH", activity.getDate("EARLYFINISH"));
			generalActivity.setProperty("LATESTART", activity.getDate("LATESTART"));
			generalActivity.setProperty("LATEFINISH", activity.getDate("LATEFINISH"));
			generalActivity.setProperty("FLOATVAL", Double.valueOf(activity.getDouble("FLOATVAL")));
			// Set CRITICAL, here null means false
			if (activity.isNull("CRITICAL")) {
				generalActivity.setProperty("CRITICAL", Boolean.FALSE);
			} else {
				generalActivity.setProperty("CRITICAL", Boolean.valueOf(activity.getBoolean("CRITICAL")));
			}
			// These flags keep whether the database value was null, because startTime and endTime
			// may already hold defaults.
			if (activity.isNull("STARTTIME")) {
				generalActivity.setProperty("_ORIGINALSTARTTIMENULL", Boolean.valueOf(true));
			} else {
				generalActivity.setProperty("_ORIGINALSTARTTIMENULL", Boolean.valueOf(false));
			}
			if (activity.isNull("ENDTIME")) {
				generalActivity.setProperty("_ORIGINALENDTIMENULL", Boolean.valueOf(true));
			} else {
				generalActivity.setProperty("_ORIGINALENDTIMENULL", Boolean.valueOf(false));
			}
			// The raw MODIFIED value is kept as an integer in _UNCOMMITTED.
			generalActivity.setProperty("_UNCOMMITTED", Integer.valueOf(activity.getInt("MODIFIED")));

			// In a GRPASSIGN project that is not the default scenario, assignment activities are
			// marked authorized and assigned. An OBJECTID of 0 is also flagged as an added
			// assignment.
			if (useWith != null && useWith.equals("GRPASSIGN") && !defaultscenario && objectName.equals("ASSIGNMENT")) {
				generalActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
				generalActivity.setProperty("_INTERNALSTATUS", "ASSIGNED");
				if (objectId.longValue() == 0L) {
					generalActivity.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTADDED");
				}
			}

			// The modified marks are set after the properties but before the interval is applied
			// below.
			if (markStartTimeModified) {
				generalActivity.markStartTimeModified();
			}
			if (markEndTimeModified) {
				generalActivity.markEndTimeModified();
			}

			HashMap<String, SKDPropertyInfo> propertyInfoMap =
				skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);

			// Only persistent properties with a non-empty SKD attribute name that exists on
			// SKDACTIVITY are copied from the row, using that attribute's type; non-persistent
			// properties are filled later from the source record during the scan.
			Iterator<String> propertyIterator = propertyInfoMap.keySet().iterator();
			while(propertyIterator.hasNext()) {
				String propertyName = propertyIterator.next();
				SKDPropertyInfo propertyInfo = propertyInfoMap.get(propertyName);

				// The labeled block lets break skip_property move straight to the next property.
				skip_property: {
					if(propertyInfo.isPersistent()) {
						String skdAttributeName = propertyInfo.getSKDAttrName();
						if (skdAttributeName == null || skdAttributeName.equals("")) {
							break skip_property;      
						}

						// Get Type
						MboSetInfo mboSetInfo = maximoDD.getMboSetInfo("SKDACTIVITY");
						MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
						if (mboValueInfo == null) {
							break skip_property;
						}

						// Get attribute value from database
						skdAppService.populateSKDPropValue(generalActivity, propertyName, mboValueInfo.getTypeAsInt(), activity,
								propertyInfo.getSKDAttrName());
					}
				}
			}

			// Activity initialization:
			// To initialize the activity, its start time and end time must be set here.
			generalActivity.setTimeInterval(startTime, endTime);        
			// The start and end are also set on their own after the interval, so a new activity
			// gets its times initialized before it joins the model.
			generalActivity.setStartTime(startTime);
			generalActivity.setEndTime(endTime);      

			// A later row with the same ID would replace the earlier entry.
			activityMap.put(id, generalActivity);

			// The group dummy lookup runs only when the data group differs from the previous
			// row's, compared case-insensitively. A group with no dummy in the model gets no map
			// entry.
			if ((currentGroupName == null) ||
					!currentGroupName.equalsIgnoreCase(objectInfo.getDataGroupName())) {
				// A new Data Group is encountered
				currentGroupName = objectInfo.getDataGroupName();
				SKDDataGroupInfo groupInfo = dataGroupInfoMap.get(currentGroupName);

				MXActivity groupDummyActivity = (MXActivity)
					GanttModelUtil.findActivityById(groupInfo.getGroupName(), model.getRootActivity(), model);
				if (groupDummyActivity != null) {
					dataGroupActivityMap.put(currentGroupName, groupDummyActivity);
				}
			}

			// Only new activities go into unjoinedNodes; existing ones already hang in the model.
			if (newActivity) {
				generalActivity.setProperty("_ASSIGNMENTADDED", Boolean.TRUE);
				skdAppService.addToUnjoinedNodes(unjoinedNodes, id, parentId, generalActivity);
			}

		} // end for loop
		// populate the node and bind it with Model object
		populateActivityNode(unjoinedNodes, model.getRootActivity(), dataGroupActivityMap, model);
		// initializationNeeded reports whether any refreshed row was uninitialized; resolving that
		// is left to the caller of this data.
		SKDAppService.ActivityData activityData = skdAppService.new ActivityData();
		activityData.setObjectNames(objectNames);
		activityData.setActivityMap(activityMap);
		activityData.setInitializationNeeded(initializationNeeded);

		// Dummy child nodes are linked only after the new activities have been attached to the
		// model.
		skdAppService.linkChildDummyNode(userInfo, project, model, activityData);

		return activityData;
	}
	
	/**
	 * Reservations are merged against the refreshed activities and the model's resources. If any
	 * refreshed reservation row was uninitialized, the reservations are initialized and the
	 * changes saved at once.
	 */
	protected SKDAppService.ReservationData loadReservationsForModelRefresh(UserInfo userInfo, MXGanttModel model, MboRemote project, 
			SKDAppService.ActivityData activityData, SKDAppService.ResourceData resourceData) throws MXException, RemoteException {
		HashMap<String, MXActivity> activityMap = activityData.getActivityMap();
		HashMap<String, MXResource> resourceMap = resourceData.getResourceMap();
		SKDAppService.ReservationData reservationData = refreshReservationDataFromDB(userInfo, model, project, activityMap, resourceMap);
		boolean initializationNeeded = reservationData.isInitializationNeeded();

		if (initializationNeeded) {
			ArrayList<MXReservation> modifiedReservations = skdAppService.initializeReservations(userInfo, project, reservationData);
			skdAppService.saveInitializedReservationChanges(userInfo, project, modifiedReservations);
		}

		return reservationData;
	}
	
	protected SKDAppService.ReservationData refreshReservationDataFromDB(UserInfo userInfo, MXGanttModel model, MboRemote project,
			HashMap<String, MXActivity> activityMap, HashMap<String, MXResource> resourceMap) throws MXException, RemoteException {
		// Object name to reference names for the refreshed reservations, kept in natural string
		// order.
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		ArrayList<MXReservation> reservationList = new ArrayList<MXReservation>();
		MXReservationFactory reservationFactory = skdAppService.getNewMXReservationFactoryInstance();

		MboSetRemote reservationSet = project.getMboSet("SKDRESERVATION");
		// Same change cutoff as the activity query: only assignment reservations whose ASSIGNMENT
		// changed after the model's load time.
		StringBuilder strSql = new StringBuilder("SKDPROJECTID = :1 AND OBJECTNAME = 'ASSIGNMENT' AND OBJECTID IN (SELECT ASSIGNMENTID FROM ASSIGNMENT WHERE CHANGEDATE > :2)");
		SqlFormat sqf = new SqlFormat(strSql.toString());
		sqf.setLong(1, project.getUniqueIDValue());
		sqf.setTimestamp(2, model.getLoadDateTime());
		reservationSet.setWhere(sqf.format());
		reservationSet.reset();
		reservationSet.setFlag(39L, true);
		boolean initializationNeeded = false; 

		for(int j=0;; j++) {
			boolean newReservation = false;
			MboRemote reservation = reservationSet.getMbo(j);

			if (reservation == null) {
				break;
			}

			String activityId = reservation.getString("SKDACTIVITYID");
			String resourceId = reservation.getString("SKDRESOURCEID");
			String objectName = reservation.getString("OBJECTNAME");
			String refObjectName = reservation.getString("REFOBJNAME");
			Long objectId = reservation.getLong("OBJECTID");
			boolean reservationInitialized = reservation.getBoolean("INITIALIZED");

			TreeSet<String> refObjectNames = objectNames.get(objectName);

			if (refObjectNames == null) {
				refObjectNames = new TreeSet<String>();
				objectNames.put(objectName, refObjectNames);
			}

			refObjectNames.add(refObjectName);

			// Counted before the activity check, so a skipped reservation can still require
			// initialization.
			if (!reservationInitialized) {
				initializationNeeded = true;
			}

			// Reservations whose activity was not refreshed are skipped and leave the model
			// untouched.
			MXActivity activity = activityMap.get(activityId);

			if (activity == null) {
				continue;
			}

			// The resource may be null when its ID is not among the model's resources.
			MXResource resource = resourceMap.get(resourceId);

			MXReservation generalReservation = null;
			// An existing reservation is found by walking the activity's reservations and taking
			// the first one whose _OBJECTID equals the row's OBJECTID.
			Iterator<IlvReservation> resIter = model.reservationIterator(activity);

			while(resIter.hasNext()) {
				MXReservation res = (MXReservation)resIter.next();
				if (res != null && res.getLong("_OBJECTID")==objectId.longValue()) {
					generalReservation = res;
					break;
				}
			}

			if (generalReservation == null) {
				newReservation = true;
				generalReservation = reservationFactory.createReservation(resource, activity);
			}

			generalReservation.setProperty("_OBJECTNAME", objectName);
			generalReservation.setProperty("_REFOBJECTNAME", refObjectName);
			generalReservation.setProperty("_OBJECTID", objectId);
			generalReservation.setProperty("_INITIALIZED", new Boolean(reservationInitialized));
			HashMap<String, SKDPropertyInfo> propertyInfoMap =
				skdDD.getPropertyInfoMap("SKDRESERVATION", objectName);

			Iterator<String> propertyIterator = propertyInfoMap.keySet().iterator();

			while(propertyIterator.hasNext()) {
				String propertyName = propertyIterator.next();
				SKDPropertyInfo propertyInfo = propertyInfoMap.get(propertyName);
				skip_property: {

					if (propertyInfo.isPersistent()) {
						String skdAttributeName = propertyInfo.getSKDAttrName();

						if (skdAttributeName == null || skdAttributeName.equals("")) {
							break skip_property;      
						}

						// Get Type
						MboSetInfo mboSetInfo = maximoDD.getMboSetInfo("SKDRESERVATION");
						MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
						if (mboValueInfo == null) {
							break skip_property;
						}

						// Get attribute value from database
						skdAppService.populateSKDPropValue(generalReservation, propertyName, mboValueInfo.getTypeAsInt(),
								reservation, propertyInfo.getSKDAttrName());
					}
				}
			}

			// Only new reservations are added to the model. Their neighbours on the same resource
			// are then recorded on the activity as PREVASSIGNMENT and NEXTASSIGNMENT, by ID.
			if (newReservation) {
				generalReservation.setProperty("_ASSIGNMENTADDED", Boolean.TRUE);
				model.addReservation(generalReservation);
				MXActivity previousActivity = GanttModelUtil.getRelatedActivity(model, activity, resource, 
						GanttModelUtil.NodeLocation.PREVIOUS);
				MXActivity nextActivity = GanttModelUtil.getRelatedActivity(model, activity, resource, 
						GanttModelUtil.NodeLocation.NEXT);
				if (previousActivity != null) {
					activity.setProperty("PREVASSIGNMENT", previousActivity.getID());
				}
				if (nextActivity != null) {
					activity.setProperty("NEXTASSIGNMENT", nextActivity.getID());
				}      
			}

			// Add reservation to the reservation list

			reservationList.add(generalReservation);
		} // end for loop

		SKDAppService.ReservationData reservationData = skdAppService.new ReservationData();
		reservationData.setObjectNames(objectNames);
		reservationData.setReservationList(reservationList);
		reservationData.setInitializationNeeded(initializationNeeded); 

		return reservationData;
	}
	
	/**
	 * Loads the source records behind the refreshed activities, grouped by object name and
	 * reference object name. For each match it authorizes the activity, applies project and
	 * non-persistent properties, runs its data managers and adjusts its times to the merged shift
	 * list. A second pass over every model activity runs data managers with the model and collects
	 * app link authorization. Dummy activities left without children are then removed.
	 */
	protected void scanActivitiesForRefresh(UserInfo userInfo, MXGanttModel model, MboRemote project, 
			SKDAppService.ActivityData activityData, HashMap<String, String> appDescMap) throws MXException, RemoteException {

		LogTimeable lt = LogTimeable.start("scanActivities: TOTAL");

		HashMap<String, TreeSet<String>> objectNames = activityData.getObjectNames();
		HashMap<String, SKDObjectInfo> objInfoMap =
			skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");

		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> propInfoMapByObjectName =
			skdDD.getPropertyInfoMapBySKDObjectName("SKDACTIVITY");

		LogTimeable ltLoop = null;
		LogTimeable ltLoopRefObjectName = null;

		Iterator objNameIterator = objectNames.keySet().iterator();

		while(objNameIterator.hasNext())
		{
			String objectName = (String)objNameIterator.next();

			if (Log.isDebug()) {
				ltLoop = LogTimeable.start("scanActivities: Load: " + objectName);
			}

			TreeSet<String> refObjectNameSet = objectNames.get(objectName);
			Iterator<String> refObjIterator = refObjectNameSet.iterator();

			while(refObjIterator.hasNext())
			{
				String refObjName = refObjIterator.next();

				if (Log.isDebug()) {
					Log.debug("scanActivities: refObjName {}", new Object[] { refObjName });
					ltLoopRefObjectName = LogTimeable.start("scanActivities: RefObjName: " + refObjName);
				}

				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());

				// Refreshed activities of this reference object, keyed by object id; only their
				// ids go into the query below.
				HashMap<Long, MXActivity> activitiesByObjectId = activityData.getActivities(refObjName);

				String uniqueIdName = maximoDD.getMboSetInfo(refObjName).getUniqueIDName();

				StringBuffer whereBuf = new StringBuffer();

				whereBuf.append(uniqueIdName);
				whereBuf.append(" in (select objectid from skdactivity where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("' and objectid in (");
				// The comma is added while more ids remain: for ids 5, 7 and 9, size counts 3, 2,
				// 1, so commas follow 5 and 7 but not 9, giving "5,7,9".
				int size = activitiesByObjectId.size();
				for (Long objectID : activitiesByObjectId.keySet()) {
					whereBuf.append(objectID);
					if ((size-1) > 0) {
						whereBuf.append(",");
					}
					size--;
				}
				whereBuf.append("))");

				objectSet.setWhere(whereBuf.toString());

				// Get object info for this object name
				SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);

				// Without property metadata for this reference object, the copy of non-persistent
				// properties is skipped.
				HashMap<String, SKDPropertyInfo> propInfoMap = null; 
				if (propInfoMapByObjectName != null) {
					propInfoMap = propInfoMapByObjectName.get(refObjName);
				}

				// Create SKDActivityAdjust instance for current project
				// in order to adjust activity start and end times
				SKDActivityAdjust actAdjust = new SKDActivityAdjust(userInfo.getLocale(), userInfo.getTimeZone());

				// The null row past the end closes and cleans up the set and stops the
				// per-reference timer before leaving the loop.
				for (int i=0;;i++) {
					MboRemote object = objectSet.getMbo(i);

					if (object == null) {
						objectSet.close(); //just in case, we can close the set
						objectSet.cleanup();
						if (ltLoopRefObjectName != null) {
							ltLoopRefObjectName.finish();
						}
						break;
					}

					Long objectId = new Long(object.getUniqueIDValue());
					MXActivity activity = activitiesByObjectId.get(objectId);

					// Records whose id matches no refreshed activity are skipped.
					if (activity != null) {
						activity.setProperty("_AUTHORIZED", Boolean.TRUE);

						// Set project properties to activity
						skdAppService.setProjectPropertiesToActivity(activity, project);

						if (propInfoMap != null) {
							Iterator propInfoIterator = propInfoMap.values().iterator();
							while(propInfoIterator.hasNext()) {
								SKDPropertyInfo propertyInfo = (SKDPropertyInfo)propInfoIterator.next();
								int type = 0;
								// Only non-persistent properties with an attribute name are filled
								// from the source record. A dotted name resolves to a related
								// record, and its type is looked up with the part after the first
								// dot; for example, "ASSET.DESCRIPTION" gives "DESCRIPTION". The
								// type stays 0 when no value info is found.
								if(!propertyInfo.isPersistent() && propertyInfo.getAttrName() != null)
								{
									MboRemote rmbo = ((Mbo)object).getMboForAttribute(propertyInfo.getAttrName());
									MboValueInfo mvi = null;
									if (rmbo == null) {
										rmbo = object;
									}
									if (rmbo == object) {
										mvi = object.getThisMboSet().getMboSetInfo().getMboValueInfo(propertyInfo.getAttrName());
									} else {
										String attributeName = null;
										int index = propertyInfo.getAttrName().indexOf('.');
										if (index != -1) {
											attributeName = propertyInfo.getAttrName().substring(index+1);
										}
										mvi = 
												rmbo.getThisMboSet().getMboSetInfo().getMboValueInfo(attributeName);
									}
									if(mvi != null) {
										type = mvi.getTypeAsInt();
									}
									skdAppService.populateSKDPropValue(activity, propertyInfo.getPropertyName(), type, object, propertyInfo.getAttrName());
								}
							}
						}

						// Invoke data managers
						Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();

						while(objMgrInfoIterator.hasNext()) {
							SKDObjectManagerInfo objectManagerInfo
							= objMgrInfoIterator.next();
							Object dmgr = skdAppService.getDataManagerInstance(objectManagerInfo);

							// A configured manager that is not an ActivityDataManager stops the
							// refresh with "invalidclass"; a null manager is simply skipped.
							if (dmgr != null && dmgr instanceof ActivityDataManager == false) {
								Object[] params = new Object[1];
								params[0] = dmgr.getClass().getName();
								if (BidiUtils.isBidiEnabled()) {
									params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo
											.getLangCode());
								}
								throw new SchedulerException("invalidclass", params);
							}

							ActivityDataManager admgr = (ActivityDataManager)dmgr;

							if (admgr != null) {
								// Each manager gets a fresh context for this project and reference
								// object before it loads the activity from the source record.
								DataManagerContext context 
								= skdAppService.createDataManagerContext(userInfo, project, refObjName);
								admgr.setDataManagerContext(context);
								admgr.loadActivity(activity, refObjName, object);
							}
						}

						// Adjust activity start time and end time
						// for the merged shift list
						try{
							// A failed shift adjustment is logged and rethrown as
							// "failedtogetmodel" with the project name.
							actAdjust.adjustActivityForMergedShiftList(activity, model);
						} catch(Exception e) {
							Object[] params = new Object[1];
							params[0] = project.getString("name");
							if (BidiUtils.isBidiEnabled()) {
								params[0] = BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name", (String) params[0], project
										.getUserInfo().getLangCode());
							}
							if (skdAppService.getServiceLogger().isErrorEnabled()) {
								skdAppService.getServiceLogger().error(e);
							}
							throw new SchedulerException("failedtogetmodel", params, e);
						}

						// Repost activity
						// Since the previous block of codes might changed the activity start and end time
						// the original start and end time should be updated here
						activity.setProperty("_ORIGINALSTARTTIME", activity.getStartTime());
						activity.setProperty("_ORIGINALENDTIME", activity.getEndTime());
					}
				} // End of loop objectSet.getMbo

			} // end of loop refObjIterator.hasNext()

			if (ltLoop != null) {
				ltLoop.finish();
			}
		} // end of loop objNameIterator.hasNext()

		// Process AppLink data managers
		HashMap<String, String> authAppList = new HashMap<String, String>();

		// This pass covers every activity in the model, not only refreshed ones, and skips dummies
		// and activities without _OBJECTNAME. Managers here receive the model instead of a source
		// record.
		Iterator<IlvActivity> iterator = IlvGanttModelUtil.activityPreorderIterator(model);

		while(iterator.hasNext())
		{
			MXActivity activity = (MXActivity)iterator.next();
			if (activity.getProperty("_DUMMY") != null) {
				continue;
			}
			String objectName = (String)activity.getProperty("_OBJECTNAME");
			if (objectName == null) {
				continue;
			}
			String refObjName = (String)activity.getProperty("_REFOBJECTNAME");      

			// Get object info for this object name
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);

			// Invoke data managers
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();

			while(objMgrInfoIterator.hasNext())
			{
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = skdAppService.getDataManagerInstance(objectManagerInfo);

				if (dmgr != null && dmgr instanceof ActivityDataManager == false)
				{
					Object[] params = new Object[1];
					params[0] = dmgr.getClass().getName();
					if (BidiUtils.isBidiEnabled()) {
						params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo
								.getLangCode());
					}
					throw new SchedulerException("invalidclass", params);
				}

				ActivityDataManager admgr = (ActivityDataManager)dmgr;

				if (admgr != null)
				{
					DataManagerContext context 
					= skdAppService.createDataManagerContext(userInfo, project, refObjName);
					admgr.setDataManagerContext(context);
					admgr.loadActivity(activity, refObjName, model);
				}
			}

			// appDescMap and authAppList are shared across all activities of the pass.
			skdAppService.setAuthourizeApplinkAppList(activity, userInfo, appDescMap, authAppList);  
		}

		// Removal runs last, after new activities have been attached and scanned, so only groups
		// that are still empty are dropped.
		skdAppService.removeDummyActivitiesIfNoChild(model, (MXActivity)model.getRootActivity());
		skdAppService.removeChildDummyActivitiesIfNoChild(model);

		lt.finish();
	}

	
	/*
	 * This method initialize all the activity in the unjoinedNodes map
	 * by traversing them and calling populateActivityNode(MXHierarchyNode node, Object parentObject) recursively for each child
	 * */
	protected void populateActivityNode(HashMap<String, MXHierarchyNode> unjoinedNodes, Object rootObject, 
			HashMap<String, MXActivity> dataGroupActivityMap, MXGanttModel model) {
		// Prunes unjoinedNodes first, then attaches each remaining node under its data group's
		// dummy activity. An ASSIGNMENT-group node without a group dummy falls back to the model
		// activity named by its _PARENTID.
		skdAppService.removeUnnecessaryNodes(unjoinedNodes);

		Object object;
		String id, dataGroupName;
		MXHierarchyNode node;
		MXActivity generalActivity, dataGroupActivity;

		Iterator keyIterator = unjoinedNodes.keySet().iterator();

		while(keyIterator.hasNext()) {
			id = (String)keyIterator.next();
			node = unjoinedNodes.get(id);
			object = node.getNodeElement().getElement();
			generalActivity = (MXActivity)object;

			dataGroupName = (String)generalActivity.getProperty("_DATAGROUPNAME"); // data group name of object's class
			dataGroupActivity = dataGroupActivityMap.get(dataGroupName);

			if (dataGroupName.equals("ASSIGNMENT") && dataGroupActivity == null) {
				dataGroupActivity = (MXActivity)model.getActivityForId(
						generalActivity.getString("_PARENTID"));
			}
			// With a null parent the node is not added, but its children are still walked with the
			// node as their parent.
			populateActivityNode(node, dataGroupActivity, model);
		} 
	}

	/*
	 * This method binds  all the activities in MXHierarchyNode with Model object(i.e generalActivity) after they are initialized.
	 * In order to maintain the order reversing the childs 
	 * */
	protected void populateActivityNode(MXHierarchyNode node, Object parentObject, MXGanttModel model) {
		// Adds the node's activity under parentObject when one is given, then recurses into its
		// children with this activity as their parent.
		Object object = node.getNodeElement().getElement();
		MXActivity generalActivity = (MXActivity)object;
		MXActivity parentActivity = (MXActivity)parentObject;

		if (parentActivity != null) {
			model.addActivity(generalActivity, parentActivity);
		}  

		// A work order activity is also appended to the model's sorted children list for its
		// parent, and the list is created on first use.
		if (generalActivity.getString("_OBJECTNAME") != null && generalActivity.getString("_OBJECTNAME").equals("WORKORDER")) {

			List<IlvActivity> children = model.getSortedActivityChildren().get(parentActivity);

			if(children == null) {
				children = new ArrayList<IlvActivity>();
				model.getSortedActivityChildren().put(parentActivity, children);
			}
			children.add(generalActivity);
		}

		// Children are reversed before the walk so they are added in the intended order.
		node.reverseChildOrder();
		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			MXHierarchyNode childNode = node.getChild(i);
			if (object instanceof MXActivity) {
				MXActivity objectActivity = (MXActivity)object;
				// A child carrying the same ID as this activity is skipped, so an activity is
				// never attached under itself.
				if (childNode.getId().equals(objectActivity.getID())) {
					continue;
				}
			}
			populateActivityNode(childNode, object, model);
		}
	                    
	}
}
