/*
 * Creates and reads scheduler reservations that link PM activities to crew-type resources, using
 * SQL run directly on a pooled database connection. populate() is the gate: both public methods
 * return early unless the project is used with the scheduler. populateReservations() refreshes row
 * stamps, inserts missing reservations for job labor records that have a crew type, and deletes
 * orphaned reservations unless the project preserves scheduling data, committing after each
 * statement. loadReservation() then works on one reservation: it reads the load for each forecast
 * sequence number, pads forecasts that have no load with empty segments, and stores the ordered
 * list on the reservation. Both methods take a connection by the user info's connection key and
 * release it by the same key in finally.
 */
package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDPMResourceInfo;
import com.ibm.tivoli.maximo.skd.service.AbstractReservationDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.logging.MXLogger;

/**
 * Tracks reservations of the AMCREWT resource type for PM activities,
 * based on the job labor records of the forecasted job plans.
 */
public class PMAMCrewTypeReservationDataManager extends
		AbstractReservationDataManager {

	/**
	 * Method that determines if events of this event class needs to
	 * be processed. This is done based on USEWITH value in the PROJECT
	 * MBO.
	 * 
	 * @return true if the project is used with SCHEDULER, false otherwise
	 */
	public boolean populate() {
		try {
			// The comparison is exact and case-sensitive, so a value such as "scheduler" in lower
			// case also yields false.
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith == null || !useWith.equals("SCHEDULER"))
				return false;
			else
				return true;
		} catch (Exception e) {
			// Any failure reading the project, such as a missing project MBO, is treated as "not
			// used with the scheduler" and is not propagated.
			return false;
		}
	}
	
	/**
	 * Sets the pmloadDataValue property of the reservation to the
	 * list of load segments, one per forecast sequence number.
	 */
	@SuppressWarnings("unchecked")
	public void loadReservation(MXReservation objReservation, String objName, MboRemote obj) throws SchedulerException {

	    //Return if this project is not processed
	    if (!populate()) {
	    	// Returning here leaves the reservation's properties unchanged, so pmloadDataValue is
	    	// not set for projects outside the scheduler.
	    	return;
	    }

	    // The resource's object name decides whether this manager handles the reservation; the
	    // comparison below ignores case.
	    MXResource resource = (MXResource)objReservation.getResource();
	    String resObjectName = resource.getObjectName();

	    //if not an AMCREWT resource don't process
	    if (!resObjectName.equalsIgnoreCase("AMCREWT")) {
	      return;
	    }

	    Statement stmt = null;
	    ResultSet rs = null;
	    Statement stmt1 = null;
	    ResultSet rs1 = null;


	    UserInfo ui = null;
	    Connection connection = null;
	    DBManager dbManager = null;    
	    
	    // This user info supplies the connection key for both getConnection and freeConnection.
	    // The separate ui from obj is used only to localise the error message.
	    UserInfo userInfo = getUserInfo();  
	    
	    try {
	    	// get the userinfo
	        if (obj != null) {
	        	// obj may be null; ui then stays null and the catch block skips the bidirectional
	        	// text handling.
	        	ui = obj.getUserInfo();
	        }
	        
	        String resId = objReservation.getResource().getID();
	        // A missing or non-Long _OBJECTID causes an exception that reaches the catch block and
	        // is rethrown as a SchedulerException with key failedtosetload.
	        Long objectId = (Long) objReservation.getProperty("_OBJECTID");
	        
	        String actId = objReservation.getActivity().getID();
	        // The project is identified in SQL by the unique ID of the project MBO, written into
	        // the query as a plain number.
	        String projectId = (new Long(getProjectMbo().getUniqueIDValue()).
	                            toString());
	        
	        // Get instances of the required resources
	        MXServer mxServer = MXServer.getMXServer();            
	        MXLogger sqlLogger = getSqlLogger();
	        
	        /////////////////////////////////////////////////////////////////////////
	        // Get the load for each segment in this reservation
	        /////////////////////////////////////////////////////////////////////////
	        // Get connection
	        dbManager = mxServer.getDBManager();
	        // The connection is released in finally by the same key, so an exception after this
	        // point still returns it.
	        connection = dbManager.getConnection(userInfo.getConnectionKey());
	                          
	        // Prepare the query
	        StringBuffer buf = new StringBuffer();
	        Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator() ;
	        String jpStatusInternal = "ACTIVE";
	        // The internal status ACTIVE is translated into the list of external JOBPLANSTATUS
	        // values that map to it. This lets job plans with any synonym of active match the IN
	        // clause built below.
	        String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);
	        buf.append("jp.status in (");
	        buf.append(jpStatusList);
	        buf.append(")");
	        
	        // Get load for forecast seq #s for this reservation
	        StringBuffer query = new StringBuffer();
	        
	        // Calculate the jobplan end date according to the DB platform
	        String jpduration = "skdf.forecastdate+jp.jpduration/24";
	    	int dbtype = mxServer.getDBPlatform();    
	    	// Platform code 3 needs timestamp arithmetic in minutes. Other platforms add days
	    	// directly, so a 12-hour job plan adds 12/24 = 0.5 days; under code 3 it adds 12 * 60
	    	// = 720 minutes to midnight of the forecast date.
	    	if(dbtype == 3)
	    	{
	    		jpduration = " timestamp(skdf.forecastdate ,'00:00:00')+ (jp.jpduration * 60) MINUTES ";
	    	}

	    	// The columns are read by position in the loop below: 1 forecast sequence number, 2
	    	// labor quantity, 3 start (forecast date), 4 computed end, 5 labor hours.
	    	query.append("select skdf.forecastseqno, jl.quantity, skdf.forecastdate, ");
	    	query.append(jpduration);
	        query.append(", jl.laborhrs ");
	        query.append(" from skdreservation res,");
	        query.append("skdactivity act, jobplan jp,joblabor jl,skdpmforecast skdf, skdpmforecastjp skdfjp ");
	        query.append(" where res.skdprojectid = ");
	        query.append(projectId);
	        query.append("  and res.skdresourceid= '");
	        query.append(SqlFormat.getSQLString(resId));
	        query.append("'");
	        query.append(" and res.skdactivityid =  '");
	        query.append(SqlFormat.getSQLString(actId));
	        query.append("'");
	        query.append(" and res.objectid = ");
	        query.append(objectId);
	        query.append(" and res.skdprojectid = act.skdprojectid and res.skdactivityid = act.id ");
	        // Only PM activities match. The forecast rows are joined to the forecast job plans on
	        // project, org, site and sequence number.
	        query.append(" and act.objectname = 'PM' and res.skdprojectid = skdf.skdprojectid and res.skdprojectid = skdfjp.skdprojectid "); 
	        query.append(" and  skdfjp.orgid = skdf.orgid and skdfjp.siteid = skdf.siteid   ");
	        query.append(" and skdfjp.forecastseqno = skdf.forecastseqno and "); 
	        query.append("skdfjp.jpnum = jp.jpnum and ");
	        query.append(buf);
	        query.append(" and ((jp.siteid is null) or (jp.siteid=skdfjp.siteid))  ");
	        query.append(" and ((jl.siteid is null) or (jl.siteid=skdfjp.siteid)) and jl.orgid=skdfjp.orgid and res.objectid = jl.joblaborid");
	        // The job labor row must be the reservation's own record, and its crew type must match
	        // that record's crew type.
	        query.append(" and skdfjp.jpnum = jl.jpnum and jl.amcrewtype = (select amcrewtype from joblabor where joblaborid = res.objectid) ");
	    	query.append(" and skdfjp.pmnum in (select pmnum from pm where pm.pmuid = act.objectid) ");
	    	// The forecast must belong to the PM's top-level ancestor, taken as the pmancestor row
	    	// with the highest hierarchylevels for that PM and site.
	    	query.append(" and skdf.pmnum =  (select ancestor ");
	    	query.append(" from pmancestor where pmnum = skdfjp.pmnum ");
	    	query.append(" and siteid = skdfjp.siteid  and hierarchylevels = ");
	    	query.append(" (select max(hierarchylevels) from pmancestor where ");
	    	query.append(" pmnum = skdfjp.pmnum and siteid = skdfjp.siteid)) ");
	        // Ordering by sequence number is not needed for the map, but it keeps the logged
	        // query's output in forecast order.
	        query.append(" order by skdf.forecastseqno");
	       	              
	        stmt = connection.createStatement();
	              			
	        if (sqlLogger.isInfoEnabled()) {
	            sqlLogger.info(query.toString());
	          }
	    	rs = stmt.executeQuery(query.toString());
	    	// get the segments from this reservation
	        HashMap segMap = new HashMap();
	        ArrayList<SKDPMResourceInfo> segmentlist = new ArrayList<SKDPMResourceInfo>();
	        SKDPMResourceInfo resInfo;
	        int forecastSeqNo, craftLoad;
	        Date startDate, endDate;
	        double jlaborhrs;
	    	// Each row becomes one segment keyed by forecast sequence number. If two rows share a
	    	// number, the later row replaces the earlier one in segMap.
	    	while (rs.next()){
	    		forecastSeqNo = rs.getInt(1);
	    		craftLoad = rs.getInt(2);
	    		startDate = rs.getTimestamp(3);
	    		endDate = rs.getTimestamp(4);
	    		jlaborhrs = rs.getDouble(5);   		
	    		resInfo = new SKDPMResourceInfo();
	    		resInfo.setCraftLoad(new Double(craftLoad));
	    		// Load hours are quantity times labor hours per unit; for example, a quantity of 3
	    		// with 2.5 hours gives 7.5.
	    		resInfo.setCraftLoadHrs(craftLoad *jlaborhrs);
	    		resInfo.setStartTime(startDate);
	    		resInfo.setEndTime(endDate);
	            segMap.put(new Integer(forecastSeqNo), resInfo);
	    	}
	    		    	
	    	// Get all forecast seq #s of the activity's top-level PM
	        StringBuffer query2 = new StringBuffer("select forecastseqno, forecastdate from skdpmforecast skdf where skdprojectid = ");
	        query2.append(projectId);      
	    	query2.append(" and pmnum = (select ancestor "); 
	    	query2.append(" from pmancestor where pmnum = (select pmnum from pm where pmuid = ");
	    	query2.append(" (select objectid from skdactivity where skdprojectid = ");
	    	query2.append(projectId);
	    	query2.append("  and id = '");
	    	query2.append(SqlFormat.getSQLString(actId));
	    	query2.append("' ))");
	    	// The ancestor is again the row with the maximum hierarchylevels, restricted to the
	    	// forecast's own site.
	    	query2.append(" and siteid = skdf.siteid and hierarchylevels =  (select max(hierarchylevels) from pmancestor "); 
	    	query2.append(" where pmnum = (select pmnum from pm where pmuid = ");
	    	query2.append(" (select objectid from skdactivity where skdprojectid = ");
	    	query2.append(projectId);
	    	query2.append("  and id = '");
	    	query2.append(SqlFormat.getSQLString(actId));
	    	query2.append("' )) and siteid = skdf.siteid))");
	    	// The forecast must also be at the PM's site, which is found through the activity's
	    	// objectid.
	    	query2.append(" and siteid = (select siteid from pm where pmuid = (select objectid from skdactivity ");
	    	query2.append("where skdprojectid = ");
	    	query2.append(projectId);
	    	query2.append("  and id = '");
	    	query2.append(SqlFormat.getSQLString(actId));
	    	query2.append("' ))");
	    	query2.append(" order by forecastseqno");

	    	stmt1 = connection.createStatement();
	              			
	        if (sqlLogger.isInfoEnabled()) {
	            sqlLogger.info(query2.toString());
	          }
	    	rs1 = stmt1.executeQuery(query2.toString());
	    	
	    	// Only sequence numbers returned here reach the list. A load row from the first query
	    	// whose number is missing here is dropped.
	    	while (rs1.next()){
	    		forecastSeqNo = rs1.getInt(1);
	    		startDate = rs1.getTimestamp(2);
	    		resInfo = (SKDPMResourceInfo)segMap.get(new Integer(forecastSeqNo));
	    		// For example, with forecasts 1, 2 and 3 and load only for 1 and 3, the list
	    		// becomes [load 1, empty 2, load 3].
	    		if (resInfo == null) {
	        		// No load for this forecast date: add an empty segment
	        		resInfo = new SKDPMResourceInfo();
	        		// An empty segment has zero load and zero hours, and it starts and ends at the
	        		// forecast date, so its duration is zero.
	        		resInfo.setCraftLoad(0.0);
	        		resInfo.setCraftLoadHrs(0.0);
	        		resInfo.setStartTime(startDate);
	        		resInfo.setEndTime(startDate);
	        		segmentlist.add(resInfo);
	    		}
	    		else{
	    			segmentlist.add(resInfo);
	    		}
	        }   
	    	
			// The list is stored even when empty, which happens when the top-level PM has no
			// forecasts in this project.
			objReservation.setProperty("pmloadDataValue",segmentlist);      
	    
	      	      
	    } catch (Exception e) {
			Object[] params = {objName};
          	// With bidirectional text enabled and a user language known, the object name is
          	// wrapped for that language before it goes into the message parameters.
          	if (psdi.util.BidiUtils.isBidiEnabled() && ui != null) {
          		params[0] = psdi.util.BidiUtils.buildAndPush("", "", (String)params[0], ui.getLangCode());
          	}
	      // Every failure inside the try, whether SQL, casting or a null value, surfaces as this
	      // single message key with the original exception attached.
	      throw new SchedulerException("failedtosetload", params, e);
	
	    } finally {
			// Close failures are ignored. The two result sets are closed in separate blocks so
			// that a failure in the first block does not skip the second.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception eignore) {}
			try {
				if (rs1 != null)
					rs1.close();	
				if (stmt1 != null)
					stmt1.close();	
			} catch (Exception eignore) {}
			// Release only happens when a connection was obtained; if getConnection threw, nothing
			// is freed.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());  
			}
	    }

	  }

	  /**
	   * This method will populate the reservations into
	   * the SKDRESERVATION table. It will add reservations
	   * for all the JOBLABOR records, which are specified to
	   * a particular AMCREW type that is associated with
	   * the PM and JOBPLAN.
	   * 
	   * Existing reservations whose JOBLABOR record changed get its new row stamp.
	   * Unless the project preserves scheduling data, reservations without a valid
	   * labor record, activity or resource are removed.
	   */
	  public void populateReservations(HashMap<String, ArrayList<String>> refObjActQueryList,
	                                  HashMap<String, ArrayList<String>> refObjResQueryList)
	                                  throws SchedulerException {

	    /////////////////////////////////////////////////////
	    // Make sure we want to process this event type
	    ////////////////////////////////////////////////////
	    if (!populate()) {
	      // Skipped projects get no update, insert or delete on skdreservation.
	      return;
	    }

	    UserInfo userInfo = getUserInfo();  
	    DBManager dbManager = null;
	    Connection connection = null;
	    MXLogger sqlLogger = getSqlLogger();
	    Statement stmt = null;
	    Statement stmt1 = null;
	    Statement stmt2 = null;
	            
	    try {
	        // The project ID is written into every statement below as a numeric literal.
	        String projectId = ( new Long(getProjectMbo().getUniqueIDValue()).toString());
	           
	        // When this flag is true, the delete step at the end is skipped, so stale reservations
	        // are kept.
	        boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
	        
	        /////////////////////////////////////////////////////////////////////////
	        // Get instances of the required resources
	        /////////////////////////////////////////////////////////////////////////
	        // Get the MXServer instance
	        MXServer mxServer = MXServer.getMXServer();     
	        
	        // get db type
	        int dbType = mxServer.getDBPlatform();

	        // Get connection
	        dbManager = mxServer.getDBManager();
	        connection = dbManager.getConnection(userInfo.getConnectionKey());
	        
	        /////////////////////////////////////////////////////////////////////////
	        // Link PMs with forecast month, year to the AMCREW with minimum join sequence # 
	        /////////////////////////////////////////////////////////////////////////  
	        // Restrict the labor records to the project's organization, if set
	        String skdOrgid = getProjectMbo().getString("orgid");        
	        String jpOrgQuery = null;
	        // A blank or whitespace-only org leaves jpOrgQuery null, so the insert and delete are
	        // not limited to one organization.
	        if (skdOrgid != null && skdOrgid.trim().length() > 0)
	        {
	        	skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
	        	jpOrgQuery = " and jl.orgid = " +  skdOrgid;
	        }    
	        
	        String STRING_CONCATENATION_CHAR = "||";
	              
	        // Platform code 2 concatenates strings with "+"; all other platforms use "||". The
	        // operator is used to build the IDs in the insert.
	        if (dbType == 2)
	        {
	          STRING_CONCATENATION_CHAR = "+";
	        }
	        
			/////////////////////////////////////////////////////
			// Step 2: Create reservations
			/////////////////////////////////////////////////////    
		    
			StringBuffer buf = new StringBuffer();
	        Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator() ;
	        String jpStatusInternal = "ACTIVE";
	        String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);
	        buf.append("jp.status in (");
	        buf.append(jpStatusList);
	        buf.append(")");	
	        
	        StringBuffer queryBufCreate = new StringBuffer();
	        
	        /*
	         * Insert a reservation for every job labor record with an AMCREW type
	         * on an active job plan of the first forecast of each PM.
	         */
	        queryBufCreate.append("insert into skdreservation (skdactivityid, initialized, skdresourceid, ");
	        queryBufCreate.append("skdprojectid, objectname, refobjname, objectid, objrowstamp) ");
	        
	        // AMCREW type from the joblabor record 
	        queryBufCreate.append("select ");
	        // The activity ID is built as PM_, the PM number, the site and the org; for example,
	        // PM P100 at site S1 in org O1 gives PM_P100_S1_O1.
	        queryBufCreate.append("('PM_' ");
	        queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" skdjp.pmnum ");
	        queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" '_' ");
	        queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" skdjp.siteid ");
	        queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" '_' ");
	        queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" skdjp.orgid) ");
	        queryBufCreate.append(",0,");
	        // The resource ID is AMCREWT_, the crew type and the org; for example, crew type CT1
	        // in org O1 gives AMCREWT_CT1_O1.
	        queryBufCreate.append("('AMCREWT");	    
	        queryBufCreate.append("_' ");
	        queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" jl.amcrewtype ");
	        queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" '_' ");
	        queryBufCreate.append(STRING_CONCATENATION_CHAR);
	        queryBufCreate.append(" jl.orgid) as resourceid, ");
	        queryBufCreate.append(projectId);
	        queryBufCreate.append(" , 'JOBLABOR', 'JOBLABOR', ");
	        queryBufCreate.append("jl.joblaborid as objectid, jl.rowstamp as objrowstamp ");
	        queryBufCreate.append("from joblabor jl, skdpmforecastjp skdjp ");
	        // Only job labor records that carry a crew type take part.
	        queryBufCreate.append("where jl.amcrewtype is not null ");
	        queryBufCreate.append("and jl.jpnum  = skdjp.jpnum  ");   
	        // The labor record must match the job plan's revision and the plan must be active,
	        // using the translated status list.
	        queryBufCreate.append(" and jl.jpnum in (select jpnum from jobplan jp where jl.jpnum  = jp.jpnum and jl.pluscjprevnum = jp.pluscrevnum and ");
	        queryBufCreate.append(buf);   
	        queryBufCreate.append(") and ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ");
	        queryBufCreate.append(projectId);     
	        // For each job plan and site, only the lowest forecast sequence number is used, so a
	        // job plan forecast several times yields one reservation per labor record.
	        queryBufCreate.append(" and skdjp.forecastseqno = (select min(forecastseqno) from skdpmforecastjp sjp where sjp.skdprojectid = ");
			queryBufCreate.append(projectId);
	        queryBufCreate.append(" and sjp.jpnum  = skdjp.jpnum and  sjp.siteid=skdjp.siteid) ");       

			// When the project has an org, labor records from other orgs are excluded.
			if (jpOrgQuery != null)
			{
			  queryBufCreate.append(jpOrgQuery);
			}
			
	        // Do not create a resource for planned labors that already have records in the table.   
	        queryBufCreate.append(" and jl.joblaborid not in (select objectid from skdreservation where skdprojectid = ");
	        queryBufCreate.append(projectId);
	        queryBufCreate.append(" and objectname = 'JOBLABOR') ");
	        	      
	        // refresh the row stamp of unmodified reservations whose joblabor record changed
	    	StringBuffer queryBufChange = new StringBuffer();
	    	// The update runs and commits before the insert, so rows inserted in this run are not
	    	// touched by it; they already carry the current row stamp.
	    	queryBufChange.append("update skdreservation ");
	    	queryBufChange.append("set objrowstamp = (select rowstamp from joblabor where joblaborid = skdreservation.objectid) ");
	    	queryBufChange.append("where skdprojectid = ");
	        queryBufChange.append(projectId);
	        // Reservations flagged as modified are left alone, so their stored row stamp keeps its
	        // old value.
	        queryBufChange.append(" and objectname = 'JOBLABOR'  and (modified is null or modified = 0)");
	        // Only rows whose stored stamp differs from the current job labor stamp change; the
	        // count returned reflects just those rows.
	        queryBufChange.append("  and skdreservation.objrowstamp not in (select rowstamp from joblabor where joblaborid = skdreservation.objectid)");
	        
			long startTime;
			long endTime;
			long timeTaken;
			stmt = connection.createStatement();

			if(sqlLogger.isInfoEnabled()){
				sqlLogger.info(queryBufChange.toString());
			}

			startTime = System.currentTimeMillis();
			// The elapsed time and row count feed the info log and the timing log below.
			int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());

			endTime = System.currentTimeMillis();
			timeTaken = endTime-startTime;

			if(sqlLogger.isInfoEnabled()){
				// The parameters are the login user, the connection's session ID, the project, the
				// milliseconds taken and the rows affected.
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsUpdated)};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
			}

			// This timing log is called whether or not info logging is on.
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufChange.toString());
			stmt.close();
        	stmt = null;
        	// Each step is committed on its own, so a later failure rolls back only the
        	// uncommitted step, not the update already committed.
        	connection.commit();    

	        stmt2 = connection.createStatement();
	              			
	        if(sqlLogger.isInfoEnabled()){
	        	sqlLogger.info(queryBufCreate.toString());
	        }

	        startTime = System.currentTimeMillis();
	        // The insert takes its rows from a select, so one statement creates every missing
	        // reservation.
	        int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());

	        endTime = System.currentTimeMillis();
	        timeTaken = endTime-startTime;

	        if(sqlLogger.isInfoEnabled()){
	        	Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsCreated)};
	        	SKDAppService.logDebugStatementForInfo(sqlLogger, "resvcreate", params);
	        }

	        SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
	        stmt2.close();
	        stmt2 = null;
	        // The inserts are committed before cleanup starts.
	        connection.commit();    
	              
	        /////////////////////////////////////////////////////////////////////////////
	        //  Cleanup old reservations that are no longer needed 
	        /////////////////////////////////////////////////////////////////////////////
	        if (!preserveSkdData)
	        {
		        StringBuffer queryBufDelete = new StringBuffer();
		        queryBufDelete.append("delete from skdreservation  ");
		        queryBufDelete.append("where skdprojectid = ");
		        queryBufDelete.append(projectId);
		        queryBufDelete.append(" and objectname = 'JOBLABOR' ");
		        // A reservation is removed when its labor record no longer exists, falls outside
		        // the org filter, or has no forecast job plan in this project at a matching site
		        // and org.
		        queryBufDelete.append("and ((not exists ( ");
		        queryBufDelete.append("select jl.joblaborid ");
		        queryBufDelete.append("from joblabor jl where jl.joblaborid = skdreservation.objectid ");
				if (jpOrgQuery != null)
				{
					queryBufDelete.append(jpOrgQuery);
				}
		        queryBufDelete.append(" and jl.jpnum in (select jpnum from ");
		        queryBufDelete.append(" skdpmforecastjp skdjp");
		        queryBufDelete.append(" where ");
		        queryBufDelete.append(" ((jl.siteid is null) or (jl.siteid=skdjp.siteid)) and jl.orgid=skdjp.orgid and skdjp.skdprojectid = ");
		        queryBufDelete.append(projectId);
		        // A reservation is also removed when its activity is no longer in the project.
		        queryBufDelete.append(" ))) or (not exists (select id from skdactivity where  ");
		  	    queryBufDelete.append(" skdprojectid =  ");
		   		queryBufDelete.append(projectId);
		    	queryBufDelete.append(" and id =  skdreservation.skdactivityid))");
		        // A reservation is also removed when its resource is no longer in the project, for
		        // example when the crew type changed and the old resource was dropped.
		        queryBufDelete.append(" or (not exists (select id from skdresource where  ");
		  	    queryBufDelete.append(" skdprojectid =  ");
		   		queryBufDelete.append(projectId);
		    	queryBufDelete.append(" and id =  skdreservation.skdresourceid)))");
	
	                
				stmt1 = connection.createStatement();
	              			
				if(sqlLogger.isInfoEnabled()){
					sqlLogger.info(queryBufDelete.toString());
				}
	
				startTime = System.currentTimeMillis();
				// The returned row count is logged under the resvdelete key rather than
				// resvcreate.
				int noOfRecordsDeleted = stmt1.executeUpdate(queryBufDelete.toString());
	
				endTime = System.currentTimeMillis();
				timeTaken = endTime-startTime;
	
				if(sqlLogger.isInfoEnabled()){
					Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsDeleted)};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "resvdelete", params);
				}
	
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
				stmt1.close();
	        	stmt1 = null;
				// The delete is committed only when it succeeds; failures are handled by the
				// rollback in catch.
				connection.commit();    
	        }
				
	      } catch (Exception e) {
	    	// The rollback undoes only work not yet committed. Any error from the rollback is
	    	// ignored so that the original cause is the one rethrown.
	    	try { if (connection != null) connection.rollback(); } catch (Exception e1) { }
	        throw new SchedulerException("failedtopopulatereservations", e);
	      }
	      finally{
				try{
		        	if(stmt != null)stmt.close();
				}catch(Exception sqlE){}
				try{
		        	if(stmt1 != null)stmt1.close();
				}catch(Exception sqlE){}
				try{
		        	if(stmt2 != null)stmt2.close();
				}catch(Exception sqlE){}		
				// All three statements are closed separately above, and the connection is then
				// released by key even after an exception.
				if (connection != null)
				{
					dbManager.freeConnection(userInfo.getConnectionKey());  
				}
	      }
	  }
}
