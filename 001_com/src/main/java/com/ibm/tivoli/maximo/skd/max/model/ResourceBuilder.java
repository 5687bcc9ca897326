package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.common.SKDCommon;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.skd.service.DataManagerThreadLocalMapProvider;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Builds scheduler Resource objects for crafts, crew types and rotating tools from rows of a
 * resource query, then attaches availability and hours read with direct SQL. Query results are
 * kept in the thread-local map from DataManagerThreadLocalMapProvider under fixed string keys, so
 * each query runs once per map and its result is shared by all resources built with that map.
 */
public class ResourceBuilder {

	/**
	 *Class variables
	 */
	MXServer mxServer;//mxserver instance variable


	private MXLogger sqlLogger;

	/**
	 * Standard Constructor
	 */
	public ResourceBuilder(MXServer mxServer) {
		this.mxServer = mxServer;
		sqlLogger = MXLoggerFactory.getLogger("maximo.scheduler.sql");
	}

	/**	Builds a resource from the current row of the resource query.
	 *
	 * @param projectMbo :The project mbo used to build the resource
	 * @param resultSet :The resource query result positioned on the row to use
	 * @param workListQuery :The query selecting the work orders of the work list
	 * @return :The resource that is built, or null if the result set is closed.
	 * @exception MXException
	 */
	public Resource build(MboRemote projectMbo, ResultSet resultSet, String workListQuery) throws MXException, RemoteException {
		Resource resource = null;
		try {
			// A closed result set yields null instead of an exception.
			if (!resultSet.isClosed()) { //ifthe resultset is still open work
				//create the resource
				resource = new Resource();
				//this is the object id of the resource
				Long objectID = resultSet.getLong("OBJECTID");
				//this is the resource key
				String resourceKey = resultSet.getString("RESOURCEKEY");
				//this is the resource description
				String name = resultSet.getString("DESCRIPTION");
				//this is the setid
				String setID = resultSet.getString("SETID");
				//this is the object name that tells us whether it is a craft, amcrewt or rotating tool
				String objectName = resultSet.getString("OBJECTNAME");
				//on database platform 2 convert the resourcekey and objectname to uppercase
				int dbType = mxServer.getDBPlatform();
				// The upper-casing runs before the id is built and before the objectName
				// comparisons below, so both see the converted values.
				if (dbType == 2) {
					resourceKey = resourceKey.toUpperCase();
					objectName = objectName.toUpperCase();
				}

				//unique id as a string comprised of objectname_resourcekey_setid
				String id = objectName + "_" + resourceKey + "_" + setID;

				//These fields are the minimum required
				resource.setProperty("id", (Object)id);
				//Description
				resource.setProperty("name", (Object)name);
				//This is the ObjectName (CRAFT, AMCREWT, TOOLITEM)
				resource.setProperty("_OBJECTNAME", (Object)objectName);
				// The object id
				resource.setProperty("_OBJECTID", (Object)objectID);

				//crew type resource
				if (objectName.equals("AMCREWT")) {

					resource.setProperty("_DATAGROUPNAME", (Object)"AMCREWT");
					resource.setProperty("CRAFT", (Object)resourceKey);
					resource.setProperty("AMCREWT", (Object)resourceKey);
					loadAMCrewResource(resource, objectName, projectMbo, objectID);//load the rest of the values

				}//rotating tool resource
				else if (objectName.equals("TOOLITEM")) {

					resource.setProperty("_DATAGROUPNAME", (Object)"ROTTOOLS");
					resource.setProperty("CRAFT", (Object)resourceKey);
					resource.setProperty("ITEMNUM", (Object)resourceKey);

					loadResource(resource, objectName, projectMbo, objectID, workListQuery);//load the values

				}//craft resource
				else if (objectName.equals("CRAFT")) {

					resource.setProperty("_DATAGROUPNAME", (Object)"CRAFT");
					resource.setProperty("CRAFT", (Object)resourceKey);
					resource.setProperty("DESCRIPTION", (Object)name);

					loadResource(resource, objectName, projectMbo, objectID, workListQuery);//load values
				}
			}

		} catch (SQLException e) {
			// SQL errors while reading the row are reported as the scheduler's
			// failedtoloadresource message.
			throw new MXApplicationException("scheduler", "failedtoloadresource", e);
		}

		return resource;
	}

	/**	Load a resource from data manager which is set in build.
	* This will set the properties of a resource.
	*
	* @param resource: the resource that the data manager will set
	* @param objectName: the resource objectname CRAFT or TOOLITEM
	* @param projectMbo: the Project Mbo that will be used to find project properties
	* @param objectID: the resource object id
	* @param workListQuery: the query selecting the work orders of the work list
	* @exception SchedulerException
	*/
	protected void loadResource(IMXResource resource, String objectName, MboRemote projectMbo, Long objectID, String workListQuery) throws SchedulerException {
		Statement stmt = null;
		ResultSet rs = null;
		UserInfo ui = null;
		Connection connection = null;
		DBManager dbManager = null;
		try {
			//if projectmbo is null return null.
			if (projectMbo == null) {
				return;
			}
			ui = projectMbo.getUserInfo();

			// Without a calendar on the project none of the availability or hours properties are
			// set, and the resource keeps only the values set in build.
			if (projectMbo.isNull(("calnum"))) {
				return;
			}

						// Both craft shift data and tool data are loaded for every CRAFT and
						// TOOLITEM resource. The cache flags keep this to one query each per
						// thread-local map.
						getResourceShiftAvailableData(objectName, projectMbo, ui, workListQuery);
						Map<Object,Object> dataManagerMap = 
							DataManagerThreadLocalMapProvider.get();
						@SuppressWarnings("unchecked")
						HashMap<Long,HashMap<String,Integer>> craftShiftDataMap =
							(HashMap) dataManagerMap.get("WOResourceDataManager-CraftData");
						if (craftShiftDataMap != null && !craftShiftDataMap.isEmpty()) {
							// The lookup uses this resource's OBJECTID, so only shift counts whose
							// craftid equals it are attached. A missing or empty entry leaves
							// _RESOURCEAVAILABILITY unset.
							HashMap<String,Integer> shiftAvailMap = craftShiftDataMap.get(objectID);
							if (shiftAvailMap != null && !shiftAvailMap.isEmpty()) {
								resource.setProperty("_RESOURCEAVAILABILITY", (Object) shiftAvailMap );
							}
						}

				getToolResourceAvailableData(objectName, projectMbo, workListQuery);
				@SuppressWarnings("unchecked")
				HashMap<Long,Integer> toolAvailMap = 
					(HashMap) dataManagerMap.get("RotatingToolResourceDataManager-ToolData");
				if (toolAvailMap != null && !toolAvailMap.isEmpty()) {
					// The value is the count for this OBJECTID. It is null when the item is not in
					// the map.
					resource.setProperty("_ROTTOOLAVAILABILITY", (Object) toolAvailMap.get(objectID) );
				}
				boolean trueCalc = true; // set to true by default
				String setresourceavail = MXServer.getMXServer().getProperty("mxe.skd.resourceavail", ui);
				if (setresourceavail != null) {
					// Only "0" or "false", in any case, turns the hours calculation off. An unset
					// property or any other value keeps it on.
					if (setresourceavail.equals("0") || setresourceavail.equalsIgnoreCase("false")) {
						trueCalc = false;
					}
				}
				if (trueCalc){
					getResourceNonWorkData(objectName, projectMbo, workListQuery);
					getResourceWorkData(objectName, projectMbo, workListQuery);

					@SuppressWarnings("unchecked")
					HashMap<String,HashMap<Long,Double>> craftNonWorkHoursMap =
						(HashMap) dataManagerMap.get("WOResourceDataManager-NonWorkData");
					if (craftNonWorkHoursMap != null && !craftNonWorkHoursMap.isEmpty()) {
						// The whole map for every craft in the work list is attached, not only
						// this craft's entries, and every resource built from the same
						// thread-local map gets the same object.
						resource.setProperty("_NONWORKHRS", (Object) craftNonWorkHoursMap);
					} 
					@SuppressWarnings("unchecked")
					HashMap<String,HashMap<Long,Double>> craftWorkHoursMap = 
						(HashMap) dataManagerMap.get("WOResourceDataManager-WorkData");
					if (craftWorkHoursMap != null && !craftWorkHoursMap.isEmpty()) {
						resource.setProperty("_WORKHRS", (Object) craftWorkHoursMap);
					} 
				}
				//set the resource summed view property for display when
				// view is opened - default is on
				String setSummedView = MXServer.getMXServer().getProperty("mxe.skd.resourcesummedview", ui);
				// "0" or "false", in any case, gives "0". Anything else, including an unset
				// property, gives "1".
				if (setSummedView != null) {
					if (setSummedView.equals("0") || setSummedView.equalsIgnoreCase("false")) {
						resource.setProperty("_SUMMEDVIEW", "0");
					}else {
						resource.setProperty("_SUMMEDVIEW", "1");
					}
				}else {
					resource.setProperty("_SUMMEDVIEW", "1");
				}

		} catch (Exception ex) {
			// objectName is the message parameter. With bidi enabled it is wrapped for the user's
			// language first.
			Object[] params = { objectName };
			if (BidiUtils.isBidiEnabled() && ui != null) {
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], ui.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);
		} finally {
			try {
				if (rs != null)
				rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}

			// The connection is released only when one was obtained in this method, using the same
			// connection key it was obtained with.
			if (connection != null)
				dbManager.freeConnection(ui.getConnectionKey());
		}
	}

	/**	Load an AM crew type resource.
	 * This will set the properties of an AMCREWT resource.
	 *
	 * @param resource: the resource that the data manager will set
	 * @param objectName: the resource objectname
	 * @param projectMbo: the project mbo used to build the queries
	 * @param objectID: the crew type id
	 * @exception SchedulerException
	 */
	protected void loadAMCrewResource(IMXResource resource, String objectName, MboRemote projectMbo, Long objectID) throws SchedulerException {
		Statement stmt = null;
		ResultSet rs = null;
		UserInfo userInfo = null;
		DBManager dbManager = null;
		Connection connection = null;
		try {
			if (projectMbo == null) {
				return;
			}
			String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
			// A crew resource needs both a calendar and a shift on the project; otherwise it gets
			// no availability or hours.
			if (projectMbo.isNull(("calnum")) || projectMbo.isNull(("shiftnum"))) {
				return;
			}
			//amcrew query to use
			String crewQry = SKDCommon.getCrewQuery(projectMbo);
			userInfo = projectMbo.getUserInfo();

			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			StringBuffer queryBufCreate = new StringBuffer();
			queryBufCreate.append("select b.shiftnum, count(distinct(b.amcrew))  ");
			queryBufCreate.append(" from amcrew b, amcrewt c, skdproject d, skdprojectshifts e  ");
			queryBufCreate.append(" where d.skdprojectid = " + projectId + "  and d.orgid = b.orgid and d.orgid = c.orgid  ");
			queryBufCreate.append(" and c.amcrewtid = " + objectID);
			queryBufCreate.append(" and b.calnum = d.calnum and  d.name = e.name and b.shiftnum = e.shiftnum ");
			queryBufCreate.append(" and  c.amcrewtype = b.amcrewtype ");
			queryBufCreate.append(" and b.amcrew in (select amcrew from amcrew where orgid = d.orgid and ");
			queryBufCreate.append(" amcrewtype = b.amcrewtype ");
			queryBufCreate.append(" and status in  (select value from synonymdomain where domainid = 'CREWSTATUS'  ");
			queryBufCreate.append(" and maxvalue = 'ACTIVE') ");

			if (crewQry.trim().length() > 0) {
				queryBufCreate.append(" and (");
				queryBufCreate.append(crewQry);
				queryBufCreate.append(" )");
			}

			// Closes the "b.amcrew in (" subquery, so crewQry is applied to the amcrew rows of
			// that subquery.
			queryBufCreate.append(" )");

			queryBufCreate.append(" group by b.shiftnum ");

			stmt = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			rs = stmt.executeQuery(queryBufCreate.toString());

			HashMap<String,Integer> shiftAvailMap = new HashMap<String,Integer>();
			while (rs.next()) {
				String shiftNum = rs.getString(1);
				int totalLabors = rs.getInt(2);
				shiftAvailMap.put(shiftNum, totalLabors);
			}
			// Set even when the query returns no rows, so a loaded crew resource always carries
			// this map, possibly empty. Keys are shiftnum and values are the count of distinct
			// active crews.
			resource.setProperty("_RESOURCEAVAILABILITY", (Object) shiftAvailMap);
			
			boolean trueCalc = true; // set to true by default
			String setresourceavail = MXServer.getMXServer().getProperty("mxe.skd.resourceavail", userInfo);
			if (setresourceavail != null) {
				if (setresourceavail.equals("0") || setresourceavail.equalsIgnoreCase("false")) {
					trueCalc = false;
				}
			}
			if (trueCalc){
				getCrewResourceNonWorkData(objectName, projectMbo, objectID);
				getCrewResourceWorkData(objectName, projectMbo, objectID);
				Map<Object,Object> dataManagerMap =
					DataManagerThreadLocalMapProvider.get();
				@SuppressWarnings("unchecked")
				HashMap<String,HashMap<Long,Double>> craftNonWorkHoursMap =
					(HashMap) dataManagerMap.get("WOResourceDataManager-Crew-NonWorkData");
				if (craftNonWorkHoursMap != null && !craftNonWorkHoursMap.isEmpty()) {
					resource.setProperty("_NONWORKHRS", (Object) craftNonWorkHoursMap);
				} 
				@SuppressWarnings("unchecked")
				HashMap<String,HashMap<Long,Double>> craftWorkHoursMap =
					(HashMap) dataManagerMap.get("WOResourceDataManager-Crew-WorkData");
				if (craftWorkHoursMap != null && !craftWorkHoursMap.isEmpty()) {
					resource.setProperty("_WORKHRS", (Object) craftWorkHoursMap);
				} 
			}
			//set the resource summed view property for display when
			//	 view is opened - default is on
			String setSummedView = MXServer.getMXServer().getProperty("mxe.skd.resourcesummedview", userInfo);
			if (setSummedView != null) {
				if (setSummedView.equals("0") || setSummedView.equalsIgnoreCase("false")) {
					resource.setProperty("_SUMMEDVIEW", "0");
				}else {
					resource.setProperty("_SUMMEDVIEW", "1");
				}
			}else {
				resource.setProperty("_SUMMEDVIEW", "1");
			}

		} catch (Exception ex) {
			Object[] params = { objectName };

			throw new SchedulerException("failedtoloadresource", params, ex);
		} finally {
			try {
				if (rs != null)
				rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}

			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}

	}

	/**Get the number of available labors per craft and shift from the personcal/laborcraftrate tables,
	* applying the project labor query.
	* @param:string objectName - this is the dataobject such as CRAFT
	* @param:MboRemote projectMbo - the project mbo
	* @param:UserInfo userInfo - the user info used to get the connection
	* @param:String workListQuery - the query selecting the work orders of the work list
	* @exception: SchedulerException
	*/
	protected void getResourceShiftAvailableData(String objectName, MboRemote projectMbo, UserInfo userInfo, String workListQuery) 
	throws SchedulerException {
		Statement stmt = null;
		ResultSet rs = null;
		Connection connection = null;
		DBManager dbManager = null;

		try {
			
			// If we already have applied this query on previous resource we just skip
			// and use already calculated data to update this resource.
			Map<Object,Object> dataManagerMap = 
				DataManagerThreadLocalMapProvider.get();
			Boolean craftDataLoaded = (Boolean) dataManagerMap.get("WOResourceDataManager-CraftDataLoaded");
			// Loaded once per thread-local map. Once the flag is set, later calls using the same
			// map return without querying, whatever workListQuery or project they pass.
			if (craftDataLoaded != null && craftDataLoaded!= null && craftDataLoaded.booleanValue()) {
				return;
			}

			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			if (projectMbo == null) {
				return;
			}

			Long projectId = projectMbo.getUniqueIDValue();

			if (projectMbo.isNull(("calnum"))) {
				return;
			}
			//labor query condition
			String laborQry = SKDCommon.getLaborQuery(projectMbo);

			StringBuffer queryBufCreate = new StringBuffer();

			queryBufCreate.append("select c.craftid, a.shiftnum, count(distinct(b.laborcode)) ");
			queryBufCreate.append(" from personcal a , laborcraftrate b,craft c,skdproject d, skdprojectshifts e, labor l ");

			queryBufCreate.append(" where d.skdprojectid = " + projectId + "  and d.orgid = a.orgid and d.orgid = b.orgid and d.orgid = c.orgid ");
			queryBufCreate.append(" and a.orgid = e.orgid ");
			queryBufCreate.append(" and c.craftid in (select craftid from craft where craft in (select distinct craft from wplabor where (");
			queryBufCreate.append("wonum in (");
			// workListQuery is inserted verbatim as the body of "wonum in (...)", so it must be a
			// subquery or list yielding work order numbers.
			queryBufCreate.append(workListQuery);
			queryBufCreate.append(")");
			queryBufCreate.append(")))");
			queryBufCreate.append(" and a.calnum = d.calnum and  d.name = e.name and a.shiftnum = e.shiftnum ");

			queryBufCreate.append(" and  c.craft = b.craft  and l.personid = a.personid and l.laborcode = b.laborcode");
			queryBufCreate.append(" and b.laborcode in (select laborcode from labor where orgid = d.orgid and ");
			queryBufCreate.append(" laborcode = b.laborcode and b.defaultcraft = 1 ");
			queryBufCreate.append(" and status in  (select value from synonymdomain where domainid='LABORSTATUS' ");
			queryBufCreate.append(" and maxvalue = 'ACTIVE') ");
			if (laborQry.trim().length() > 0) { // augment with labor query
				queryBufCreate.append(" and (");
				queryBufCreate.append(laborQry);
				queryBufCreate.append(" )");
			}

			// This parenthesis closes the "b.laborcode in (" subquery opened at 411, so the labor
			// query filters the labor rows of that subquery, not the outer join.
			queryBufCreate.append(" )");

			queryBufCreate.append(" group by c.craftid, a.shiftnum");
			queryBufCreate.append(" order by c.craftid ");

			stmt = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}

			rs = stmt.executeQuery(queryBufCreate.toString());

			HashMap<String,Integer> shiftAvailMap = new HashMap<String,Integer>();
			HashMap<Long,HashMap<String,Integer>> craftShiftAvailMap = new HashMap<Long,HashMap<String,Integer>>();

			long craftid = 0;
			long prevCraftid = 0;
			//we loop through & set the number of labors for that craft on that shift
			while (rs.next()) {
				craftid = rs.getLong(1);
				String shiftNum = rs.getString(2);
				int totalLabors = rs.getInt(3);

				// Rows must arrive grouped by craftid, which the order by at 424 gives. A new
				// inner map starts only when the craftid changes. For example, rows (7,"1",3),
				// (7,"2",2), (9,"1",5) give {7={1=3, 2=2}, 9={1=5}}. Unordered rows would start a
				// fresh map for a craft seen before and drop its earlier shifts.
				if (prevCraftid > 0 && (prevCraftid != craftid)) {
					shiftAvailMap = new HashMap<String,Integer>();
				}

				shiftAvailMap.put(shiftNum, totalLabors);	
				// Putting the same inner map again on every row is harmless; it keeps the current
				// craft's entry pointing at the map being filled.
				craftShiftAvailMap.put(craftid, shiftAvailMap);
				prevCraftid = craftid;	
				
			}
			
			// If the query fails, neither the data nor the flag is stored, and the next call
			// queries again.
			dataManagerMap.put("WOResourceDataManager-CraftData",craftShiftAvailMap);
			dataManagerMap.put("WOResourceDataManager-CraftDataLoaded",Boolean.TRUE);

		} catch (Exception ex) {
			Object[] params = { objectName };
			if (BidiUtils.isBidiEnabled() && userInfo != null) {
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);
		} finally {
			try {
				if (rs != null)
				rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}

			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}

	}

	/**Get the NonWork hours data for the crafts that show in the given worklist
	* and use the person calendar to get the non work hours per shift.
	* @param:string objectName - this is the dataobject such as CRAFT
	* @param:MboRemote projectMbo - the project mbo
	* @param:String workListQuery - the query selecting the work orders of the work list
	* @exception: SchedulerException
	*/
	protected void getResourceNonWorkData(String objectName, MboRemote projectMbo, String workListQuery) 
	throws SchedulerException, RemoteException {
		Statement stmt = null;
		ResultSet rs = null;
		Connection connection = null;
		DBManager dbManager = null;
		UserInfo userInfo = projectMbo.getUserInfo();

		try {

			// If we already have applied this query on previous resource we just skip
			// and use already calculated data to update this resource.
			Map<Object,Object> dataManagerMap =
				DataManagerThreadLocalMapProvider.get();
			Boolean craftDataLoaded = (Boolean) dataManagerMap.get("WOResourceDataManager-NonWorkDataLoaded");
			if (craftDataLoaded != null && craftDataLoaded!= null && craftDataLoaded.booleanValue()) {
				return;
			}

			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			Long projectId = projectMbo.getUniqueIDValue();

			if (projectMbo.isNull(("calnum"))) {
				return;
			}
			//get the labor condition from the skdproject laborfilter field
			String laborQry = SKDCommon.getLaborQuery(projectMbo);
			StringBuffer query = new StringBuffer();
			query.append("select m.workdate, m.workhours, c.craftid, a.shiftnum ");
			query.append(" from modavail m, personcal a , laborcraftrate b,craft c,skdproject d,skdprojectshifts e, labor l ");
			query.append(" where m.personid=l.personid and d.skdprojectid = " + projectId + "  and d.orgid = a.orgid and d.orgid = b.orgid and d.orgid = c.orgid ");
			query.append(" and a.orgid = e.orgid ");
			query.append(" and a.calnum = d.calnum and  d.name = e.name and a.shiftnum = e.shiftnum ");
			query.append(" and c.craft = b.craft  and l.personid = a.personid and l.laborcode = b.laborcode");
			query.append(" and c.craftid in (select craftid from craft where craft in (select distinct craft from wplabor where (");
			query.append("wonum in (");
			query.append(workListQuery);
			query.append(")");
			query.append(")))");
			query.append(" and b.laborcode in (select laborcode from labor where orgid = d.orgid and ");
			query.append(" laborcode = b.laborcode and b.defaultcraft = 1 ");
			query.append(" and status in  (select value from synonymdomain where domainid='LABORSTATUS' ");
			query.append(" and maxvalue = 'ACTIVE') ");
			// Only modavail rows whose reason code maps to NON-WORK are counted; the work-hours
			// method differs only by mapping to WORK.
			query.append(" and m.reasoncode in (select value from synonymdomain where domainid='RSNCODE' and maxvalue='NON-WORK') ");

			stmt = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(query.toString());
			}

			// augment with labor query
			if (laborQry.trim().length() > 0) {
				query.append(" and (");
				query.append(laborQry);
				query.append(" )");
			}

			// Closes the laborcode subquery; it has to follow the labor query and precede the
			// order by.
			query.append(" )");

			query.append(" order by c.craftid ");

			rs = stmt.executeQuery(query.toString());

			HashMap<String,HashMap<Long,Double>> craftWorkHoursMap = new HashMap<String,HashMap<Long,Double>>();
			HashMap<Long,Double> workHoursMap = new HashMap<Long,Double>();

			long craftid = 0;
			//we loop through & set the number of hours for that craft on that date

			while (rs.next()) {
				Date workDate = rs.getDate(1);
				double workHours = rs.getDouble(2);
				craftid = rs.getLong(3);
				String shiftNum = rs.getString(4);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String strDateShift = formatter.format(workDate) + "/" + shiftNum;

				// Entries are keyed first by "yyyy-MM-dd/shiftnum" and then by craftid. Several
				// rows for the same craft, date and shift are summed, so 4.0 and 3.5 hours become
				// 7.5. A craft with no rows for a date and shift has no entry there.
				if (craftWorkHoursMap.get(strDateShift) != null) {
					workHoursMap = craftWorkHoursMap.get(strDateShift);
					//If the craft already has hours for this date and shift then add the hrs to the previous data
					if (workHoursMap.get(craftid) != null) {
						workHours = (workHours + workHoursMap.get(craftid).doubleValue());
					}
				} else {
					workHoursMap = new HashMap<Long,Double>();
				}

				workHoursMap.put(craftid, workHours);
				craftWorkHoursMap.put(strDateShift, workHoursMap);
				
			}

			dataManagerMap.put("WOResourceDataManager-NonWorkData",craftWorkHoursMap);
			dataManagerMap.put("WOResourceDataManager-NonWorkDataLoaded",Boolean.TRUE);

		} catch (Exception ex) {
			Object[] params = { objectName };
			throw new SchedulerException("failedtoloadresource", params, ex);
		} finally {
			try {
				if (rs != null)
				rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}

			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}

	}

	/**Get the work hours data for the crafts that show in the given worklist
	* and use the person calendar to get the work hours per shift.
	* @param:string objectName - this is the dataobject such as CRAFT
	* @param:MboRemote projectMbo - the project mbo
	* @param:String workListQuery - the query selecting the work orders of the work list
	* @exception: SchedulerException
	*/
	protected void getResourceWorkData(String objectName, MboRemote projectMbo, String workListQuery) 
	throws SchedulerException {
		Statement stmt = null;
		ResultSet rs = null;
		Connection connection = null;
		DBManager dbManager = null;
		UserInfo userInfo = null;

		try {

			// If we already have applied this query on previous resource we just skip
			// and use already calculated data to update this resource.
			Map<Object,Object> dataManagerMap =
				DataManagerThreadLocalMapProvider.get();
			Boolean craftDataLoaded = (Boolean) dataManagerMap.get("WOResourceDataManager-WorkDataLoaded");
			if (craftDataLoaded != null && craftDataLoaded!= null && craftDataLoaded.booleanValue()) {
				return;
			}

			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();

			if (projectMbo == null) {
				return;
			}

			userInfo = projectMbo.getUserInfo();

			connection = dbManager.getConnection(userInfo.getConnectionKey());

			Long projectId = projectMbo.getUniqueIDValue();

			if (projectMbo.isNull(("calnum"))) {
				return;
			}
			//get the labor condition from the skdproject laborfilter field
			String laborQry = SKDCommon.getLaborQuery(projectMbo);

			StringBuffer queryBufCreate = new StringBuffer();
			queryBufCreate.append("select m.workdate, m.workhours, c.craftid, a.shiftnum ");
			queryBufCreate.append(" from modavail m, personcal a , laborcraftrate b,craft c,skdproject d,skdprojectshifts e, labor l ");
			queryBufCreate.append(" where m.personid=l.personid and d.skdprojectid = " + projectId + "  and d.orgid = a.orgid and d.orgid = b.orgid and d.orgid = c.orgid ");
			queryBufCreate.append(" and a.orgid = e.orgid ");
			queryBufCreate.append(" and a.calnum = d.calnum and  d.name = e.name and a.shiftnum = e.shiftnum ");
			queryBufCreate.append(" and  c.craft = b.craft  and l.personid = a.personid and l.laborcode = b.laborcode");
			queryBufCreate.append(" and c.craftid in (select craftid from craft where craft in (select distinct craft from wplabor where (");
			queryBufCreate.append("wonum in (");
			queryBufCreate.append(workListQuery);
			queryBufCreate.append(")");
			queryBufCreate.append(")))");
			queryBufCreate.append(" and b.laborcode in (select laborcode from labor where orgid = d.orgid and ");
			queryBufCreate.append(" laborcode = b.laborcode and b.defaultcraft = 1 ");
			queryBufCreate.append(" and status in  (select value from synonymdomain where domainid='LABORSTATUS' ");
			queryBufCreate.append(" and maxvalue = 'ACTIVE') ");
			// Only modavail rows whose reason code maps to WORK are counted.
			queryBufCreate.append(" and m.reasoncode in (select value from synonymdomain where domainid='RSNCODE' and maxvalue='WORK') ");

			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}

			// augment with labor query
			if (laborQry.trim().length() > 0) {
				queryBufCreate.append(" and (");
				queryBufCreate.append(laborQry);
				queryBufCreate.append(" )");
			}

			queryBufCreate.append(" )");

			queryBufCreate.append(" order by c.craftid ");

			rs = stmt.executeQuery(queryBufCreate.toString());
			HashMap<String,HashMap<Long,Double>> craftWorkHoursMap = new HashMap<String,HashMap<Long,Double>>();
			HashMap<Long,Double> workHoursMap = new HashMap<Long,Double>();
			long craftid = 0;
			//we loop through & set the number of hours for that craft on that date
			while (rs.next()) {
				Date workDate = rs.getDate(1);
				double workHours = rs.getDouble(2);
				craftid = rs.getLong(3);
				String shiftNum = rs.getString(4);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String strDateShift = formatter.format(workDate) + "/" + shiftNum;

				if (craftWorkHoursMap.get(strDateShift) != null) {
					workHoursMap = craftWorkHoursMap.get(strDateShift);
					//If the craft already has hours for this date and shift then add the hrs to the previous data
					if (workHoursMap.get(craftid) != null) {
						workHours = (workHours + workHoursMap.get(craftid).doubleValue());
					}
				} else {
					workHoursMap = new HashMap<Long,Double>();
				}

				workHoursMap.put(craftid, workHours);
				craftWorkHoursMap.put(strDateShift, workHoursMap);
				
			}
			dataManagerMap.put("WOResourceDataManager-WorkData",craftWorkHoursMap);
			dataManagerMap.put("WOResourceDataManager-WorkDataLoaded",Boolean.TRUE);

		} catch (Exception ex) {
			Object[] params = { objectName };
			if (BidiUtils.isBidiEnabled() && userInfo != null) {
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);
		} finally {
			try {
				if (rs != null)
				rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}

			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}

	}

	/**Get the non work hours data for the given crew type
	* and use the AM crew availability table to get the non work hours per shift.
	* @param:string objectName - this is the dataobject such as AMCREWT
	* @param:MboRemote projectMbo - the project mbo
	* @param:long craftId - the  resource data object id.
	* @exception: SchedulerException
	*/
	protected void getCrewResourceNonWorkData(String objectName, MboRemote projectMbo, long craftId) 
	throws SchedulerException {
		Statement stmt = null;
		ResultSet rs = null;
		Connection connection = null;
		DBManager dbManager = null;
		UserInfo userInfo = null;

		try {

			// If we already have applied this query on previous resource we just skip
			//  and use already calculated data to update this resource.
			Map<Object,Object> dataManagerMap =
				DataManagerThreadLocalMapProvider.get();
			Boolean craftDataLoaded = (Boolean) dataManagerMap.get("WOResourceDataManager-Crew-NonWorkDataLoaded");
			// The crew cache holds one crew type at a time. Data is reused only when the stored id
			// matches craftId; any other id runs the query again and replaces the stored map and
			// id.
			if (craftDataLoaded != null && craftDataLoaded!= null && craftDataLoaded.booleanValue()
					&& Long.valueOf(craftId).equals(dataManagerMap.get("WOResourceDataManager-Crew-NonWorkDataId"))) {
				return;
			}

			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();

			if (projectMbo == null) {
				return;
			}

			userInfo = projectMbo.getUserInfo();

			connection = dbManager.getConnection(userInfo.getConnectionKey());

			Long projectId = projectMbo.getUniqueIDValue();

			if (projectMbo.isNull(("calnum"))) {
				return;
			}
			StringBuffer queryBufCreate = new StringBuffer();
			queryBufCreate.append("select  m.workdate, m.workhours, c.amcrewtid, b.shiftnum  ");
			queryBufCreate.append(" from amcrewmodavail m, amcrew b, amcrewt c, skdproject d, skdprojectshifts e ");
			queryBufCreate.append(" where m.amcrew = b.amcrew and d.skdprojectid = " + projectId + "  and d.orgid = b.orgid and d.orgid = c.orgid  ");
			queryBufCreate.append(" and c.amcrewtid = " + craftId);
			queryBufCreate.append(" and b.calnum = d.calnum and  d.name = e.name and b.shiftnum = e.shiftnum ");
			queryBufCreate.append(" and  c.amcrewtype = b.amcrewtype ");
			queryBufCreate.append(" and b.amcrew in (select amcrew from amcrew where orgid = d.orgid and ");
			queryBufCreate.append(" amcrewtype = b.amcrewtype ");
			queryBufCreate.append(" and status in  (select value from synonymdomain where domainid = 'CREWSTATUS'  ");
			queryBufCreate.append(" and maxvalue = 'ACTIVE') ");
			// Only crew availability rows whose reason code maps to NON-WORK are counted.
			queryBufCreate.append(" and m.reasoncode in (select value from synonymdomain where domainid='RSNCODE' and maxvalue='NON-WORK') ");

			String crewQry = SKDCommon.getCrewQuery(projectMbo);

			if (crewQry.trim().length() > 0) {
				queryBufCreate.append(" and (");
				queryBufCreate.append(crewQry);
				queryBufCreate.append(" )");
			}

			// Closes the amcrew subquery; the order by is appended after it.
			queryBufCreate.append(" )");

			stmt = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}

			queryBufCreate.append(" order by  c.amcrewtid ");
			rs = stmt.executeQuery(queryBufCreate.toString());
			HashMap<String,HashMap<Long,Double>> crewWorkHoursMap = new HashMap<String,HashMap<Long,Double>>();
			long craftid = 0;
			//we loop through & set the number of hours for that craft on that date
			while (rs.next()) {
				// A fresh inner map per row replaces the whole date/shift entry. This holds
				// together only because the query is restricted to a single amcrewtid, so the
				// replaced map never held another crew type's hours. Rows for several crews on the
				// same date and shift add up, e.g. 8.0 then 4.0 gives 12.0.
				HashMap<Long,Double> workHoursMap = new HashMap<Long,Double>();
				Date workDate = rs.getDate(1);
				double workHours = rs.getDouble(2);
				craftid = rs.getLong(3);
				String shiftNum = rs.getString(4);

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String strDateShift = formatter.format(workDate) + "/" + shiftNum;

				// if there is already a record for this date/shift and crew type, the hours are summed
				if (crewWorkHoursMap.get(strDateShift) != null && crewWorkHoursMap.get(strDateShift).get(craftid) != null) {
					workHours = (workHours + crewWorkHoursMap.get(strDateShift).get(craftid).doubleValue());
				}
				workHoursMap.put(craftid, workHours);
				crewWorkHoursMap.put(strDateShift, workHoursMap);
			}
			dataManagerMap.put("WOResourceDataManager-Crew-NonWorkData",crewWorkHoursMap);
			dataManagerMap.put("WOResourceDataManager-Crew-NonWorkDataLoaded",Boolean.TRUE);
			// The id is stored with the data so the check at 755 can tell which crew type the
			// cached hours belong to.
			dataManagerMap.put("WOResourceDataManager-Crew-NonWorkDataId",Long.valueOf(craftId));

		} catch (Exception ex) {
			Object[] params = { objectName };
			throw new SchedulerException("failedtoloadresource", params, ex);
		} finally {
			try {
				if (rs != null)
				rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}

			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}

	}


	/**Get the work hours data for the given crew type
	* and use the AM Crew availability table to get the work hours per shift.
	* @param:string objectName - this is the dataobject such as AMCREWT
	* @param:MboRemote projectMbo - the project mbo
	* @param:long craftId - the  resource data object id.
	* @exception: SchedulerException
	*/
	protected void getCrewResourceWorkData(String objectName, MboRemote projectMbo, long craftId) 
	throws SchedulerException {
		Statement stmt = null;
		ResultSet rs = null;
		Connection connection = null;
		DBManager dbManager = null;
		UserInfo userInfo = null;

		try {

			// If we already have applied this query on previous resource we just skip
			// and use already calculated data to update this resource.
			Map<Object,Object> dataManagerMap =
				DataManagerThreadLocalMapProvider.get();
			Boolean craftDataLoaded = (Boolean) dataManagerMap.get("WOResourceDataManager-Crew-WorkDataLoaded");
			if (craftDataLoaded != null && craftDataLoaded!= null && craftDataLoaded.booleanValue()
					&& Long.valueOf(craftId).equals(dataManagerMap.get("WOResourceDataManager-Crew-WorkDataId"))) {
				return;
			}
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();

			if (projectMbo == null) {
				return;
			}

			userInfo = projectMbo.getUserInfo();

			connection = dbManager.getConnection(userInfo.getConnectionKey());

			Long projectId = projectMbo.getUniqueIDValue();

			if (projectMbo.isNull(("calnum"))) {
				return;
			}

			StringBuffer queryBufCreate = new StringBuffer();
			queryBufCreate.append("select  m.workdate, m.workhours, c.amcrewtid, b.shiftnum ");
			queryBufCreate.append(" from amcrewmodavail m, amcrew b, amcrewt c, skdproject d, skdprojectshifts e ");
			queryBufCreate.append(" where m.amcrew = b.amcrew and d.skdprojectid = " + projectId + "  and d.orgid = b.orgid and d.orgid = c.orgid  ");
			queryBufCreate.append(" and c.amcrewtid = " + craftId);
			queryBufCreate.append(" and b.calnum = d.calnum and  d.name = e.name and b.shiftnum = e.shiftnum ");
			queryBufCreate.append(" and  c.amcrewtype = b.amcrewtype ");
			queryBufCreate.append(" and b.amcrew in (select amcrew from amcrew where orgid = d.orgid and ");
			queryBufCreate.append(" amcrewtype = b.amcrewtype ");
			queryBufCreate.append(" and status in  (select value from synonymdomain where domainid = 'CREWSTATUS'  ");
			queryBufCreate.append(" and maxvalue = 'ACTIVE') ");
			// Only crew availability rows whose reason code maps to WORK are counted.
			queryBufCreate.append(" and m.reasoncode in (select value from synonymdomain where domainid='RSNCODE' and maxvalue='WORK') ");

			String crewQry = SKDCommon.getCrewQuery(projectMbo);
			if (crewQry.trim().length() > 0) {
				queryBufCreate.append(" and (");
				queryBufCreate.append(crewQry);
				queryBufCreate.append(" )");
			}

			queryBufCreate.append(" )");

			stmt = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}

			queryBufCreate.append(" order by  c.amcrewtid ");

			rs = stmt.executeQuery(queryBufCreate.toString());

			HashMap<String,HashMap<Long,Double>> crewWorkHoursMap = new HashMap<String,HashMap<Long,Double>>();
			long craftid = 0;
			//we loop through & set the number of hours for that craft on that date
			while (rs.next()) {
				// Same per-row replacement as the non-work method; it relies on the query
				// returning one amcrewtid only.
				HashMap<Long,Double> workHoursMap = new HashMap<Long,Double>();
				Date workDate = rs.getDate(1);
				double workHours = rs.getDouble(2);
				craftid = rs.getLong(3);
				String shiftNum = rs.getString(4);

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String strDateShift = formatter.format(workDate) + "/" + shiftNum;

				// if there is already a record for this date/shift and crew type, the hours are summed
				if (crewWorkHoursMap.get(strDateShift) != null && crewWorkHoursMap.get(strDateShift).get(craftid) != null) {
					workHours = (workHours + crewWorkHoursMap.get(strDateShift).get(craftid).doubleValue());
				}
				workHoursMap.put(craftid, workHours);
				crewWorkHoursMap.put(strDateShift, workHoursMap);
			}
			dataManagerMap.put("WOResourceDataManager-Crew-WorkData",crewWorkHoursMap);
			dataManagerMap.put("WOResourceDataManager-Crew-WorkDataLoaded",Boolean.TRUE);
			dataManagerMap.put("WOResourceDataManager-Crew-WorkDataId",Long.valueOf(craftId));

		} catch (Exception ex) {
			Object[] params = { objectName };
			throw new SchedulerException("failedtoloadresource", params, ex);
		} finally {
			try {
				if (rs != null)
				rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}

			if (connection != null)
				dbManager.freeConnection(userInfo.getConnectionKey());
		}

	}
	/**Get the quantity of rotating tool items that are in operating status
	* @param MboRemote projectMbo - the project mbo that for the where clause in the skdwptool
	* @exception: SchedulerException
	*/
	protected void getToolResourceAvailableData(String objectName, MboRemote projectMbo, String workListQuery) 
	throws SchedulerException {
		Statement stmt = null;
		ResultSet rs = null;
		Connection connection = null;
		DBManager dbManager = null;
		UserInfo ui = null;

		try {
			ui = projectMbo.getUserInfo();

			// If we already have applied this query on previous resource we just skip
			// and use already calculated data to update this resource.
			Map<Object,Object> dataManagerMap =
				DataManagerThreadLocalMapProvider.get();
			Boolean craftDataLoaded = (Boolean) dataManagerMap.get("RotatingToolResourceDataManager-ToolDataLoaded");
			if (craftDataLoaded != null && craftDataLoaded!= null && craftDataLoaded.booleanValue()) {
				return;
			}

			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(ui.getConnectionKey());

			StringBuffer queryBufCreate = new StringBuffer();
			String wpToolQuery = getRotatingToolQuery(projectMbo);
			queryBufCreate.append(" select t.itemid, count(a.assetnum) ");

			queryBufCreate.append(" from asset a, toolitem t, wptool wt ");

			queryBufCreate.append(" where wt.itemnum = t.itemnum and wt.itemsetid = t.itemsetid ");
			// workListQuery is inserted verbatim here too and must yield work order numbers.
			queryBufCreate.append(" and wt.wonum in (" + workListQuery + ")");
			queryBufCreate.append(" and t.itemnum = a.itemnum and t.itemsetid = a.itemsetid ");

			//add status and where clause
			queryBufCreate.append(" and a.status in (select value from synonymdomain where domainid='LOCASSETSTATUS' and maxvalue='OPERATING') ");
			//			 augment with the filters for the project:
			if (wpToolQuery.trim().length() > 0) {
				// The project's tool filters are applied through a correlated toolitem subquery,
				// so each clause is evaluated against the toolitem row of the same itemnum and
				// itemsetid.
				queryBufCreate.append(" and t.itemnum in (select itemnum from toolitem where itemnum = t.itemnum and itemsetid = t.itemsetid and (");
				queryBufCreate.append(wpToolQuery);
				queryBufCreate.append("))");
			}
			queryBufCreate.append(" group by t.itemid");

			stmt = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}

			rs = stmt.executeQuery(queryBufCreate.toString());

			HashMap<Long,Integer> toolAvailMap = new HashMap<Long,Integer>();
			long itemid = 0;
			int cnt = 0;
			while (rs.next()) {//iterate thru the results
				itemid = rs.getLong(1);//get the item
				cnt = rs.getInt(2);//get the count of assets for that item
				// Only items with a positive count of operating assets are stored; an item absent
				// from the map has none.
				if (cnt > 0) {
					toolAvailMap.put(itemid, cnt);
				}
			}
			dataManagerMap.put("RotatingToolResourceDataManager-ToolData",toolAvailMap);
			dataManagerMap.put("RotatingToolResourceDataManager-ToolDataLoaded",Boolean.TRUE);

		} catch (Exception ex) {
			Object[] params = { objectName };
			if (BidiUtils.isBidiEnabled() && ui != null) {
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], ui.getLangCode());
			}
			throw new SchedulerException("failedtoloadresource", params, ex);
		} finally {
			try {
				if (rs != null)
				rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}

			// Also requires ui, since the connection key comes from it.
			if (connection != null && ui != null) {
				dbManager.freeConnection(ui.getConnectionKey());
			}
		}
	}

	/**
	* Return the rotating tool query from the skdwptool table.
	* @param MboRemote projectMbo - the skdproject mbo
	* @return string query - the query from the skdwptool table
	*/
	private String getRotatingToolQuery(MboRemote projectMbo) throws Exception {
		// Joins the where clauses of the project's SKDWPTOOL rows with "or", each wrapped in
		// parentheses.
		StringBuffer qryBuffer = new StringBuffer();

		MboSetRemote resQuerySet = projectMbo.getMboSet("SKDWPTOOL");
		resQuerySet.reset();

		MboRemote query = null;

		int j = 0;
		query = resQuerySet.getMbo(j);
		//use a while loop using get mbo since we may not know when it is end of set
		while (query != null) {
			query = resQuerySet.getMbo(j);
			if (query == null) {
				break;
			}
			String whereClause = query.getString("whereclause");//build the query from the whereclause
			//if more than one then do or on the query
			if (j > 0) {
				qryBuffer.append(" or ");
			}
			qryBuffer.append("(");
			qryBuffer.append(whereClause);
			qryBuffer.append(")");
			j++;
		}

		return qryBuffer.toString();
	}

}
