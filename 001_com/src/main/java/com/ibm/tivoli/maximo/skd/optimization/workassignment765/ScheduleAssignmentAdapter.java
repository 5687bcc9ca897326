/*
 * Writes an optimizer's work-assignment result back into the scheduler tables, and prepares the
 * optimizer's input and parameters. Input goes through prepareInputData, which hands off to a
 * loader, and through getInputParameters, which builds an SKDInputParamInfo from the project's
 * scenario parameter record. Output arrives either as scenario repository tables through
 * processOutputData or as a WorkAssignmentSolution object through processDoCloudOutputData. Both
 * output paths walk the allocation rows in order, updating slice 1 of each activity and inserting
 * one activity and one reservation per later slice. They then store unscheduled tasks and labor
 * summaries and commit the JDBC connection, and the handling of later slices depends on state
 * carried over from the row that held slice 1.
 */
package com.ibm.tivoli.maximo.skd.optimization.workassignment765;

import com.ibm.tivoli.maximo.optimization.adapter.DefaultOptimizationModelAdapter;
import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterInputDataContext;
import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterOutputDataContext;
import com.ibm.tivoli.maximo.optimization.service.OptimizationInputProcessParameters;
import com.ibm.tivoli.maximo.optimization.service.OptimizationOutputProcessParameters;
import com.ibm.tivoli.maximo.optimization.service.oaas.model.Solution;
import com.ibm.tivoli.maximo.optimization.service.oaas.model.UnscheduledTasksFinal;
import com.ibm.tivoli.maximo.optimization.service.oaas.model.workassignment765.AllocationOutputFinal;
import com.ibm.tivoli.maximo.optimization.service.oaas.model.workassignment765.LaborSummaryFinal;
import com.ibm.tivoli.maximo.optimization.service.oaas.model.workassignment765.WorkAssignmentSolution;
import com.ibm.tivoli.maximo.skd.optimization.SKDInputParamInfo;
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
 * Work-assignment adapter on top of the default optimization model adapter. It holds no instance
 * state, so each method works only from its arguments, the connection of the output context, the
 * MBO sets it opens and the named SQL logger.
 */
public class ScheduleAssignmentAdapter extends
		DefaultOptimizationModelAdapter {

	/**
	 * Name of the logger that getSqlLogger looks up. The SQL texts, bound values and timings of
	 * the output paths, and the input-loading and parameter errors, are all written there.
	 */
	public static final String ADAPTER_SQLLOGGER = "maximo.optimization.odmadapter.sql";
    
	public String prepareInputData(
            OptimizationModelAdapterInputDataContext inputDataContext,
            OptimizationInputProcessParameters inputProcessParameters)
            throws MXException {
    	// Loading is handed whole to LoadWorkAssignmentInputData, and the string it returns goes
    	// back to the caller unchanged. Any exception, checked or not, is logged to the SQL logger
    	// and replaced by the scheduler failedtoloadinput message, so the caller sees only that
    	// message and not its cause.
    	try {
    		LoadWorkAssignmentInputData lpInputData = new LoadWorkAssignmentInputData(inputDataContext, inputProcessParameters);
    		return lpInputData.load();
    	} catch (Exception ex) {
    		getSqlLogger().error(ex);
    		throw new MXApplicationException("scheduler", "failedtoloadinput");
    	}
    	
    }
	
	public void processOutputData(
            OptimizationModelAdapterOutputDataContext outputDataContext,
            OptimizationOutputProcessParameters outputProcessParameters)
            throws MXException {
		// Repository-table entry point; processDoCloudOutputData is the matching entry when the
		// result comes as a solution object.
		processOptimizedData(outputDataContext, outputProcessParameters);
	}
	
	/**
	 * Reads app.AllocationOutput, app.UnscheduledTasks and app.LaborSummary from the output
	 * context, in that order. Each allocation row is one slice of a task: slice 1 updates the
	 * existing skdactivity row and moves its reservation to the assigned labor or crew, while a
	 * later slice N of the same task inserts a new activity and reservation whose ids carry the
	 * suffix _(N-1). The connection is committed only after all three tables are handled, and any
	 * exception ends the run with failedtoprocessoutput.
	 */
	public void processOptimizedData(OptimizationModelAdapterOutputDataContext outputDataContext,
            OptimizationOutputProcessParameters outputProcessParameters)
            throws MXException {
		MXLogger sqlLogger = getSqlLogger();
		long startTime=0;
		long endTime=0;
		long timeTaken=0;
		int	noOfRecordsUpdated = 0;
		int noOfRecordsCreated = 0;
		
		try {	
			// The system user, not the caller, owns the MBO sets written at the end and supplies
			// the login name shown in the SQL trace.
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Allocation rows whose task name begins with either of these prefixes are skipped
			// before any date parsing or database work.
			String SKIPTASKNAME1 = "startLocation";
			String SKIPTASKNAME2 = "endLocation";
			
			Connection connection = outputDataContext.getConnection();
	    	String projectIdStr = outputProcessParameters.getOutputProcessParameter("PROJECTID");
	    	// Long.valueOf throws on a missing or non-numeric PROJECTID. The exception is caught
	    	// at the end of the method and reported as failedtoprocessoutput, so nothing is
	    	// committed.
	    	long projectId = Long.valueOf(projectIdStr);	
	    	
	    	// Run id stamped on every unscheduled-task and resource-summary record written after
	    	// the allocation loop.
	    	long skdOdmeRunId = Long.valueOf(outputProcessParameters.getOutputProcessParameter("SKDODMERUNID"));

	    	IloTable iloTable = outputDataContext.getScenarioRepositoryTable("app.AllocationOutput");
	    	
	    	// Row order matters here. The slice logic expects the slice 1 row of a task to come
	    	// before its later slices, because those rows read the activity columns cached while
	    	// slice 1 was handled.
	    	Collection<IloRow> rows = iloTable.getRows();
	    	Iterator<IloRow> rowIterator = rows.iterator();
	    	
	    	PreparedStatement pStmtActUpd = null;
	        String updateSqlAct = "update skdactivity set starttime = ?, endtime = ?, duration = ?, modified = 1, initialized = 1 where skdprojectid = ? and id = ? ";
	        // Every statement is prepared once on the context's connection and bound again for
	        // each row, so bound values from one row never leak into the next. They are closed
	        // just before the commit.
	        pStmtActUpd = connection.prepareStatement(updateSqlAct);
	        
	        PreparedStatement pStmtActSel = null;
	        String selectSqlAct = "select name, objectname, refobjname, objectid, parentid from skdactivity where skdprojectid = ? and id = ? ";
	        pStmtActSel = connection.prepareStatement(selectSqlAct);
	    	
	    	PreparedStatement pStmtActIns = null;
	        String insertSqlAct = "insert into skdactivity (name, starttime, endtime, duration, skdprojectid, objectname, refobjname, objectid, id, parentid, modified, initialized, parentassignid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	        pStmtActIns = connection.prepareStatement(insertSqlAct);
	    	
	    	PreparedStatement pStmtResUpd = null;
	        String updateSqlRes = "update skdreservation set skdresourceid = ?, modified=1 where skdprojectid = ? and objectid = ? and skdresourceid = ?";
	        pStmtResUpd = connection.prepareStatement(updateSqlRes);
	        
	        PreparedStatement pStmtResIns = null;
	        String insertSqlRes = "insert into skdreservation (skdactivityid, skdresourceid, skdprojectid, modified, objectname, refobjname, objectid, initialized) values (?, ?, ?, ?, ?, ?, ?, ?)";
	        pStmtResIns = connection.prepareStatement(insertSqlRes);
	        
	        PreparedStatement pStmtLabSel = null;
	        // Finds the resource that a requirement is reserved to. The subquery takes the
	        // skdresourceid of the reservation whose objectid equals the requirement id, and the
	        // outer query keeps that resource only if its refobjname matches the craft or
	        // crew-type class bound as the fourth parameter.
	        String selectSqlLab = "select id, parentid from skdresource where skdprojectid = ? and id= (select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?)  and refobjname = ?";
	        pStmtLabSel = connection.prepareStatement(selectSqlLab);
	        
	        PreparedStatement pStmtLabSel1a = null;
	        // Fallback used when the craft lookup finds nothing. It matches the reserved resource
	        // against the LABOR or AMCREW class and leaves out any resource whose id matches the
	        // assigned code followed by the pattern bound as the fourth parameter.
	        String selectSqlLab1a = "select id, parentid from skdresource where skdprojectid = ? and id = (select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?)  and id not like ? and refobjname = ?";
	        pStmtLabSel1a = connection.prepareStatement(selectSqlLab1a);
	        
	        PreparedStatement pStmtLabSel1b = null;
	        String selectSqlLab1b = "select id, parentid from skdresource where skdprojectid = ? and id = (select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?) ";
	        pStmtLabSel1b = connection.prepareStatement(selectSqlLab1b);
	        
	        PreparedStatement pStmtLabSel2 = null;
	        String selectSqlLab2 = "select id, parentid from skdresource where skdprojectid = ? and id = (select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?)  and refobjname = ?";
	        pStmtLabSel2 = connection.prepareStatement(selectSqlLab2);
	        
	    	// Loop-carried state. prevTaskName is the task whose slice 1 was last handled, and
	    	// prevName through prevParentId are that slice's activity columns, which are copied
	    	// onto each inserted slice. prevResourceIdSuf is the last resource-id suffix found,
	    	// and none of these values is reset when a new task starts.
	    	String prevTaskName = null;
	    	String prevName = null;
	    	String prevObjectName = null;
	    	String prevRefObjName = null;
	    	String prevResourceIdSuf = null;
	    	long prevObjectId = 0;
	    	String prevParentId = null;
	    	while(rowIterator.hasNext()) {
	    		IloRow iloRow = rowIterator.next();
	    		Object taskName = iloRow.getValue("Taskname");
	    		Object laborCode = iloRow.getValue("Laborcode");
	    		Object taskSliceId = iloRow.getValue("TaskSliceId");
	    		Object requirementId = iloRow.getValue("RequirementId");
	    		Object resourceType = iloRow.getValue("ResourceType");
	    		iloRow.getValue("StartTimeSec");
	    		Object startTimeDate = iloRow.getValue("StartTimeDate");
	    		iloRow.getValue("EndTimeSec");
	    		Object endTimeDate = iloRow.getValue("EndTimeDate");
	    		
	    		// Taskname must be a String, and a null name throws here, which ends the whole run
	    		// with failedtoprocessoutput.
	    		if (((String) taskName).startsWith(SKIPTASKNAME1) || ((String) taskName).startsWith(SKIPTASKNAME2)) 	    		
	    			continue;
	    		
	    		String currentStartDateAsString = (String)startTimeDate;
	    		String startDateAsString = (String)startTimeDate;
	    		// Both strings hold the same StartTimeDate text, so startDateValue and
	    		// currentStartDateValue are equal. A blank date yields null from
	    		// convertStringToDate, and the getTime call below then throws.
	    		Locale locale = Locale.getDefault();
	            Date startDateValue = convertStringToDate(startDateAsString, locale);
			    Date currentStartDateValue = convertStringToDate(currentStartDateAsString, locale);

	    		String endDateAsString = (String)endTimeDate;
	    		locale = Locale.getDefault();
	            Date endDateValue = convertStringToDate(endDateAsString, locale);
	            
	            // whole minutes between start and end
	            double durationX = ( endDateValue.getTime() - currentStartDateValue.getTime() ) / (1000 * 60); 
	        	// Worked example: start 08:00:00 000 and end 09:45:30 000 give 6,330,000 ms, which
	        	// the long division turns into 105 whole minutes. That makes hours 1 and minutes
	        	// 45, and the text 1:45 is converted by MXFormat into the duration stored on the
	        	// activity.
	        	int hours = (int) durationX / 60;
	        	int minutes = (int) (durationX % 60);
	        	String maxDuration = hours + ":" + minutes;
	        	double maxDurationInDouble = MXFormat.durationToDouble(maxDuration);

	            // TaskSliceId must be an Integer object. Slices are numbered from 1 within a task,
	            // and 1 is the only number that touches the existing activity row.
	            int sliceNum = (Integer)taskSliceId;
	    		// On slice 1 the activity's own columns are cached for the task's later slices,
	    		// and then its start, end and duration are overwritten. If the select finds no
	    		// row, the cached values of the previous task stay in place and the update simply
	    		// affects no row.
	    		if (sliceNum == 1) {
	    			pStmtActSel.setLong(1, projectId);
	    			pStmtActSel.setString(2, (String) taskName);
	    			ResultSet rsAct = pStmtActSel.executeQuery();
	    			if (rsAct.next()) {
	    				prevName = rsAct.getString("name");
	    				prevObjectName = rsAct.getString("objectname");
	    				prevRefObjName = rsAct.getString("refobjname");
	    				prevObjectId = rsAct.getLong("objectid");
	    				prevParentId = rsAct.getString("parentid");
	    				
	    			}
	    			pStmtActUpd.setTimestamp(1, new Timestamp(startDateValue.getTime()));
	    			pStmtActUpd.setTimestamp(2, new Timestamp(endDateValue.getTime()));
	    			pStmtActUpd.setDouble(3, maxDurationInDouble);
	    			pStmtActUpd.setLong(4, projectId);
	    			pStmtActUpd.setString(5, (String) taskName);
		        	
	    			startTime = System.currentTimeMillis();
		        	
	    			// The affected-row count is used only for logging. An update that matches zero
	    			// rows is not treated as an error and processing goes on.
	    			noOfRecordsUpdated = pStmtActUpd.executeUpdate(); 
		        	
	    			endTime = System.currentTimeMillis();
		        	
	    			timeTaken = endTime - startTime;
		    		if (sqlLogger.isInfoEnabled()) {
		    			sqlLogger.info(pStmtActUpd);
		    			String sqlData = "starttime = " + new Timestamp(startDateValue.getTime()) + ", endtime = " + new Timestamp(endDateValue.getTime()) + ", duration = " + maxDurationInDouble+ ", skdprojectid = " + projectId + ", id = " + (String) taskName;
		    			sqlLogger.info(sqlData);
		    			Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,  noOfRecordsUpdated };
		                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
		    		}
		    		// This timing trace is written at every log level, not only when info logging
		    		// is on.
		    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtActUpd.toString()); 

	    		}
	    		// A later slice of the task whose slice 1 was last handled, with task names
	    		// compared case-insensitively. For example, slice 3 of task T1 inserts an activity
	    		// with id T1_2, name prevName_2 and parentassignid T1, carrying the objectname,
	    		// refobjname, objectid and parentid read for T1.
	    		if ((prevTaskName != null) && (prevTaskName.equalsIgnoreCase((String) taskName)) && (sliceNum > 1)){
	    			pStmtActIns.setString(1, prevName + "_" + (sliceNum - 1));
	    			pStmtActIns.setTimestamp(2, new Timestamp(startDateValue.getTime()));
	    			pStmtActIns.setTimestamp(3, new Timestamp(endDateValue.getTime()));
	    			pStmtActIns.setDouble(4, maxDurationInDouble);
	    			pStmtActIns.setLong(5, projectId);
	    			pStmtActIns.setString(6, prevObjectName);
	    			pStmtActIns.setString(7, prevRefObjName);
	    			pStmtActIns.setLong(8, prevObjectId);
	    			pStmtActIns.setString(9, (String) taskName + "_" + (sliceNum - 1));
	    			pStmtActIns.setString(10, prevParentId);
	    			pStmtActIns.setLong(11, 1);
	    			pStmtActIns.setLong(12, 1);
	    			pStmtActIns.setString(13, (String) taskName);

	    			startTime = System.currentTimeMillis();
		        	
	    			noOfRecordsCreated = pStmtActIns.executeUpdate(); 
		        	
	    			endTime = System.currentTimeMillis();
		        	
	    			timeTaken = endTime - startTime;
		    		if (sqlLogger.isInfoEnabled()) {
		    			sqlLogger.info(pStmtActUpd);
		    			String sqlData = "starttime = " + new Timestamp(startDateValue.getTime()) + ", endtime = " + new Timestamp(endDateValue.getTime()) + ", duration = " + maxDurationInDouble+ ", skdprojectid = " + projectId +  ",  objectname = " + prevObjectName +  ", refobjname = " + prevRefObjName +  ", objectid = " + prevObjectId + ", id = " + (String) taskName + ", parentid = " + prevParentId;
		    			sqlLogger.info(sqlData);
		    			Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,  noOfRecordsCreated };
		                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
		    		}
		    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtActIns.toString()); 
	    		}
	    		
	    		// Reservation handling runs only for rows with a non-empty RequirementId, which
	    		// must parse as a long. The update of prevTaskName at the end of this block is
	    		// also inside it, so rows without a requirement never change the tracked task.
	    		if ((requirementId != null) && (!requirementId.equals(""))) {
		    		if(sliceNum == 1) {
		    			pStmtLabSel.setLong(1, projectId);
		    			pStmtLabSel.setLong(2, projectId);
		    			pStmtLabSel.setLong(3, Long.parseLong((String) requirementId));
		    			String refObjName = "";
		    			// Labor maps to the craft class and crew to the crew-type class. Any other
		    			// ResourceType throws and aborts the whole output run, including the rows
		    			// already written but not yet committed.
		    			if (((String) resourceType).equalsIgnoreCase("LABOR")) {
		    				refObjName = "CRAFT";
		    			} else if (((String) resourceType).equalsIgnoreCase("CREW")) {
		    				refObjName = "AMCREWT";
		    			} else {
		    				throw new MXApplicationException("scheduler", "failedtoprocessoutput");
		    			}
		    			pStmtLabSel.setString(4, refObjName);
		    			ResultSet rsLab = pStmtLabSel.executeQuery();
		    			String newAssignResid = "";
		    			String parentId = "";
		    			// Part of the found resource id is kept as a suffix: from the first
		    			// underscore for a crew, and from the last one for labor. For example, the
		    			// id X_Y_7 gives _Y_7 for a crew and _7 for labor, so labor code L1
		    			// becomes L1_7. An id with no underscore makes substring(-1) throw and
		    			// ends the run.
		    			if (rsLab.next()) {
		    				parentId = rsLab.getString("id");
		    				if (((String) resourceType).equalsIgnoreCase("CREW")) {
		    					prevResourceIdSuf = parentId.substring(parentId.indexOf("_"));
		    				} else {
		    					prevResourceIdSuf = parentId.substring(parentId.lastIndexOf("_"));
		    				}
		    				newAssignResid = laborCode + prevResourceIdSuf;
		    				pStmtResUpd.setString(1, newAssignResid);
		    				pStmtResUpd.setLong(2, projectId);
		    				pStmtResUpd.setLong(3, Long.parseLong((String) requirementId));
			    			// Only the reservation of this requirement that still points at the
			    			// found resource id is repointed to the new id, and it is flagged as
			    			// modified.
			    			pStmtResUpd.setString(4, parentId);
			    					    			
		    				startTime = System.currentTimeMillis();
				        	
		    				noOfRecordsUpdated = pStmtResUpd.executeUpdate(); 
				        	
		    				endTime = System.currentTimeMillis();
				        	
		    				timeTaken = endTime - startTime;
				    		if (sqlLogger.isInfoEnabled()) {
				    			sqlLogger.info(pStmtResUpd);
				    			String sqlData = "id = " + newAssignResid + ", skdprojectid = " + projectId + ", objectid = " + requirementId + ", skdresourceid = " + parentId;
				    			sqlLogger.info(sqlData);
				    			Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,  noOfRecordsUpdated };
				                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
				    		}
				    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtResUpd.toString()); 
		    			} else {
		    				pStmtLabSel1a.setLong(1, projectId);
			    			pStmtLabSel1a.setLong(2, projectId);
			    			pStmtLabSel1a.setLong(3, Long.parseLong((String) requirementId));
			    			pStmtLabSel1a.setString(4, (String) laborCode + "_%");
		    				refObjName = "";
			    			
			    			if (((String) resourceType).equalsIgnoreCase("LABOR")) {
			    				refObjName = "LABOR";
			    			} else if (((String) resourceType).equalsIgnoreCase("CREW")) {
			    				refObjName = "AMCREW";
			    			} else {
			    				throw new MXApplicationException("scheduler", "failedtoprocessoutput");
			    			}
			    			pStmtLabSel1a.setString(5, refObjName);
			    			
			    			ResultSet existrsLab = pStmtLabSel1a.executeQuery();
			    			String existid = "";
			    			String existparentId = "";
			    			// If this query also returns nothing, the reservation is left as it
			    			// is, and prevResourceIdSuf keeps whatever an earlier row set.
			    			if (existrsLab.next()) {
			    				existid = existrsLab.getString("id");
			    				existparentId = existrsLab.getString("parentid");
			    				if (((String) resourceType).equalsIgnoreCase("CREW")) {
			    					prevResourceIdSuf = existparentId.substring(existparentId.indexOf("_"));
			    				} else {
			    					prevResourceIdSuf = existparentId.substring(existparentId.lastIndexOf("_"));
			    				}
			    				newAssignResid = laborCode + prevResourceIdSuf;
			    				pStmtResUpd.setString(1, laborCode + prevResourceIdSuf);
			    				pStmtResUpd.setLong(2, projectId);
			    				pStmtResUpd.setLong(3, Long.parseLong((String) requirementId));
				    			pStmtResUpd.setString(4, existid);
				        			
			    				startTime = System.currentTimeMillis();
					        	
			    				noOfRecordsUpdated = pStmtResUpd.executeUpdate(); 
					        	
			    				endTime = System.currentTimeMillis();
					        	
			    				timeTaken = endTime - startTime;
					    		if (sqlLogger.isInfoEnabled()) {
					    			sqlLogger.info(pStmtResUpd);
					    			String sqlData = "id = " + newAssignResid + ", skdprojectid = " + projectId + ", objectid = " + requirementId + ", skdresourceid = " + parentId;
					    			sqlLogger.info(sqlData);
					    			Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,  noOfRecordsUpdated };
					                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
					    		}
					    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtResUpd.toString()); 
			    			}
		    			}
		    		}
		    		// Each later slice gets a reservation for its new activity id. If no suffix
		    		// has been found yet in this run, it is looked up now from the parentid of the
		    		// resource reserved to the requirement, using the same SQL text as the slice 1
		    		// craft lookup.
		    		if ((prevTaskName != null) && (prevTaskName.equalsIgnoreCase((String) taskName)) && (sliceNum > 1)){
		    			if (prevResourceIdSuf == null) {
		    				pStmtLabSel2.setLong(1, projectId);
		        			pStmtLabSel2.setLong(2, projectId);
		        			pStmtLabSel2.setLong(3, Long.parseLong((String) requirementId));
		        			String refObjName = "";
		        			if (((String) resourceType).equalsIgnoreCase("LABOR")) {
		        				refObjName = "CRAFT";
		        			} else if (((String) resourceType).equalsIgnoreCase("CREW")) {
		        				refObjName = "AMCREWT";
		        			} else {
		        				throw new MXApplicationException("scheduler", "failedtoprocessoutput");
		        			}
		        			pStmtLabSel2.setString(4, refObjName);
		        			// The statement text and its bind values are printed to standard
		        			// output on every such lookup, whatever the logger level.
		        			System.out.println("selectSqlLab2" + selectSqlLab2);
		        			System.out.println("projectid=" + projectId + " requirementId=" + requirementId + " refObjName= " + refObjName);
		        			ResultSet rsLab2 = pStmtLabSel2.executeQuery();
		        			String id = "";
		        			String parentId = "";
		        			if (rsLab2.next()) {
		        				id = rsLab2.getString("id");
		        				parentId = rsLab2.getString("parentid");
		        				if (((String) resourceType).equalsIgnoreCase("CREW")) {
		    					prevResourceIdSuf = parentId.substring(parentId.indexOf("_"));
		    				} else {
		    					prevResourceIdSuf = parentId.substring(parentId.lastIndexOf("_"));
		    				}
		        			}
		        		}
		    			// Example: slice 2 of T1 with labor L1 and suffix _7 inserts a reservation
		    			// that links activity T1_1 to resource L1_7, with modified and initialized
		    			// both set to 1 and the object columns copied from slice 1 of T1.
		    			pStmtResIns.setString(1, (String) taskName + "_" + (sliceNum - 1));
		    			pStmtResIns.setString(2, laborCode + prevResourceIdSuf);
		    			pStmtResIns.setLong(3, projectId);
		    			pStmtResIns.setLong(4, 1);
		    			pStmtResIns.setString(5, prevObjectName);
		    			pStmtResIns.setString(6, prevRefObjName);
		    			pStmtResIns.setLong(7, prevObjectId);
		    			pStmtResIns.setLong(8, 1);
		    			
		    			startTime = System.currentTimeMillis();
			        	
		    			noOfRecordsCreated = pStmtResIns.executeUpdate(); 
			        	
		    			endTime = System.currentTimeMillis();
			        	
		    			timeTaken = endTime - startTime;
			    		if (sqlLogger.isInfoEnabled()) {
			    			sqlLogger.info(pStmtResIns);
			    			String sqlData = "skdactivityid = " + (String) taskName + ", skdresourceid = " + laborCode + prevResourceIdSuf + ", skdprojectid = " + projectId +  ", objectname = " + prevObjectName +  ", refobjname = " + prevRefObjName +  ", objectid = " + prevObjectId;
			    			sqlLogger.info(sqlData);
			    			Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,  noOfRecordsCreated };
			                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
			    		}
			    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtResUpd.toString()); 
	    			}	    	        
	    		
		    		// prevTaskName takes the current task on the first row handled here and again
		    		// on every slice 1 row, so each later slice is compared against the most
		    		// recent first slice.
		    		if ((prevTaskName == null) || (sliceNum == 1)) {
		    			prevTaskName = (String)taskName;
		    		}
	    		}
	    	}
	    	
	    	// Second output table: tasks the optimizer left unscheduled, each with its parent task
	    	// and a reason code.
	    	IloTable iloTableUnscheduledTask = outputDataContext.getScenarioRepositoryTable("app.UnscheduledTasks");
	    	Collection<IloRow> unscheduledTaskRows = iloTableUnscheduledTask.getRows();
	    	Iterator<IloRow> unscheduledTaskRowIterator = unscheduledTaskRows.iterator();
	    	
	    	MboSetRemote skdUnscheduledTaskSet = MXServer.getMXServer().getMboSet("SKDODMEUNSCHEDULEDTASK", userInfo);
	    	
	    	while(unscheduledTaskRowIterator.hasNext()) {
	    		IloRow iloRow = unscheduledTaskRowIterator.next();
	    		String taskid = iloRow.getStringValue("Taskname");
	    		
	    		// Task names beginning with WORKORDER_ are not stored. Every other row adds one
	    		// SKDODMEUNSCHEDULEDTASK record stamped with the run id, and save runs once per
	    		// row, skipped rows included.
	    		if (!taskid.startsWith("WORKORDER_")) {
	    		
		    		MboRemote unscheduledTask = skdUnscheduledTaskSet.addAtEnd();
					
					unscheduledTask.setValue("taskname", iloRow.getStringValue("Taskname")); 
					unscheduledTask.setValue("parenttaskname", iloRow.getStringValue("ParentTaskName")); 
					unscheduledTask.setValue("reasoncode", iloRow.getStringValue("REASONCODE"), 11L); 
					unscheduledTask.setValue("SKDODMERUNID", skdOdmeRunId);
	    		}
	    		skdUnscheduledTaskSet.save();
	    	}
	    	
	    	// Third output table: one summary row for each combination of shift, resource type,
	    	// craft, zone and level that the optimizer reports.
	    	IloTable iloTableResourceSummary = outputDataContext.getScenarioRepositoryTable("app.LaborSummary");
	    	Collection<IloRow> resourceSummaryRows = iloTableResourceSummary.getRows();
	    	Iterator<IloRow> resourceSummaryRowIterator = resourceSummaryRows.iterator();
	    	
	    	MboSetRemote resourceSummarySet = MXServer.getMXServer().getMboSet("SKDODMERESOURCESUMMARY", userInfo);
	    	
	    	while(resourceSummaryRowIterator.hasNext()) {
	    		IloRow iloRow = resourceSummaryRowIterator.next();
	    		
	    		MboRemote resourceSummary = resourceSummarySet.addAtEnd();
	    		
		      		resourceSummary.setValue("SHIFTNAME", iloRow.getStringValue("ShiftName")); 
					resourceSummary.setValue("RESOURCETYPE", iloRow.getStringValue("ResourceType")); 
					resourceSummary.setValue("SKILLNAME", iloRow.getStringValue("Craft")); 
					resourceSummary.setValue("ZONEID", iloRow.getStringValue("ZoneID")); 
					resourceSummary.setValue("LVL", iloRow.getIntValue("Lvl")); 
					// Minutes become whole hours through integer division, so 150 available
					// minutes are stored as 2 hours and 59 minutes as 0.
					resourceSummary.setValue("AVAILABLEHOURS", iloRow.getIntValue("AvailableMin")/60); 
		    		resourceSummary.setValue("LOADHOURS", iloRow.getIntValue("UsedMin")/60); 
					resourceSummary.setValue("SKDODMERUNID", skdOdmeRunId);
					resourceSummarySet.save();
	    	}
	    	
	    	// This point is reached only after all three tables were handled. The commit then
	    	// covers the JDBC updates and inserts made on this connection, and an exception
	    	// anywhere above skips it.
	    	pStmtActUpd.close();
	    	pStmtResUpd.close();
	    	pStmtLabSel.close();	    	
	      	pStmtActIns.close();
	    	pStmtResIns.close();
	    	pStmtActSel.close();	    	
	    	pStmtLabSel1a.close();
	    	pStmtLabSel1b.close();
	    	pStmtLabSel2.close();
	    	
	    	connection.commit();
		} catch (Exception ex) {
			// The stack trace goes to standard error, while the caller receives only the scheduler
			// failedtoprocessoutput message without the cause.
			ex.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtoprocessoutput");
		}
	}	
	
	/**
	 * Parses optimizer timestamps written as month/day/year, 24-hour time and milliseconds. Null
	 * or blank text returns null instead of throwing, unparsable text throws ParseException, a new
	 * formatter is built on each call, and the JVM default time zone applies.
	 */
	public static Date convertStringToDate(String dateString, Locale locale) throws ParseException {

        if (dateString == null || dateString.trim().length() == 0) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss SSS", DateFormatSymbols.getInstance(locale));
        Date convertedDate = sdf.parse(dateString);
        return convertedDate;
    }

	public MXLogger getSqlLogger() {
        // Looked up by name on every call; each method calls it once and keeps the returned logger
        // locally.
        MXLogger SqlLogger = MXLoggerFactory.getLogger(ADAPTER_SQLLOGGER);
        return SqlLogger;
    }
	
	/**
	 * 
	 * reads scheduler project and MBO's setting from SKDPROJECT table
	 *  
	 * @param inputDataContext
	 * @param skdProjectId
	 * @return SKDInputParamInfo object, containing the data, or null if it can't be read
	 * @throws MXException 
	 */
	public Serializable getInputParameters(OptimizationModelAdapterInputDataContext inputDataContext, Long skdProjectId)
        	throws MXException {
		
		SKDInputParamInfo inputParamInfo = null;
        try {
	        UserInfo ui = inputDataContext.getUserInfo();
	        // The project is read through an MBO set under the input context's user. The numeric
	        // id is concatenated into the where clause, and reset runs the query before the first
	        // getMbo.
	        MboSetRemote skdProjectSet = MXServer.getMXServer().getMboSet("SKDPROJECT", ui);
	      	skdProjectSet.setWhere("skdprojectid = " + skdProjectId);
	        skdProjectSet.reset();
	        
	        // A missing project, scenario or parameter record each lead to a null result, and so
	        // does any exception, which is logged rather than rethrown.
	        if(skdProjectSet.getMbo(0)== null)
	        {
	        	return null;
	        } else {
	        	String optmztype = skdProjectSet.getMbo(0).getString("type");
	        	MboSetRemote projectScenarioSet = skdProjectSet.getMbo(0).getMboSet("PROJECTSCENARIO");
	        	MboRemote projectscenario = (MboRemote)projectScenarioSet.getMbo(0);
	        	MboRemote inputMbo = null;
	        	
	        	if (null == projectscenario)
	        	{
	        		return null;
	        	} else {
	        		// The parameter relation is named after the project type, so type spatial
	        		// reads the relation SPATIALPARAM from the scenario. A null type throws here
	        		// and ends in the logged null return.
	        		String inputobjrelname = optmztype.toUpperCase() + "PARAM";
	        		inputMbo = projectscenario.getMboSet(inputobjrelname).getMbo(0);
	        
	        		if(inputMbo != null){    
	        			int supportSkillLvls = inputMbo.getInt("CMATCHSKILL");
	        			int parentZeroMinDur = 1;
	        			
	        			int hardConstraintAMS = 1;
	        			int hardConstraintAOS = 1;
	        			int hardConstraintLMS = 1;
	        			int hardConstraintLOS = 1;
	        			String hardConstraintStr = "";
	        			// Each enforcement flag maps true to 1 and false to 0, so the initial
	        			// values of 1 are always overwritten.
	        			if(inputMbo.getBoolean("VENFORCEAMS") == true)
	        				hardConstraintAMS = 1;
	        			else
	        				hardConstraintAMS = 0;
	        			if(inputMbo.getBoolean("VENFORCEAOS") == true)
	        				hardConstraintAOS = 1;
	        			else
	        				hardConstraintAOS = 0;
	        			if(inputMbo.getBoolean("VENFORCELMS") == true)
	        				hardConstraintLMS = 1;
	        			else
	        				hardConstraintLMS = 0;
	        			if(inputMbo.getBoolean("VENFORCELOS") == true)
	        				hardConstraintLOS = 1;
	        			else
	        				hardConstraintLOS = 0;

	        			int enableObjectiveToMinInteruption = 0;
	        			int priorityDirection = 1;
	        			int enablePriorities = 1;
	        			
	        			// The direction is translated to its internal value first. ASCENDING gives
	        			// 1, DESCENDING gives 0, and any other value keeps the default of 1.
	        			String priorityDirectionStr = ((Mbo) inputMbo).getTranslator().toInternalString("VPRIORITYDIR", (String)inputMbo.getString("VPRIORITYDIR"));
	        			if("ASCENDING".equalsIgnoreCase(priorityDirectionStr))
	        				priorityDirection = 1;
	        			else if("DESCENDING".equalsIgnoreCase(priorityDirectionStr))
	        				priorityDirection = 0;
	        			enablePriorities = inputMbo.getInt("CINCLUDEPRIORITY");


	        			// Fixed settings not read from the record: 900-second resolution, 0.001
	        			// precision, 10 iterations, 100 percent availability, no given end date
	        			// and a 1.3 duration increase factor. The crew-labor and crew-overlap
	        			// limits further down also stay at 0.
	        			int resolutionSec = 900;	    		
	        			double solutionPrecision = 0.001;
	        			int iterationsLimit = 10;
	        			int vperctavail = 100;
	        			int cSkdWindow = 0;		    		
	        			int endDateGiven = 0;		    		
	        			double durationIncFactor = 1.3;
	        			int preserveStartDate = skdProjectSet.getMbo(0).getInt("preservestartdate");
	        			
	        			int maxAssignwo = 0;
	    	        	int maxCrewlaborwo = 0;
	    	        	int maxSumprwo = 0;
	    	        	
	    	        	// The two objectives switch on the priority flag. When priorities are
	    	        	// included (value 1), the summed-priority objective is on and the
	    	        	// assignment-count objective is off, and any other value reverses them.
	    	        	if (enablePriorities == 1) {
	    	        		maxAssignwo = 0;
		    	        	maxSumprwo = 1;
	    	        	} else {
	    	        		maxAssignwo = 1;
		    	        	maxSumprwo = 0;
	    	        	}
	    	        	
	    	        	int minTasktime = 0;
	    	        	minTasktime = inputMbo.getInt("OMINTASKTIME");
	    	        	
	    	        	enableObjectiveToMinInteruption = inputMbo.getInt("OMINTASKINTERRUPT");
	    	        	
	    	        	int includeTravleTime = 0;	    	        			    														
	    				int minCrewoverlap = 0;
	    				int minTravelTime = 0;
	    				int cPerctBuffer = 5;
	    	        	// Travel-time settings are read only for the spatial type. Other types
	    	        	// send 0 for travel inclusion, 0 for minimum travel time and a 5 percent
	    	        	// buffer.
	    	        	if ((optmztype != null) && (optmztype.equalsIgnoreCase("SPATIAL"))) {
	    	        		includeTravleTime = inputMbo.getInt("CINCLUDETRAVELTIME");
	    	        		minTravelTime = inputMbo.getInt("OMINTRAVELTIME");
	    	        		cPerctBuffer = inputMbo.getInt("CPERCTBUFFER");
	    	        	}
	    	        		    	        	
	    	        	cSkdWindow = inputMbo.getInt("CSKDWINDOW");
	    	        	
	    	        	int cAssigntimeBuffer = inputMbo.getInt("CASSIGNTIMEBUFFER");
	    	        	boolean cSendMultiCraft = inputMbo.getBoolean("SENDMULTICRAFT");
	    	        	int cMatchWorkZone = inputMbo.getInt("CMATCHWORKZONE");
	    	        	int cLocationWindow = inputMbo.getInt("CLOCATIONWINDOW");	    	        			    	        	
	    	        	int calendarBreak = inputMbo.getInt("CCALENDARBREAK");

	    	        	// The result object is built only when the parameter record exists. Each
	    	        	// setter copies one local value into it, and the object is returned as the
	    	        	// Serializable input parameters.
	    	        	inputParamInfo = new SKDInputParamInfo ();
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
	    	        	inputParamInfo.setCSendMultiCraft(cSendMultiCraft);
	    	        	inputParamInfo.setCMatchWorkZone(cMatchWorkZone);
	    	        	inputParamInfo.setCLocationWindow(cLocationWindow);	    	        	
	    	        	inputParamInfo.setCalendarBreak(calendarBreak);
	        		}     		
	        	}
	        }
        } catch (Exception e) {
			getSqlLogger().error("Error on load/read Input Parameters for Optimization.", e);
        	return null;
		}
        
		return inputParamInfo;
	} 


	public void processDoCloudOutputData(
            OptimizationModelAdapterOutputDataContext outputDataContext, OptimizationOutputProcessParameters 
            outputProcessParameters, Solution solution)
            throws MXException {
		// Object-solution entry point, the counterpart of processOutputData.
		processDoCloudOptimizedData(outputDataContext, outputProcessParameters, solution);
	}

	
	/**
	 * Performs the same write-back as processOptimizedData, but the rows come from the lists of a
	 * WorkAssignmentSolution instead of repository tables, so the fields are already typed. A
	 * solution of any other type fails the cast and ends in failedtoprocessoutput.
	 */
	public void processDoCloudOptimizedData(OptimizationModelAdapterOutputDataContext outputDataContext,
            OptimizationOutputProcessParameters outputProcessParameters, Solution solution)
            throws MXException {
		MXLogger sqlLogger = getSqlLogger();
		long startTime=0;
		long endTime=0;
		long timeTaken=0;
		int	noOfRecordsUpdated = 0;
		int noOfRecordsCreated = 0;
		
		try {	
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			String SKIPTASKNAME1 = "startLocation";
			String SKIPTASKNAME2 = "endLocation";
			
			Connection connection = outputDataContext.getConnection();
	    	String projectIdStr = outputProcessParameters.getOutputProcessParameter("PROJECTID");
	    	long projectId = Long.valueOf(projectIdStr);	
	    	
	    	long skdOdmeRunId = Long.valueOf(outputProcessParameters.getOutputProcessParameter("SKDODMERUNID"));
	    	    	
	    	PreparedStatement pStmtActUpd = null;
	        String updateSqlAct = "update skdactivity set starttime = ?, endtime = ?, duration = ?, modified = 1, initialized = 1 where skdprojectid = ? and id = ? ";
	        pStmtActUpd = connection.prepareStatement(updateSqlAct);
	        
	        PreparedStatement pStmtActSel = null;
	        String selectSqlAct = "select name, objectname, refobjname, objectid, parentid from skdactivity where skdprojectid = ? and id = ? ";
	        pStmtActSel = connection.prepareStatement(selectSqlAct);
	    	
	    	PreparedStatement pStmtActIns = null;
	        String insertSqlAct = "insert into skdactivity (name, starttime, endtime, duration, skdprojectid, objectname, refobjname, objectid, id, parentid, modified, initialized, parentassignid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	        pStmtActIns = connection.prepareStatement(insertSqlAct);
	    	
	    	PreparedStatement pStmtResUpd = null;
	        String updateSqlRes = "update skdreservation set skdresourceid = ?, modified=1 where skdprojectid = ? and objectid = ? and skdresourceid = ?";
	        pStmtResUpd = connection.prepareStatement(updateSqlRes);
	        
	        PreparedStatement pStmtResIns = null;
	        String insertSqlRes = "insert into skdreservation (skdactivityid, skdresourceid, skdprojectid, modified, objectname, refobjname, objectid, initialized) values (?, ?, ?, ?, ?, ?, ?, ?)";
	        pStmtResIns = connection.prepareStatement(insertSqlRes);
	        
	        PreparedStatement pStmtLabSel = null;
	        String selectSqlLab = "select id, parentid from skdresource where skdprojectid = ? and id= (select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?)  and refobjname = ?";
	        pStmtLabSel = connection.prepareStatement(selectSqlLab);
	        
	        PreparedStatement pStmtLabSel1a = null;
	        String selectSqlLab1a = "select id, parentid from skdresource where skdprojectid = ? and id = (select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?)  and id not like ? and refobjname = ?";
	        pStmtLabSel1a = connection.prepareStatement(selectSqlLab1a);
	        
	        PreparedStatement pStmtLabSel1b = null;
	        String selectSqlLab1b = "select id, parentid from skdresource where skdprojectid = ? and id = (select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?) ";
	        pStmtLabSel1b = connection.prepareStatement(selectSqlLab1b);
	        
	        PreparedStatement pStmtLabSel2 = null;
	        String selectSqlLab2 = "select id, parentid from skdresource where skdprojectid = ? and id = (select skdresourceid from skdreservation where skdprojectid = ? and objectid = ?)  and refobjname = ?";
	        pStmtLabSel2 = connection.prepareStatement(selectSqlLab2);
	        
	    	String prevTaskName = null;
	    	String prevName = null;
	    	String prevObjectName = null;
	    	String prevRefObjName = null;
	    	String prevResourceIdSuf = null;
	    	long prevObjectId = 0;
	    	String prevParentId = null;
			
			WorkAssignmentSolution waSolution = (WorkAssignmentSolution)solution;
			for(AllocationOutputFinal alloutput : waSolution.getAllocationOutputFinal())
			{
				String taskName = alloutput.getTaskname();
	    		String laborCode = alloutput.getLaborcode();
	    		int taskSliceId = alloutput.getTaskSliceId();
	    		String requirementId = alloutput.getRequirementId();
	    		String resourceType = alloutput.getResourceType();
	    		alloutput.getStartTimeSec();
	    		String startTimeDate = alloutput.getStartTimeDate();
	    		alloutput.getEndTimeSec();
	    		String endTimeDate = alloutput.getEndTimeDate();
	    		
	    		// Every allocation element, skipped ones included, is printed to standard output,
	    		// followed by a separator line from the solution.
	    		System.out.println("Process task: " + taskName + " slice: " + taskSliceId + " laborcode:" + laborCode + " requirementId:" + requirementId + " resourceType:" + resourceType + " startTimeDate:" + startTimeDate + " endTimeDate:" + endTimeDate);
	    		waSolution.displaySeparatorLine();
	    		    		
	    		// Unlike the table path, a null task name does not fail at this check. It skips
	    		// the prefix test and goes on to the date parsing.
	    		if (taskName != null && (taskName.startsWith(SKIPTASKNAME1) || taskName.startsWith(SKIPTASKNAME2))) 	    		
	    			continue;
	    		
	    		String currentStartDateAsString = startTimeDate;
	    		String startDateAsString = startTimeDate;
	    		Locale locale = Locale.getDefault();
	            Date startDateValue = convertStringToDate(startDateAsString, locale);
			    Date currentStartDateValue = convertStringToDate(currentStartDateAsString, locale);

	    		String endDateAsString = endTimeDate;
	    		locale = Locale.getDefault();
	            Date endDateValue = convertStringToDate(endDateAsString, locale);
	            
	            // whole minutes between start and end
	            double durationX = ( endDateValue.getTime() - currentStartDateValue.getTime() ) / (1000 * 60); 
	        	// Same conversion as the table path: 90 whole minutes give hours 1 and minutes 30,
	        	// and so the text 1:30.
	        	int hours = (int) durationX / 60;
	        	int minutes = (int) (durationX % 60);
	        	String maxDuration = hours + ":" + minutes;
	        	double maxDurationInDouble = MXFormat.durationToDouble(maxDuration);

	            // Boxing round trip only; sliceNum always equals taskSliceId.
	            int sliceNum = Integer.valueOf(taskSliceId);
	    		// Slice 1 caches the activity columns and updates its times, exactly as in the
	    		// table path.
	    		if (sliceNum == 1) {
	    			pStmtActSel.setLong(1, projectId);
	    			pStmtActSel.setString(2, taskName);
	    			ResultSet rsAct = pStmtActSel.executeQuery();
	    			if (rsAct.next()) {
	    				prevName = rsAct.getString("name");
	    				prevObjectName = rsAct.getString("objectname");
	    				prevRefObjName = rsAct.getString("refobjname");
	    				prevObjectId = rsAct.getLong("objectid");
	    				prevParentId = rsAct.getString("parentid");
	    				
	    			}
	    			pStmtActUpd.setTimestamp(1, new Timestamp(startDateValue.getTime()));
	    			pStmtActUpd.setTimestamp(2, new Timestamp(endDateValue.getTime()));
	    			pStmtActUpd.setDouble(3, maxDurationInDouble);
	    			pStmtActUpd.setLong(4, projectId);
	    			pStmtActUpd.setString(5, taskName);
		        	
	    			startTime = System.currentTimeMillis();
		        	
	    			noOfRecordsUpdated = pStmtActUpd.executeUpdate(); 
		        	
	    			endTime = System.currentTimeMillis();
		        	
	    			timeTaken = endTime - startTime;
		    		if (sqlLogger.isInfoEnabled()) {
		    			sqlLogger.info(pStmtActUpd);
		    			String sqlData = "starttime = " + new Timestamp(startDateValue.getTime()) + ", endtime = " + new Timestamp(endDateValue.getTime()) + ", duration = " + maxDurationInDouble+ ", skdprojectid = " + projectId + ", id = " + taskName;
		    			sqlLogger.info(sqlData);
		    			Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,  noOfRecordsUpdated };
		                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
		    		}
		    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtActUpd.toString()); 

	    		}
	    		// Same suffix rule for later slices: slice 2 of T1 becomes activity T1_1 with
	    		// parentassignid T1.
	    		if ((prevTaskName != null) && (prevTaskName.equalsIgnoreCase(taskName)) && (sliceNum > 1)){
	    			pStmtActIns.setString(1, prevName + "_" + (sliceNum - 1));
	    			pStmtActIns.setTimestamp(2, new Timestamp(startDateValue.getTime()));
	    			pStmtActIns.setTimestamp(3, new Timestamp(endDateValue.getTime()));
	    			pStmtActIns.setDouble(4, maxDurationInDouble);
	    			pStmtActIns.setLong(5, projectId);
	    			pStmtActIns.setString(6, prevObjectName);
	    			pStmtActIns.setString(7, prevRefObjName);
	    			pStmtActIns.setLong(8, prevObjectId);
	    			pStmtActIns.setString(9,taskName + "_" + (sliceNum - 1));
	    			pStmtActIns.setString(10, prevParentId);
	    			pStmtActIns.setLong(11, 1);
	    			pStmtActIns.setLong(12, 1);
	    			pStmtActIns.setString(13, taskName);

	    			startTime = System.currentTimeMillis();
		        	
	    			noOfRecordsCreated = pStmtActIns.executeUpdate(); 
		        	
	    			endTime = System.currentTimeMillis();
		        	
	    			timeTaken = endTime - startTime;
		    		if (sqlLogger.isInfoEnabled()) {
		    			sqlLogger.info(pStmtActUpd);
		    			String sqlData = "starttime = " + new Timestamp(startDateValue.getTime()) + ", endtime = " + new Timestamp(endDateValue.getTime()) + ", duration = " + maxDurationInDouble+ ", skdprojectid = " + projectId +  ",  objectname = " + prevObjectName +  ", refobjname = " + prevRefObjName +  ", objectid = " + prevObjectId + ", id = " + taskName + ", parentid = " + prevParentId;
		    			sqlLogger.info(sqlData);
		    			Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,  noOfRecordsCreated };
		                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
		    		}
		    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtActIns.toString()); 
	    		}
	    		
	    		// Same reservation flow as the table path. Slice 1 repoints the reservation, later
	    		// slices insert one, and prevTaskName advances only on rows that carry a
	    		// requirement id.
	    		if ((requirementId != null) && (!requirementId.equals(""))) {
		    		if(sliceNum == 1) {
		    			pStmtLabSel.setLong(1, projectId);
		    			pStmtLabSel.setLong(2, projectId);
		    			pStmtLabSel.setLong(3, Long.parseLong(requirementId));
		    			String refObjName = "";
		    			if (resourceType.equalsIgnoreCase("LABOR")) {
		    				refObjName = "CRAFT";
		    			} else if (resourceType.equalsIgnoreCase("CREW")) {
		    				refObjName = "AMCREWT";
		    			} else {
		    				throw new MXApplicationException("scheduler", "failedtoprocessoutput");
		    			}
		    			pStmtLabSel.setString(4, refObjName);
		    			ResultSet rsLab = pStmtLabSel.executeQuery();
		    			String newAssignResid = "";
		    			String parentId = "";
		    			if (rsLab.next()) {
		    				parentId = rsLab.getString("id");
		    				// For a crew the suffix starts at the first underscore, and for labor
		    				// at the last one.
		    				if (resourceType.equalsIgnoreCase("CREW")) {
		    					prevResourceIdSuf = parentId.substring(parentId.indexOf("_"));
		    				} else {
		    					prevResourceIdSuf = parentId.substring(parentId.lastIndexOf("_"));
		    				}
		    				newAssignResid = laborCode + prevResourceIdSuf;
		    				pStmtResUpd.setString(1, newAssignResid);
		    				pStmtResUpd.setLong(2, projectId);
		    				pStmtResUpd.setLong(3, Long.parseLong(requirementId));
			    			pStmtResUpd.setString(4, parentId);
			    					    			
		    				startTime = System.currentTimeMillis();
				        	
		    				noOfRecordsUpdated = pStmtResUpd.executeUpdate(); 
				        	
		    				endTime = System.currentTimeMillis();
				        	
		    				timeTaken = endTime - startTime;
				    		if (sqlLogger.isInfoEnabled()) {
				    			sqlLogger.info(pStmtResUpd);
				    			String sqlData = "id = " + newAssignResid + ", skdprojectid = " + projectId + ", objectid = " + requirementId + ", skdresourceid = " + parentId;
				    			sqlLogger.info(sqlData);
				    			Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,  noOfRecordsUpdated };
				                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
				    		}
				    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtResUpd.toString()); 
		    			} else {
		    				pStmtLabSel1a.setLong(1, projectId);
			    			pStmtLabSel1a.setLong(2, projectId);
			    			pStmtLabSel1a.setLong(3, Long.parseLong(requirementId));
			    			pStmtLabSel1a.setString(4, laborCode + "_%");
		    				refObjName = "";
			    			
			    			if (resourceType.equalsIgnoreCase("LABOR")) {
			    				refObjName = "LABOR";
			    			} else if (resourceType.equalsIgnoreCase("CREW")) {
			    				refObjName = "AMCREW";
			    			} else {
			    				throw new MXApplicationException("scheduler", "failedtoprocessoutput");
			    			}
			    			pStmtLabSel1a.setString(5, refObjName);
			    			
			    			ResultSet existrsLab = pStmtLabSel1a.executeQuery();
			    			String existid = "";
			    			String existparentId = "";
			    			if (existrsLab.next()) {
			    				existid = existrsLab.getString("id");
			    				existparentId = existrsLab.getString("parentid");
			    				if (resourceType.equalsIgnoreCase("CREW")) {
			    					prevResourceIdSuf = existparentId.substring(existparentId.indexOf("_"));
			    				} else {
			    					prevResourceIdSuf = existparentId.substring(existparentId.lastIndexOf("_"));
			    				}
			    				newAssignResid = laborCode + prevResourceIdSuf;
			    				pStmtResUpd.setString(1, laborCode + prevResourceIdSuf);
			    				pStmtResUpd.setLong(2, projectId);
			    				pStmtResUpd.setLong(3, Long.parseLong(requirementId));
				    			pStmtResUpd.setString(4, existid);
				        			
			    				startTime = System.currentTimeMillis();
					        	
			    				noOfRecordsUpdated = pStmtResUpd.executeUpdate(); 
					        	
			    				endTime = System.currentTimeMillis();
					        	
			    				timeTaken = endTime - startTime;
					    		if (sqlLogger.isInfoEnabled()) {
					    			sqlLogger.info(pStmtResUpd);
					    			String sqlData = "id = " + newAssignResid + ", skdprojectid = " + projectId + ", objectid = " + requirementId + ", skdresourceid = " + parentId;
					    			sqlLogger.info(sqlData);
					    			Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,  noOfRecordsUpdated };
					                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
					    		}
					    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtResUpd.toString()); 
			    			}
		    			}
		    		}
		    		// If no suffix has been found yet, it is fetched from the parentid of the
		    		// reserved resource before the reservation insert.
		    		if ((prevTaskName != null) && (prevTaskName.equalsIgnoreCase(taskName)) && (sliceNum > 1)){
		    			if (prevResourceIdSuf == null) {
		    				pStmtLabSel2.setLong(1, projectId);
		        			pStmtLabSel2.setLong(2, projectId);
		        			pStmtLabSel2.setLong(3, Long.parseLong(requirementId));
		        			String refObjName = "";
		        			if (resourceType.equalsIgnoreCase("LABOR")) {
		        				refObjName = "CRAFT";
		        			} else if (resourceType.equalsIgnoreCase("CREW")) {
		        				refObjName = "AMCREWT";
		        			} else {
		        				throw new MXApplicationException("scheduler", "failedtoprocessoutput");
		        			}
		        			pStmtLabSel2.setString(4, refObjName);
		        			ResultSet rsLab2 = pStmtLabSel2.executeQuery();
		        			String id = "";
		        			String parentId = "";
		        			if (rsLab2.next()) {
		        				id = rsLab2.getString("id");
		        				parentId = rsLab2.getString("parentid");
		        				if (resourceType.equalsIgnoreCase("CREW")) {
		    					prevResourceIdSuf = parentId.substring(parentId.indexOf("_"));
		    				} else {
		    					prevResourceIdSuf = parentId.substring(parentId.lastIndexOf("_"));
		    				}
		        			}
		        		}
		    			// The reservation links the new slice activity, for example T1_1, to the
		    			// assigned code plus the suffix.
		    			pStmtResIns.setString(1, taskName + "_" + (sliceNum - 1));
		    			pStmtResIns.setString(2, laborCode + prevResourceIdSuf);
		    			pStmtResIns.setLong(3, projectId);
		    			pStmtResIns.setLong(4, 1);
		    			pStmtResIns.setString(5, prevObjectName);
		    			pStmtResIns.setString(6, prevRefObjName);
		    			pStmtResIns.setLong(7, prevObjectId);
		    			pStmtResIns.setLong(8, 1);
		    			
		    			startTime = System.currentTimeMillis();
			        	
		    			noOfRecordsCreated = pStmtResIns.executeUpdate(); 
			        	
		    			endTime = System.currentTimeMillis();
			        	
		    			timeTaken = endTime - startTime;
			    		if (sqlLogger.isInfoEnabled()) {
			    			sqlLogger.info(pStmtResIns);
			    			String sqlData = "skdactivityid = " + taskName + ", skdresourceid = " + laborCode + prevResourceIdSuf + ", skdprojectid = " + projectId +  ", objectname = " + prevObjectName +  ", refobjname = " + prevRefObjName +  ", objectid = " + prevObjectId;
			    			sqlLogger.info(sqlData);
			    			Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), projectId, timeTaken,  noOfRecordsCreated };
			                SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
			    		}
			    		SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, pStmtResUpd.toString()); 
	    			}	    	        
	    		
		    		// Records the task of the latest first slice for comparison with the following
		    		// elements.
		    		if ((prevTaskName == null) || (sliceNum == 1)) {
		    			prevTaskName = taskName;
		    		}
	    		}
			}
			
			// Unscheduled tasks come from the solution list. WORKORDER_ names are excluded, and
			// save runs after each element.
			MboSetRemote skdUnscheduledTaskSet = MXServer.getMXServer().getMboSet("SKDODMEUNSCHEDULEDTASK", userInfo);
			for(UnscheduledTasksFinal unschedTasks : waSolution.getUnscheduledTasksFinal())
			{
				String taskid = unschedTasks.getTaskName();
				if (!taskid.startsWith("WORKORDER_")) {
		    		MboRemote unscheduledTask = skdUnscheduledTaskSet.addAtEnd();		        	
					unscheduledTask.setValue("taskname", unschedTasks.getTaskName()); 
					unscheduledTask.setValue("parenttaskname", unschedTasks.getParentTaskName()); 
					unscheduledTask.setValue("reasoncode", unschedTasks.getReasonCode(), 11L);
					unscheduledTask.setValue("SKDODMERUNID", skdOdmeRunId);
	    		}
	    		skdUnscheduledTaskSet.save();			
			}
				
			MboSetRemote resourceSummarySet = MXServer.getMXServer().getMboSet("SKDODMERESOURCESUMMARY", userInfo);
			
			for(LaborSummaryFinal resSummary : waSolution.getLaborSummaryFinal())
			{
				// One SKDODMERESOURCESUMMARY record is added per labor summary element, and its
				// minute fields are divided by 60 before being stored as hours.
				MboRemote resourceSummary = resourceSummarySet.addAtEnd();
				resourceSummary.setValue("SHIFTNAME", resSummary.getShiftName()); 
				resourceSummary.setValue("RESOURCETYPE", resSummary.getResourceType()); 
				resourceSummary.setValue("SKILLNAME", resSummary.getCraft()); 
				resourceSummary.setValue("ZONEID", resSummary.getZoneId()); 
				resourceSummary.setValue("LVL", resSummary.getLvl()); 
				resourceSummary.setValue("AVAILABLEHOURS", resSummary.getAvailableMin()/60); 
	    		resourceSummary.setValue("LOADHOURS", resSummary.getUsedMin()/60); 
				resourceSummary.setValue("SKDODMERUNID", skdOdmeRunId);
				resourceSummarySet.save();			
			}			
	    	
	    	pStmtActUpd.close();
	    	pStmtResUpd.close();
	    	pStmtLabSel.close();	    	
	      	pStmtActIns.close();
	    	pStmtResIns.close();
	    	pStmtActSel.close();	    	
	    	pStmtLabSel1a.close();
	    	pStmtLabSel1b.close();
	    	pStmtLabSel2.close();
	    	
	    	// Commit runs only when every element of all three lists was processed without an
	    	// exception.
	    	connection.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new MXApplicationException("scheduler", "failedtoprocessoutput");
		}
		
	}
	
	@Override
	public String getConflictTableName() {
		// Returns the fixed scenario table name for conflict messages, in the same app. namespace
		// as the tables read above.
		return "app.ConflictMessages";
	}
	
}
