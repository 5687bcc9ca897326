/*
 * Connects a scheduling optimization model to the database in both directions. Input loading is
 * handed to LoadWorkAssignmentInputData, and getInputParameters turns the project's scenario
 * parameter record into an SKDInputParamInfo. On output, processOutputData passes straight to
 * processOptimizedData. That method walks the app.AllocationOutput rows in order, rewrites times
 * and durations on skdactivity, and moves skdreservation rows to the assigned resource. It also
 * inserts an extra activity and reservation for each task slice after the first. Local variables
 * carry the first slice's activity details and resource suffix to the task's later slices, so a
 * task's slice 1 must come before its other slices, and all writes are committed together at the
 * end.
 */
package com.ibm.tivoli.maximo.skd.optimization.workassignment;

import com.ibm.tivoli.maximo.optimization.adapter.DefaultOptimizationModelAdapter;
import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterInputDataContext;
import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterOutputDataContext;
import com.ibm.tivoli.maximo.optimization.service.OptimizationInputProcessParameters;
import com.ibm.tivoli.maximo.optimization.service.OptimizationOutputProcessParameters;
import com.ibm.tivoli.maximo.skd.optimization.SKDInputParamInfo;
import com.ibm.tivoli.maximo.skd.optimization.workassignment765.LoadWorkAssignmentInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * 
 * An implementation of DefaultOptimizationModelAdapter. This adapter loads and process input and 
 * output data using the Java API.
 *
 */
public class ScheduleAssignmentAdapter extends DefaultOptimizationModelAdapter {

    /**
     * Logger category for SQL trace output. At info level, processOptimizedData writes each
     * statement, its parameter values and its timing here.
     */
    public static final String ADAPTER_SQLLOGGER  = "maximo.optimization.odmadapter.sql";

	/**
	 * This method overrides the prepareInputData method of the DefaultOptmizaitonModelAdapter 
	 * and is responsible for preparing the input data and returning it.
	 * 
	 * @param inputDataContext The input driver data context
	 * @param inputProcessParameters the user input parameters (optional) 
	 * @return the loaded input data
	 * @throws MXException
	 */
	public String prepareInputData(OptimizationModelAdapterInputDataContext inputDataContext, OptimizationInputProcessParameters inputProcessParameters) throws MXException{
		
		// Any failure while loading, checked or not, is printed and replaced by the scheduler
		// failedtoloadinput message, so callers never see the original exception type.
		try
		{
			
			// The loader gets both contexts, and the string its load method returns is passed back
			// unchanged as the prepared input.
			LoadWorkAssignmentInputData lpInputData =new LoadWorkAssignmentInputData(inputDataContext,inputProcessParameters);
			
			return lpInputData.load();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtoloadinput");
		}

	}	

	/**
	 * Output handling has no step of its own; all work happens in processOptimizedData with the
	 * same arguments.
	 */
	public void processOutputData(OptimizationModelAdapterOutputDataContext outputDataContext,
			OptimizationOutputProcessParameters outputProcessParameters)
			throws MXException {
		
        processOptimizedData(outputDataContext,outputProcessParameters);
	}
	/**
	 * Writes the optimized allocation output back to the schedule activity and 
	 * reservation tables, creating extra activities and reservations for split tasks.
	 * 
	 */
    public void processOptimizedData(OptimizationModelAdapterOutputDataContext outputDataContext, OptimizationOutputProcessParameters outputProcessParameters) throws MXException {
        
        // The logger and the timing variables are reused for every statement in the loop, so
        // timeTaken always holds the elapsed milliseconds of the most recent statement.
        MXLogger sqlLogger = getSqlLogger();
        long startTime = 0L;
        long endTime = 0L;
        long timeTaken = 0L;
        int noOfRecordsUpdated = 0;
        int noOfRecordsCreated = 0;
        try
        {
            // The system user is used only to put a login name into the log messages, not to run
            // the statements.
            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
            
        	String SKIPTASKNAME1 = "startLocation";
        	String SKIPTASKNAME2 = "endLocation";
        	
        	Connection connection = outputDataContext.getConnection();
            // PROJECTID must be a numeric string. A missing or malformed value makes Long.valueOf
            // throw, which ends the run with failedtoprocessoutput before any row is written.
            String projectIdStr = outputProcessParameters.getOutputProcessParameter("PROJECTID");//projectId value is passed as a process parameter
            long projectId = Long.valueOf(projectIdStr);
            
            // Each row of this table describes one slice of one task: its labor or crew, its
            // requirement, and its start and end date strings.
            IloTable iloTable = outputDataContext.getScenarioRepositoryTable("app.AllocationOutput");
            // Get all the data in each tables
            Collection<IloRow> rows = iloTable.getRows();

            String updateSqlAct = "";
            String selectSqlAct = "";
            String selectSqlLab = "";
            String selectSqlLab1a = "";
            String selectSqlLab2 = "";
            String insertSqlAct = "";
            String updateSqlRes = "";
            String insertSqlRes = "";
            
			// State carried between rows: the task name of the latest first slice, the name,
			// object and parent fields read from its activity, and the resource suffix found for
			// it. Later slices of the same task read these instead of querying again.
			String prevTaskName = null;
			String prevName = null;
			String prevObjectName = null;
			String prevRefObjName = null;
			String prevResourceIdSuf = null;
			long prevObjectId = 0;
			String prevParentId = null;
			
            //skdActivity table 
            Iterator<IloRow> rowIterator = rows.iterator();
            PreparedStatement pStmtActUpd  = null;
            
            // Slice 1 of a task rewrites the existing activity row in place and flags it modified.
            // The row is found by project and by an id equal to the task name.
            updateSqlAct = "update skdactivity set starttime = ?, endtime = ?, duration = ?, modified=1 where skdprojectid = ? and id = ? ";
            pStmtActUpd = connection.prepareStatement(updateSqlAct);
            PreparedStatement pStmtActSel  = null;
            // Reads the activity fields that slice 1 hands on to the activity rows created for
            // later slices.
            selectSqlAct = "select name, objectname, refobjname, objectid, parentid from skdactivity where skdprojectid = ? and id = ? ";
            pStmtActSel = connection.prepareStatement(selectSqlAct);
            PreparedStatement pStmtActIns  = null;

            // Inserted slice activities are flagged modified and initialized. Their parentassignid
            // keeps the original task name, so the slice rows can be traced back to it.
            insertSqlAct = "insert into skdactivity (name, starttime, endtime, duration, skdprojectid, objectname, refobjname, objectid, "
            	       + "id, parentid, modified, initialized, parentassignid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, "
    	               + "?, ?, ?, ?)";
            pStmtActIns = connection.prepareStatement(insertSqlAct);

            PreparedStatement pStmtResUpd  = null;
            // Moves a reservation from one resource to another. The row is found by project,
            // requirement object id and current resource, and the last parameter is the old
            // resource id.
            updateSqlRes = "update skdreservation set skdresourceid = ?, modified=1 where skdprojectid = ? and objectid = ? and skdresourceid = ?";
            pStmtResUpd = connection.prepareStatement(updateSqlRes);
            PreparedStatement pStmtResIns  = null;
            // Reservation rows for later slices point at the slice activity id and copy object
            // name, refobjname and object id from the slice-1 activity.
            insertSqlRes = "insert into skdreservation (skdactivityid, skdresourceid, skdprojectid, modified, objectname, refobjname, objectid, initialized) values (?, ?, ?, ?, ?, ?, ?, ?)";
            pStmtResIns = connection.prepareStatement(insertSqlRes);
            PreparedStatement pStmtLabSel = null;
     
            // Finds a child of the resource currently reserved for the requirement. The child's id
            // must match the labor code LIKE pattern, and its refobjname must be LABOR or AMCREW.
            selectSqlLab = "select id, parentid from skdresource where skdprojectid = ? and parentid in "
            		     + "(select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?) "
            		     + "and id like ? and refobjname = ?";
            pStmtLabSel = connection.prepareStatement(selectSqlLab);

            PreparedStatement pStmtLabSel1a = null;
     
            // Finds the reserved resource itself when its id does not match the labor code
            // pattern. The equals comparison needs the subquery to return at most one reservation
            // for the requirement.
            selectSqlLab1a = "select id, parentid from skdresource where skdprojectid = ? and id = "
		     + "(select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?)  "
		     + "and id not like ? and refobjname = ?";
            pStmtLabSel1a = connection.prepareStatement(selectSqlLab1a);

            PreparedStatement pStmtLabSel2 = null;
            
            // Works like the first lookup but matches the reserved resource directly rather than
            // its children. Only later slices that have no suffix yet use it.
            selectSqlLab2 = "select id, parentid from skdresource where skdprojectid = ? and id in "
		     + "(select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?) "
		     + "and id like ? and refobjname = ?";
            pStmtLabSel2 = connection.prepareStatement(selectSqlLab2);

			while(rowIterator.hasNext())
			{
		        IloRow iloRow = rowIterator.next();
		        
        		// Values come back as Object and are cast below. Taskname, Laborcode,
        		// RequirementId, ResourceType and the date columns must be strings and TaskSliceId
        		// an Integer, or a ClassCastException aborts the run.
        		Object taskName = iloRow.getValue("Taskname");
        		Object laborCode = iloRow.getValue("Laborcode");
        		Object taskSliceId = iloRow.getValue("TaskSliceId");
        		Object requirementId = iloRow.getValue("RequirementId");
        		Object resourceType = iloRow.getValue("ResourceType");

        		iloRow.getValue("StartTimeSec");
        		Object startTimeDate = iloRow.getValue("StartTimeDate");
        		iloRow.getValue("EndTimeSec");
        		Object endTimeDate = iloRow.getValue("EndTimeDate");
        		
            	// Skip start/end location tasks
    			if (((String)taskName).startsWith(SKIPTASKNAME1) || ((String)taskName).startsWith(SKIPTASKNAME2))
    			{
    				continue;
    			}

    			// Use string date and time
    			String startDateAsString = null;
    			String endDateAsString = null;
    			Locale currentLocale = null;

    			// currentStartDateAsString holds the same value as startDateAsString, so the two
    			// parsed start dates are equal.
    			String currentStartDateAsString = (String)startTimeDate;
    			
    			startDateAsString = (String)startTimeDate;
    			currentLocale = Locale.getDefault();
    			// A blank date string parses to null. The getTime calls below then throw, which
    			// ends the whole run with failedtoprocessoutput.
    			Date startDateValue = convertStringToDate(startDateAsString, currentLocale);
    			Date currentStartDateValue = convertStringToDate(currentStartDateAsString, currentLocale);
    			
    			endDateAsString = (String)endTimeDate;
    			currentLocale = Locale.getDefault();

    			Date endDateValue = convertStringToDate(endDateAsString, currentLocale);
    			
    			// Calculate duration
    			double duration = (endDateValue.getTime() - currentStartDateValue.getTime()) / (1000 * 60);
    			// The millisecond difference is divided with long arithmetic, so leftover seconds
    			// are dropped. For example, a start at 08:00:00 and an end at 10:30:45 give 150
    			// minutes, so hours is 2, minutes is 30 and the string is "2:30". MXFormat then
    			// turns that string into the numeric duration stored in the table.
    			int hours = (int)duration / 60;
    			int minutes = (int)(duration % 60);
    			String maxDuration = Integer.toString(hours)+":"+Integer.toString(minutes);
    			double maxDurationInDouble = MXFormat.durationToDouble(maxDuration);
    			
    			// Slice numbers start at 1. Slice 1 updates the existing activity, and higher
    			// numbers create new rows suffixed with sliceNum-1, so slice 2 gets the suffix _1.
    			int sliceNum = (Integer)taskSliceId;
    			
    		    // First slice updates the existing SKDACTIVITY row
    			if (sliceNum == 1){
    				pStmtActSel.setLong(1,projectId);
        			pStmtActSel.setString(2,(String)taskName);
        			// If no activity matches the task name, the prev fields keep the values of an
        			// earlier task and the update below changes zero rows.
        			ResultSet rsAct = pStmtActSel.executeQuery();
        			// remember the activity's details for later slices
        			if (rsAct.next())
        			{
        				prevName = rsAct.getString("name");
	        			prevObjectName = rsAct.getString("objectname");
	        			prevRefObjName = rsAct.getString("refobjname");
	        			prevObjectId = rsAct.getLong("objectid");
	        			prevParentId = rsAct.getString("parentid");
        			}
    				pStmtActUpd.setTimestamp(1, new java.sql.Timestamp(startDateValue.getTime()));
    				pStmtActUpd.setTimestamp(2, new java.sql.Timestamp(endDateValue.getTime()));
    				pStmtActUpd.setDouble(3, maxDurationInDouble);
    				pStmtActUpd.setLong(4,projectId);
    				pStmtActUpd.setString(5,(String)taskName);
    	            // Each statement is timed on its own. The elapsed time and the row count go to
    	            // the SKDAppService log helpers together with the connection's SPID.
    	            startTime = System.currentTimeMillis();
    				noOfRecordsUpdated = pStmtActUpd.executeUpdate();
    	            endTime = System.currentTimeMillis();
    	            timeTaken = (endTime-startTime);
    	            if(sqlLogger.isInfoEnabled()){
    	               sqlLogger.info(pStmtActUpd);
    	               String sqlData = "starttime = " + new java.sql.Timestamp(startDateValue.getTime()) 
    	                                 + ", endtime = " + new java.sql.Timestamp(endDateValue.getTime()) 
    	                                 + ", duration = " + maxDurationInDouble
    	                                 + ", skdprojectid = " + projectId
    	                                 + ", id = " + taskName; 
    	                sqlLogger.info(sqlData);
   	            	   Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
                             					  projectId, timeTaken, noOfRecordsUpdated };
   	                   SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
    	            }
                    // Called whether or not info logging is on; SKDAppService decides what, if
                    // anything, gets written.
                    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtActUpd.toString());
    			}

    			// A later slice is handled only when its task name matches prevTaskName, ignoring
    			// case. For task "T1" slice 3, the new row gets id "T1_2" and a name equal to the
    			// slice-1 activity name plus "_2".
    			if (prevTaskName != null && prevTaskName.equalsIgnoreCase((String)taskName) && sliceNum > 1) {
    				// create a new activity for this slice of the task
    				pStmtActIns.setString(1, prevName+"_"+(sliceNum-1));
    				pStmtActIns.setTimestamp(2, new java.sql.Timestamp(startDateValue.getTime()));
    				pStmtActIns.setTimestamp(3, new java.sql.Timestamp(endDateValue.getTime()));
        			pStmtActIns.setDouble(4, maxDurationInDouble);
        			pStmtActIns.setLong(5, projectId);
        			pStmtActIns.setString(6, prevObjectName);
        			pStmtActIns.setString(7, prevRefObjName);
        			pStmtActIns.setLong(8, prevObjectId);
        			pStmtActIns.setString(9, ((String)taskName)+"_"+(sliceNum-1));
        			pStmtActIns.setString(10, prevParentId);
        			pStmtActIns.setLong(11, 1);
        			pStmtActIns.setLong(12, 1);
        			pStmtActIns.setString(13, (String)taskName);
    	            startTime = System.currentTimeMillis();
        			noOfRecordsCreated = pStmtActIns.executeUpdate();
    	            endTime = System.currentTimeMillis();
    	            timeTaken = (endTime-startTime);
    	            if(sqlLogger.isInfoEnabled()){
        	               sqlLogger.info(pStmtActIns);
        	               String sqlData = "starttime = " + new java.sql.Timestamp(startDateValue.getTime()) 
        	                                 + ", endtime = " + new java.sql.Timestamp(endDateValue.getTime()) 
        	                                 + ", duration = " + maxDurationInDouble
        	                                 + ", skdprojectid = " + projectId
        	                                 + ",  objectname = " + prevObjectName
        	                                 + ", refobjname = " + prevRefObjName
        	                                 + ", objectid = " + prevObjectId
        	                                 + ", id = " + taskName 
        	                                 + ", parentid = " + prevParentId;
        	                sqlLogger.info(sqlData);
    	            	   Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
                                  					  projectId, timeTaken, noOfRecordsCreated };
        	               SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
    	            }
                    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtActIns.toString());
    			}
    			
    			
    			// Get resource info from the result
    			String id = "";
    			String parentId = "";
    			
    			// Rows without a requirement id only update or create activities and skip all
    			// reservation work. They still record the task as prevTaskName when it is the
    			// first row or a slice 1, matching the bookkeeping at the end of the loop.
    			if (requirementId == null || requirementId.equals(""))
    			{
    				if (prevTaskName == null || sliceNum == 1)
    					prevTaskName = (String)taskName;
    				continue;
    			}
    			
				// Using the first slice's parentId and refObjName
    			if (sliceNum == 1){
    				// Clearing the suffix on each first slice keeps the previous task's suffix
    				// from being reused for this task's later slices.
    				prevResourceIdSuf = null;
    				pStmtLabSel.setLong(1,projectId);
    				pStmtLabSel.setLong(2,projectId);
    				// RequirementId is the reservation's object id and must parse as a long.
    				pStmtLabSel.setLong(3, Long.parseLong((String)requirementId));
    				pStmtLabSel.setString(4,((String)laborCode)+"_%");
        			String refObjName = "";
        			// LABOR maps to refobjname LABOR and CREW maps to AMCREW, ignoring case. Any
        			// other resource type aborts the whole run with failedtoprocessoutput, and the
        			// two lookups below repeat the same mapping.
        			if (((String)resourceType).equalsIgnoreCase("LABOR")) 
        				refObjName = "LABOR";
        			else if (((String)resourceType).equalsIgnoreCase("CREW"))
	       				refObjName = "AMCREW";
	       			else
	       				throw new MXApplicationException("scheduler", "failedtoprocessoutput");

    				pStmtLabSel.setString(5,refObjName);
    				ResultSet rsLab = pStmtLabSel.executeQuery();
    				// Only the first matching child is used. The reservation is then moved from
    				// the parent resource to that child.
    				if (rsLab.next())
    				{
    					id = rsLab.getString("id");
    					parentId = rsLab.getString("parentid");
						if (((String)resourceType).equalsIgnoreCase("CREW"))
						{
							// For crews the suffix is everything from the first underscore on, so
							// a parent id of "C1_5" gives "_5".
							prevResourceIdSuf = parentId.substring(parentId.indexOf("_"));
						}
						else
						{
							// For labor, the suffix starts at the second "_" and keeps that
							// underscore. For example, "L1_X_Y" gives "_Y". If there is no second
							// "_", or if a "_" sits at position 0, prevResourceIdSuf stays null
							// and the later slices look it up again.
							if (parentId != null && parentId.trim().length() > 0) {
								int firstIndex = parentId.indexOf("_");
								if (firstIndex > 0) {

									String idStr = parentId.substring(firstIndex+1);
									firstIndex = idStr.indexOf("_");
									if (firstIndex > 0)
										prevResourceIdSuf = idStr.substring(firstIndex);
								}
							}
						}

						
    					// The child id replaces the parent id, which is the resource the
    					// reservation held before.
    					pStmtResUpd.setString(1, id);
    					pStmtResUpd.setLong(2,projectId);
    					pStmtResUpd.setLong(3, Long.parseLong((String)requirementId));
    					pStmtResUpd.setString(4,parentId);
            		    startTime = System.currentTimeMillis();
    					noOfRecordsUpdated = pStmtResUpd.executeUpdate();
            	        endTime = System.currentTimeMillis();
            	        timeTaken = (endTime-startTime);
            	        if(sqlLogger.isInfoEnabled()){
            	           sqlLogger.info(pStmtResUpd);
            	           String sqlData = "id = " + id + ", skdprojectid = " + projectId +", objectid = " + requirementId +  ", skdresourceid = " + parentId;
            	           sqlLogger.info(sqlData);
       	            	   Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
                                              					  projectId, timeTaken, noOfRecordsUpdated };
           	               SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
            	        }
                    	SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtResUpd.toString());
    				}
    				else
    				{
    					// Check whether the reservation already holds a different resource
        				pStmtLabSel1a.setLong(1,projectId);
        				pStmtLabSel1a.setLong(2,projectId);
        				pStmtLabSel1a.setLong(3, Long.parseLong((String)requirementId));
        				pStmtLabSel1a.setString(4,((String)laborCode)+"_%");
            			refObjName = "";
            			if (((String)resourceType).equalsIgnoreCase("LABOR")) 
            				refObjName = "LABOR";
            			else if (((String)resourceType).equalsIgnoreCase("CREW"))
    	       				refObjName = "AMCREW";
    	       			else
    	       				throw new MXApplicationException("scheduler", "failedtoprocessoutput");

        				pStmtLabSel1a.setString(5,refObjName);
        				ResultSet existrsLab = pStmtLabSel1a.executeQuery();
        				
        				String existid = "";
        				String existparentId = "";
        				
        				if (existrsLab.next())
        				{
        					existid = existrsLab.getString("id");
        					existparentId = existrsLab.getString("parentid");
    						if (((String)resourceType).equalsIgnoreCase("CREW"))
    						{
    							// The crew suffix comes from the current resource's parent id,
    							// using the same rule as the first lookup.
    							prevResourceIdSuf = existparentId.substring(existparentId.indexOf("_"));
    						}
    						else
    						{
    							if (existparentId != null && existparentId.trim().length() > 0) {
    								int firstIndex = existparentId.indexOf("_");
    								if (firstIndex > 0) {

    									String idStr = existparentId.substring(firstIndex+1);
    									firstIndex = idStr.indexOf("_");
    									if (firstIndex > 0)
    										prevResourceIdSuf = idStr.substring(firstIndex);
    								}
    							}
    						}

    						
        					// The new resource id is the labor code plus the derived suffix. With
        					// labor code "L2" and suffix "_Y" it becomes "L2_Y", and it replaces
        					// existid on the reservation.
        					pStmtResUpd.setString(1, laborCode+prevResourceIdSuf);
        					pStmtResUpd.setLong(2,projectId);
        					pStmtResUpd.setLong(3, Long.parseLong((String)requirementId));
        					pStmtResUpd.setString(4,existid);
                		    startTime = System.currentTimeMillis();
        					noOfRecordsUpdated = pStmtResUpd.executeUpdate();
                	        endTime = System.currentTimeMillis();
                	        timeTaken = (endTime-startTime);
                	        if(sqlLogger.isInfoEnabled()){
            	               sqlLogger.info(pStmtResUpd);
            	               String sqlData = "id = " + id + ", skdprojectid = " + projectId +", objectid = " + requirementId +  ", skdresourceid = " + parentId;
            	               sqlLogger.info(sqlData);
           	            	   Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
                                                                  projectId, timeTaken, noOfRecordsUpdated };
           	                   SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
                	        }
                    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtResUpd.toString());
        				}
    				}
    			}
    			
    			// Each later slice gets its own reservation against its slice activity. The suffix
    			// found for slice 1 is reused, so all slices of a task reserve the same derived
    			// resource id.
    			if (prevTaskName != null && prevTaskName.equalsIgnoreCase((String)taskName) && sliceNum > 1) {
    				// look up the resource suffix if it is not known yet
    				if (prevResourceIdSuf == null) {
        				// This lookup runs only when slice 1 found no suffix. It reads the
        				// currently reserved resource, which slice 1 may already have changed.
        				pStmtLabSel2.setLong(1,projectId);
        				pStmtLabSel2.setLong(2,projectId);
        				pStmtLabSel2.setLong(3, Long.parseLong((String)requirementId));
        				pStmtLabSel2.setString(4,((String)laborCode)+"_%");
            			String refObjName = "";
            			if (((String)resourceType).equalsIgnoreCase("LABOR")) 
            				refObjName = "LABOR";
            			else if (((String)resourceType).equalsIgnoreCase("CREW"))
    	       				refObjName = "AMCREW";
    	       			else
    	       				throw new MXApplicationException("scheduler", "failedtoprocessoutput");

        				pStmtLabSel2.setString(5,refObjName);
        				ResultSet rsLab = pStmtLabSel2.executeQuery();
        				if (rsLab.next())
        				{
        					id = rsLab.getString("id");
        					parentId = rsLab.getString("parentid");
    						if (((String)resourceType).equalsIgnoreCase("CREW"))
    						{
    							prevResourceIdSuf = parentId.substring(parentId.indexOf("_"));
    						}
    						else
    						{
    							if (parentId != null && parentId.trim().length() > 0) {
    								int firstIndex = parentId.indexOf("_");
    								if (firstIndex > 0) {

    									String idStr = parentId.substring(firstIndex+1);
    									firstIndex = idStr.indexOf("_");
    									if (firstIndex > 0)
    										prevResourceIdSuf = idStr.substring(firstIndex);
    								}
    							}
    						}
        				}
    				}
    				
    				// The reservation is tied to the slice activity id, built the same way as in
    				// the activity insert, for example "T1_2" for slice 3.
    				pStmtResIns.setString(1, ((String)taskName)+"_"+(sliceNum-1));
    				pStmtResIns.setString(2, laborCode+prevResourceIdSuf);
    				pStmtResIns.setLong(3, projectId);
    				// The new reservation gets 1 for both modified and initialized.
    				pStmtResIns.setLong(4, 1);
    				pStmtResIns.setString(5, prevObjectName);
    				pStmtResIns.setString(6, prevRefObjName);
    				pStmtResIns.setLong(7, prevObjectId);
    				pStmtResIns.setLong(8, 1);
    				
    		        startTime = System.currentTimeMillis();
    				noOfRecordsCreated = pStmtResIns.executeUpdate();
    		        endTime = System.currentTimeMillis();
    		        timeTaken = (endTime-startTime);
    		        if(sqlLogger.isInfoEnabled()){
        	               sqlLogger.info(pStmtResIns);
        	               String sqlData = "skdactivityid = " + taskName + ", skdresourceid = " + laborCode+prevResourceIdSuf +  ", skdprojectid = " + projectId
        	                                 +", objectname = " + prevObjectName + ", refobjname = "  + prevRefObjName + ", objectid = " + prevObjectId;
        	               sqlLogger.info(sqlData);
       	            	   Object[] params = new Object[] { userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
                                                          projectId, timeTaken, noOfRecordsCreated };
       	                   SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
    		        }
                	SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtResIns.toString());
    			}
    			
    			// prevTaskName changes only on the first row or on a first slice, so it always
    			// names the task whose later slices may follow.
    			if (prevTaskName == null || sliceNum == 1)    			
    				prevTaskName = (String)taskName;
			}
			
	        // The statements are closed and the connection committed only after the loop finishes.
	        // The single commit makes every update and insert from this output visible together,
	        // and an exception before it skips the commit and ends with failedtoprocessoutput.
	        pStmtActUpd.close();
	        pStmtResUpd.close();
	        pStmtLabSel.close();
	        pStmtActIns.close();
	        pStmtResIns.close();
	        pStmtActSel.close();
	        connection.commit();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
    		throw new MXApplicationException("scheduler", "failedtoprocessoutput");
        }
    }
    
    /**
     * Parses dates in a fixed pattern of month/day/year, 24-hour time, seconds and milliseconds;
     * the locale only supplies the date format symbols. Null or blank input returns null, and text
     * that does not match the pattern throws ParseException.
     */
    public static Date convertStringToDate(String dateString, Locale locale) throws ParseException {
    	
        // Convert No String or Trim Length 0 to null date.
        if (dateString == null || dateString.trim().length() == 0) {
            return null;
        }
        // A new SimpleDateFormat is built on each call, so the static method shares no formatter
        // state between callers.
        SimpleDateFormat sdf = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss SSS", DateFormatSymbols.getInstance(locale));
        Date convertedDate = sdf.parse(dateString);
        return convertedDate;
    }
    
 	/**
 	 * Fetches the logger from the factory on every call instead of keeping it in a field.
 	 */
 	public MXLogger getSqlLogger(){
  	 MXLogger SqlLogger = MXLoggerFactory.getLogger(ADAPTER_SQLLOGGER);
  	 return SqlLogger;
     }
    
	/**
	 * Builds the model's input parameter bundle from the project, its first scenario and that
	 * scenario's parameter record. It returns null when the project or scenario is missing, when
	 * there is no parameter record, or when any exception occurs; exceptions are printed and not
	 * rethrown. Some settings come from record fields and others are fixed constants.
	 */
	public Serializable getInputParameters(OptimizationModelAdapterInputDataContext inputDataContext, Long skdProjectId)
	throws MXException {
    	
    	SKDInputParamInfo inputParamInfo = null;
    	
        try {
        	
        	UserInfo ui = inputDataContext.getUserInfo();
			MboSetRemote skdProjectSet= MXServer.getMXServer().getMboSet("SKDPROJECT", ui);
			// The project id is concatenated into the where clause, and reset runs the query so
			// that getMbo(0) sees the new selection.
			skdProjectSet.setWhere("skdprojectid = " + skdProjectId);
			skdProjectSet.reset();		
			if (skdProjectSet.getMbo(0) == null)
				return null;
			String optmztype = skdProjectSet.getMbo(0).getString("type");
			    
			MboSetRemote projectScenarioSet = skdProjectSet.getMbo(0).getMboSet("PROJECTSCENARIO");
			MboRemote projectscenario = projectScenarioSet.getMbo(0);		
			MboRemote inputMbo = null;
			if (projectscenario == null)
				return null;
			// The relation name is built from the project type, so a project of type "SPATIAL"
			// reads its parameters through the relation SPATIALPARAM.
			String inputobjrelname = optmztype.toUpperCase()+"PARAM";
			inputMbo = projectscenario.getMboSet(inputobjrelname).getMbo(0);		

			if (inputMbo != null) {
				int supportSkillLvls = inputMbo.getInt("CMATCHSKILL");
				int parentZeroMinDur = 1;
				int hardConstraintAMS = 1;
				int hardConstraintAOS = 1;
				int hardConstraintLMS = 1;
				int hardConstraintLOS = 1;
				String hardConstraintStr = "";
				// Each enforcement field is translated from its display value to its internal
				// AVAILCONSTRAINTGRP value. IGNORE sets the flag to 0, while ENFORCE or any other
				// value leaves the default of 1.
				hardConstraintStr = ((Mbo)inputMbo).getTranslator().toInternalString("AVAILCONSTRAINTGRP", inputMbo.getString("VENFORCEAMS"));
				if ("IGNORE".equalsIgnoreCase(hardConstraintStr))
					hardConstraintAMS = 0;
				else if ("ENFORCE".equalsIgnoreCase(hardConstraintStr))
					hardConstraintAMS = 1;
				hardConstraintStr = ((Mbo)inputMbo).getTranslator().toInternalString("AVAILCONSTRAINTGRP", inputMbo.getString("VENFORCEAOS"));
				if ("IGNORE".equalsIgnoreCase(hardConstraintStr))
					hardConstraintAOS = 0;
				else if ("ENFORCE".equalsIgnoreCase(hardConstraintStr))
					hardConstraintAOS = 1;
				hardConstraintStr = ((Mbo)inputMbo).getTranslator().toInternalString("AVAILCONSTRAINTGRP", inputMbo.getString("VENFORCELMS"));
				if ("IGNORE".equalsIgnoreCase(hardConstraintStr))
					hardConstraintLMS = 0;
				else if ("ENFORCE".equalsIgnoreCase(hardConstraintStr))
					hardConstraintLMS = 1;
				hardConstraintStr = ((Mbo)inputMbo).getTranslator().toInternalString("AVAILCONSTRAINTGRP", inputMbo.getString("VENFORCELOS"));
				if ("IGNORE".equalsIgnoreCase(hardConstraintStr))
					hardConstraintLOS = 0;
				else if ("ENFORCE".equalsIgnoreCase(hardConstraintStr))
					hardConstraintLOS = 1;
				int enableObjectiveToMinInteruption = 0;
				int priorityDirection = 1;
				int enablePriorities = 1;
				// DESCENDING gives 0; ASCENDING or any other value keeps 1.
				String priorityDirectionStr = ((Mbo)inputMbo).getTranslator().toInternalString("VPRIORITYDIR", inputMbo.getString("VPRIORITYDIR"));
				// default is ascending
				if ("ASCENDING".equalsIgnoreCase(priorityDirectionStr))
					priorityDirection = 1;
				else if ("DESCENDING".equalsIgnoreCase(priorityDirectionStr))
					priorityDirection = 0;
				enablePriorities = inputMbo.getInt("CINCLUDEPRIORITY");

				int resolutionSec = 15 * 60; // value is in seconds, the gantt viewer is configured in minutes
				
			    /* the Gantt resolution comes from the skd.gantt.view.snap_to_interval_mins property */
			    String snap_to_interval_mins = MXServer.getMXServer().getProperty("skd.gantt.view.snap_to_interval_mins");
			    
			    // The property is in minutes and is converted to seconds, so "30" gives 1800;
			    // without it the default is 900. A non-numeric value throws, which makes the
			    // method return null.
			    if (snap_to_interval_mins != null && ! snap_to_interval_mins.equals(""))
			    	resolutionSec = (new Integer(snap_to_interval_mins)).intValue() * 60;

				// Fixed solver settings that no record field changes. maxCrewlaborwo and
				// minCrewoverlap below also stay 0.
				double solutionPrecision = 0.001;
				int iterationsLimit = 10;
				int vperctavail = 100;
				int cSkdWindow = 0;
				int endDateGiven = 0;
				double durationIncFactor = 1.3;

				// The preserve-start-date flag comes from the project row, not from the parameter
				// record.
				int preserveStartDate = skdProjectSet.getMbo(0).getInt("preservestartdate");
				
				int maxAssignwo = 0;
				int maxCrewlaborwo = 0;
				int maxSumprwo = 0;
				int minTasktime = 0;
				maxAssignwo = inputMbo.getInt("OMAXASSIGNWO");
				maxSumprwo = inputMbo.getInt("OMAXSUMPRWO");
				minTasktime = inputMbo.getInt("OMINTASKTIME");
				enableObjectiveToMinInteruption = inputMbo.getInt("OMINTASKINTERRUPT");
				
				int includeTravleTime = 0;
				int minCrewoverlap = 0;
				int minTravelTime = 0;
				int cPerctBuffer = 5;
				
				// Travel settings are read only for SPATIAL projects. Other project types keep 0,
				// 0 and a 5 percent buffer.
				if (optmztype != null && optmztype.equalsIgnoreCase("SPATIAL"))
				{
					includeTravleTime = inputMbo.getInt("CINCLUDETRAVELTIME");
					minTravelTime = inputMbo.getInt("OMINTRAVELTIME");
					cPerctBuffer = inputMbo.getInt("CPERCTBUFFER");
				}
							
				cSkdWindow = inputMbo.getInt("CSKDWINDOW");
				
				int cAssigntimeBuffer = inputMbo.getInt("CASSIGNTIMEBUFFER");
				
				// Every value is copied into a new SKDInputParamInfo. This object is created only
				// when a parameter record exists.
				inputParamInfo = new SKDInputParamInfo();

				inputParamInfo.setResolutionSec(resolutionSec);
				inputParamInfo.setSupportSkillLvls(supportSkillLvls);
				inputParamInfo.setPriorityDirection(priorityDirection);
				inputParamInfo.setEnablePriorities(enablePriorities);
				inputParamInfo.setParentZeroMinDur(parentZeroMinDur);
				inputParamInfo.setHardConstraintAMS(hardConstraintAMS);
				inputParamInfo.setHardConstraintAOS(hardConstraintAOS);
				inputParamInfo.setHardConstraintLMS(hardConstraintLMS);
				inputParamInfo.setHardConstraintLOS(hardConstraintLOS);
				inputParamInfo.setSolutionPrecision(solutionPrecision);
				inputParamInfo.setEndDateGiven(endDateGiven);
				inputParamInfo.setIterationsLimit(iterationsLimit);
				inputParamInfo.setDurationIncFactor(durationIncFactor);
				inputParamInfo.setEnableObjectiveToMinInteruption(enableObjectiveToMinInteruption);
				inputParamInfo.setPreserveStartDate(preserveStartDate);
				inputParamInfo.setVperctavail(vperctavail);
				inputParamInfo.setCSkdWindow(cSkdWindow);
				
				inputParamInfo.setMaxAssignwo(maxAssignwo);
				inputParamInfo.setMaxCrewlaborwo(maxCrewlaborwo);
				inputParamInfo.setMaxSumprwo(maxSumprwo);
				inputParamInfo.setMinTasktime(minTasktime);
				
				inputParamInfo.setIncludeTravleTime(includeTravleTime);
				inputParamInfo.setMinCrewoverlap(minCrewoverlap);
				inputParamInfo.setMinTravelTime(minTravelTime);
				inputParamInfo.setCPerctBuffer(cPerctBuffer);
				inputParamInfo.setCAssigntimeBuffer(cAssigntimeBuffer);

			}

			// Null here means the scenario had no parameter record.
			return inputParamInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
}
