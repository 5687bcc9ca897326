/*
 * Reads one scheduling project's activities, constraints, calendars, shifts, resources and
 * availability from the database over a JDBC connection. Each row becomes a row of a named
 * scenario table, and when debug is on it is also written as a tuple to a text data file. load()
 * runs a fixed sequence of loaders that share the connection, projectId, inputParamInfo and the
 * fields set along the way. setProjectData must run first because projectName and alternateavail
 * steer later queries, and loadWorkPeriod must run before loadExistingSchedule because it sets
 * workPeriodDate. Most loaders build per-platform SQL, time the query, add rows only when
 * doCplexCloud is false, print debug tuples, log a record count and close their JDBC objects in a
 * finally block.
 */
package com.ibm.tivoli.maximo.skd.optimization.workplan765;

import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterInputDataContext;
import com.ibm.tivoli.maximo.optimization.service.OptimizationInputProcessParameters;
import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.optimization.SKDInputParamInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;
import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import psdi.app.common.DateUtility;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Extends the shared input loader and uses its inherited state as is: connection, projectId,
 * inputParamInfo, inputDataContext, inputProcessParameters, debug, doCplexCloud, useworkhours,
 * capnumsolution and the debug writer pw. It also calls inherited helpers such as
 * getScenarioRepositoryTable, debugPrint, getSqlLogger, getDebugFile and
 * populateReplocStartAndFinish. None of these are declared in this class, so their setup lives in
 * the parent.
 */
public class LoadWorkPlanInputData extends LoadODMAppInputData
{
	/**
	 * Set by setProjectData, and stays null if no project row matches. The override-availability
	 * queries and the three skdquery lookups bind this name as their parameter, so they depend on
	 * setProjectData having run first; a null name matches no rows in those lookups.
	 */
	private String projectName = null;
	
	/**
	 * Prefixes for skill names built as prefix + code + '_' + orgid; for example, craft ELEC in
	 * org ORG1 becomes CF_ELEC_ORG1. The loaders write these prefixes as string literals rather
	 * than through these constants, so changing a constant here does not change the names they
	 * produce.
	 */
	public static final String CRAFT = "CF_";
	public static final String CREW = "CR_";
	public static final String TOOL = "TL_";
	
	/**
	 * Passed as the adapter argument in the record-count log lines of the window loaders. The
	 * other loaders pass the same text, "Work Plan", as a literal, so log output reads the same
	 * either way.
	 */
	public static final String adapter = "Work Plan";
	/**
	 * Repair location window (start, finish) per "wonum||siteid"
	 */
	HashMap<String, Date[]> woLocationWindowMap = new HashMap<String, Date[]>();	
	/**
	 * Earliest start time of the loaded work periods
	 */
	Date workPeriodDate = null;
	
	//value of the project's alternateavail column
	boolean alternateavail = false;
	

	/**
	 * Takes the connection from the data context and the project id from the PROJECTID process
	 * parameter. Long.valueOf throws NumberFormatException when that parameter is null or not a
	 * whole number. The input parameters object is cast to SKDInputParamInfo, so any other type
	 * fails here with ClassCastException before any loading starts.
	 */
	public LoadWorkPlanInputData(	OptimizationModelAdapterInputDataContext inputDataContext,
									OptimizationInputProcessParameters inputProcessParameters
								)
	{
		this.inputDataContext = inputDataContext;
		this.inputProcessParameters = inputProcessParameters;

		this.connection = inputDataContext.getConnection();
		String projectIdStr = (String) inputProcessParameters.getInputProcessParameter("PROJECTID"); 
		this.projectId = Long.valueOf(projectIdStr);

		Object parameters = inputProcessParameters.getInputParameters();
		
		this.inputParamInfo = (SKDInputParamInfo) parameters;
	}

	/**
	 * Runs the whole load and returns the inherited input file name. It first reads doCplexCloud,
	 * useworkhours and capnumsolution with the system user, because every later loader branches on
	 * them. Any exception from any step is printed, logged at error level and replaced by an
	 * MXApplicationException with the scheduler/failedtoloadworkplandata key, so callers see one
	 * message and the original cause survives only in the log. Rows already added to scenario
	 * tables before a failure are not removed here.
	 */
	@Override
	public String load() throws MXException
	{
		try
		{
			UserInfo userInfo = (UserInfo)MXServer.getMXServer().getSystemUserInfo();
			this.doCplexCloud = getDOcplexCloud(userInfo);
			this.useworkhours = getUseworkhours(userInfo);
			this.capnumsolution = getCapnumsolution(userInfo);
			// In debug mode a data file is opened through getDebugFile. The tenant id is part of
			// the name only on multi-tenant servers, and tenant stays null otherwise. Every later
			// debugPrint call writes into pw, so the writer must exist before the first loader
			// prints its header.
			if(debug)
			{
				String debugfile = "workplan765";
				String tenant = null;
				if(MXServer.isMTEnabled())
				{
					tenant = "tenant-" + inputDataContext.getUserInfo().getTenantID();
				}
				FileOutputStream fos = new FileOutputStream(getDebugFile(debugfile, tenant, doCplexCloud));
				pw = new PrintWriter(fos);
			
				debugPrintln("/*......................... WorkPlan Input Data generated for Debug purpose ......................... */");
				debugPrintln();
				debugPrintln("/*- Generated on: " + MXServer.getMXServer().getDate() + "   */");
				debugPrintln();
				debugPrintln("/*......................... BEGIN ......................... */");
				debugPrintln();
				debugPrintln();
			}
			
			// The order matters. setProjectData supplies projectName and alternateavail, which the
			// capacity, resource, override and skdquery lookups read. loadWorkPeriod sets
			// workPeriodDate, which loadExistingSchedule tests. Each loader writes one complete
			// debug section of its own, so among the other loaders the order mainly decides where
			// each section appears in the file.
			setProjectData();
			loadDependency();
			loadRequirement();
			loadShiftCapacity();
			loadTask();
			loadWorkPeriod();
			loadExistingSchedule();
			loadParams();
			loadCalendarBreak();
			loadResource();
			loadModAvail();
			loadAssetMaintenanceData();
			loadAssetOperationalData();
			loadLocationMaintenanceData();
			loadLocationOperationalData();
			// Closes the debug file after the END banner. The finally block below flushes and
			// closes pw again whenever it is not null, and that is also what closes the file when
			// a loader throws midway.
			if(debug)
			{
				debugPrintln();
				debugPrintln();
				debugPrintln("/*......................... END ......................... */");
				debugPrintln();
				debugPrintln();
				pw.flush();
				pw.close();
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			if(this.getSqlLogger().isErrorEnabled()){
				this.getSqlLogger().error(ex);
			}
			
			throw new MXApplicationException("scheduler", "failedtoloadworkplandata");
		}
		finally
		{
			if(pw != null)
			{
				pw.flush();
				pw.close();
			}
		}

		return getInputFileName();
	}

	/**
	 * Reads the project row by its id and keeps the name and the alternateavail flag. With no
	 * matching row both fields keep their defaults, null and false, so the computed capacity
	 * branch is taken and name-bound lookups find nothing.
	 */
	private void setProjectData() throws Exception
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		MXLogger sqlLogger = this.getSqlLogger();
		
		try {
			String query="select name as ProjectName, usewith, startdateacm, alternateavail from skdproject where skdprojectid = ? ";
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);
			
			rs = stmt.executeQuery();
			
			if(sqlLogger.isInfoEnabled()){
				sqlLogger.info(query);
			
				String sqlData = "projectId= "+projectId;
				sqlLogger.info(sqlData);
			}
			
			if (rs.next()) 
			{
				projectName = rs.getString("ProjectName");
				// The JDBC getBoolean mapping is used, so a numeric 0 reads as false and any other
				// number as true; a SQL NULL also reads as false.
				this.alternateavail = rs.getBoolean("alternateavail");
			}
			
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex1) {
			}

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex1) {

			}
		}
	}
		
	/**
	 * Loads calendar breaks for the project's shifts into CALENDARBREAKDO, but only when the
	 * calendar-break parameter equals 1. Otherwise the debug section is printed empty, and the log
	 * calls report a count of 0, a time of 0 and an empty query string, because the builder was
	 * never filled. Breaks are tied to the project through its organisation and its configured
	 * shift list.
	 */
	private void loadCalendarBreak() throws Exception
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		MXLogger sqlLogger = this.getSqlLogger();
		int count = 0;

		try
		{
			StringBuilder queryBuilder = new StringBuilder();
			long timeTaken = 0;
			if(debug)
			{
				// Debug sections share one layout. The tuple type is declared inside a comment,
				// then the set is opened with "name = {", each row is printed as <...> followed by
				// a comma on its own line, and the set is closed with "};".
				debugPrintln("/*");
				debugPrintln("tuple TCalendarbreakdo {");
				debugPrintln("   string shiftname;");
				debugPrintln("   int patterndayseq;");
				debugPrintln("   string starttime;");
				debugPrintln("   int durationsec;");
				debugPrintln("};");
				debugPrintln("{TCalendarbreakdo} calendarbreakdo = ...;");
				debugPrintln("*/");
				debugPrintln("calendarbreakdo = {");
			}
			
			if(inputParamInfo.getCalendarBreak() == 1)
			{
				// workhours*60*60 turns hours into seconds inside SQL; for example, a 0.5-hour
				// break gives 1800. The distinct drops identical rows the joins repeat.
				queryBuilder.append("select distinct c.shiftnum as shiftName, c.patterndayseq  as patternDaySeq, ");
				queryBuilder.append(" c.starttime as startTime, c.workhours*60*60 as durationSec ");
				queryBuilder.append(" from  calendarbreak c, skdproject p ");
			    // Project shifts are found by matching skdprojectshifts to the project on name and
			    // organisation. A break qualifies when its shift number is one of them and its
			    // organisation is the project's.
			    queryBuilder.append(" inner join skdprojectshifts s on  p.name=s.name and p.orgid=s.orgid ");
			    queryBuilder.append(" where p.orgid=c.orgid and s.shiftnum = c.shiftnum and p.skdprojectid = ? ");
			    
				stmt = connection.prepareStatement(queryBuilder.toString());
				stmt.setLong(1, projectId);
	
				if(sqlLogger.isInfoEnabled()){
					sqlLogger.info(queryBuilder.toString());
				}
				
				startTimeSql = System.currentTimeMillis();
				rs = stmt.executeQuery();
				endTimeSql = System.currentTimeMillis();		
				timeTaken = (endTimeSql - startTimeSql);
				
				while (rs.next()) 
				{	
					String shiftName = rs.getString("shiftName");
					int patternDaySeq = 0;
					// A null or empty pattern day sequence becomes -1, and any other value is read
					// as an int. For example, a NULL column yields -1 while '3' yields 3.
					// loadWorkPeriod applies the same rule, so both tables use -1 for a missing
					// pattern day.
					if(rs.getString("patternDaySeq") == null || rs.getString("patternDaySeq").equalsIgnoreCase("")){
						patternDaySeq = -1; 
					}else{
						patternDaySeq = rs.getInt("patternDaySeq");
					}
					Date startTime = rs.getTimestamp("startTime");
					// The break start is converted with the requesting user's locale and time zone
					// before its time of day is formatted. Only the time part reaches STARTTIME,
					// through convertDateToTimeString with the JVM default locale.
					startTime = DateUtility.convertDateToUserTimezone(startTime, inputProcessParameters.getUserInfo().getLocale(), inputProcessParameters.getUserInfo().getTimeZone());
					int durationSec = rs.getInt("durationSec");
						
					if(!doCplexCloud)
					{
						// The table handle is looked up for every result row. Each makeNewRow and
						// addRow pair appends exactly one row, so duplicate query rows would
						// become duplicate table rows.
						IloTable calendarBreakDoTable = getScenarioRepositoryTable("app.CALENDARBREAKDO");
		
						IloRow row = calendarBreakDoTable.makeNewRow();
						row.setValue("SHIFTNAME", shiftName);
						row.setIntValue("PATTERNDAYSEQ", patternDaySeq);
						row.setValue("STARTTIME", MXODMModelDateConverter.convertDateToTimeString(startTime,Locale.getDefault()));
						row.setIntValue("DURATIONSEC", durationSec);
						
						calendarBreakDoTable.addRow(row);
					}
					
					if(debug)
					{
						debugPrint("<");
						debugPrint("\"" + shiftName + "\",");
						debugPrint("" + patternDaySeq + ",");
						debugPrint("\"" + MXODMModelDateConverter.convertDateToTimeString(startTime, Locale.getDefault()) + "\",");
						debugPrint("" + durationSec + "");
						debugPrint(">");
						debugPrint(",");
						debugPrintln();
					}
					
					//for logging
					count++;
				}
			}

			if(debug)
			{
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}
			
			// The record-count line is written only when info logging is on.
			// logDebugStatementForTime is called every time, with the project id, the elapsed
			// milliseconds and the query text.
			UserInfo userInfo = (UserInfo)MXServer.getMXServer().getSystemUserInfo();
			if(sqlLogger.isInfoEnabled()){
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "calendar break", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryBuilder.toString());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex1) {
			}

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex1) {

			}
		}
	}
	
	/**
	 * Collects asset maintenance windows from assetmntskd for every asset that a work order in the
	 * project points at, matched on asset number and site. Rows are written only when the AMS
	 * hard-constraint parameter is nonzero. When that parameter is zero the query is still run and
	 * logged, but no rows are produced and the count stays 0.
	 */
	private void loadAssetMaintenanceData() throws Exception
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		MXLogger sqlLogger = this.getSqlLogger();
		long startTimeSql = 0;
		long endTimeSql = 0;
		int count = 0;
		
		try
		{
			StringBuilder queryBuilder = new StringBuilder();
			// The distinct collapses a window that would otherwise repeat once for each activity
			// of the project using the same asset.
			queryBuilder.append("select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.assetnum as assetName ");
		    queryBuilder.append(" from skdactivity a, assetmntskd c, workorder w ");
		    queryBuilder.append(" where a.objectid=w.workorderid and w.assetnum=c.assetnum and w.siteid = c.siteid and a.skdprojectid = ? ");
		    
			stmt = connection.prepareStatement(queryBuilder.toString());
			stmt.setLong(1, projectId);
		
			rs = stmt.executeQuery();
			
			if(sqlLogger.isInfoEnabled()){
				sqlLogger.info(queryBuilder.toString());
			}
			
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);
			
			if(debug)
			{
				debugPrintln("/*");
				debugPrintln("tuple TAssetmaintenancedo {");
				debugPrintln("   string assetname;");
				debugPrintln("   string startdate;");
				debugPrintln("   string enddate;");
				debugPrintln("};");
				debugPrintln("{TAssetmaintenancedo} assetmaintenancedo = ...");
				debugPrintln("*/");
				debugPrintln("assetmaintenancedo = {");
			}
			
			boolean loadams = (inputParamInfo.getHardConstraintAMS() != 0 ) ? true : false ;
			// rs.next() is evaluated before loadams. When loadams is false, one row is fetched and
			// discarded and the loop ends at once.
			while(rs.next() && loadams) 
			{
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");
				String assetName = rs.getString("assetName");
				
				if(!this.doCplexCloud)
				{
					IloTable assetMaintenanceDOTable = getScenarioRepositoryTable("app.ASSETMAINTENANCEDO");
	
					IloRow row = assetMaintenanceDOTable.makeNewRow();
					row.setValue("ASSETNAME", assetName);
					// No time-zone conversion is applied to these windows: the database timestamps
					// go straight to convertDateToString with the JVM default locale, as full date
					// strings rather than times of day.
					row.setValue("STARTDATE",MXODMModelDateConverter.convertDateToString(startTime,Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endTime,Locale.getDefault()));
					
					assetMaintenanceDOTable.addRow(row);				
				}
				
				if(debug)
				{
					debugPrint("<");
					debugPrint("\"" + assetName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime,Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime,Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}
				
				count++;
			}
			if(debug)
			{
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}
			UserInfo userInfo = (UserInfo)MXServer.getMXServer().getSystemUserInfo();
			if(sqlLogger.isInfoEnabled()){
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "asset maintenance", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryBuilder.toString());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex1) {
			}

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex1) {

			}
		}
	}
	
	/**
	 * Same shape as the maintenance loader, but it reads assetopskd, is gated by the AOS
	 * hard-constraint parameter, and fills ASSETOPERATIONALDO.
	 */
	private void loadAssetOperationalData() throws Exception
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		
		long startTimeSql = 0;
		long endTimeSql = 0;
		MXLogger sqlLogger = this.getSqlLogger();
		int count = 0;
		
		try
		{
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.assetnum as assetName ");
		    queryBuilder.append(" from skdactivity a, assetopskd c, workorder w ");
		    // The join path is skdactivity.objectid to workorder.workorderid, then to assetopskd
		    // by asset number and site. An asset used by several activities yields each of its
		    // windows once, thanks to the distinct.
		    queryBuilder.append(" where a.objectid = w.workorderid and w.assetnum = c.assetnum and w.siteid = c.siteid and a.skdprojectid = ? ");
			stmt = connection.prepareStatement(queryBuilder.toString());
			stmt.setLong(1, projectId);
	
			if(sqlLogger.isInfoEnabled()){
				sqlLogger.info(queryBuilder.toString());
			}
			
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);
			
			if(debug)
			{
				debugPrintln("/*");
				debugPrintln("tuple TAssetoperationaldo {");
				debugPrintln("   string assetname;");
				debugPrintln("   string startdate;");
				debugPrintln("   string enddate;");
				debugPrintln("};");
				debugPrintln("{TAssetoperationaldo} assetoperationaldo = ...");
				debugPrintln("*/");
				debugPrintln("assetoperationaldo = {");
			}
			
			// The AOS flag is read once, before the loop. The same getter feeds F_FORCEAOS in
			// loadParams, so a zero there pairs with an empty operational-window table.
			boolean loadaos = (inputParamInfo.getHardConstraintAOS() != 0 ) ? true : false ;
			while (rs.next() && loadaos) 
			{
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");
				String assetName = rs.getString("assetName");
				
				if(!this.doCplexCloud)
				{
					IloTable assetOperationalDOTable = getScenarioRepositoryTable("app.ASSETOPERATIONALDO");
	
					IloRow row = assetOperationalDOTable.makeNewRow();
					row.setValue("ASSETNAME", assetName);
					row.setValue("STARTDATE",MXODMModelDateConverter.convertDateToString(startTime,Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endTime,Locale.getDefault()));
					
					assetOperationalDOTable.addRow(row);
				}
				
				if(debug)
				{
					debugPrint("<");
					debugPrint("\"" + assetName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime,Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime,Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}
				
				count++;
			}
			if(debug)
			{
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}
			
			UserInfo userInfo = (UserInfo)MXServer.getMXServer().getSystemUserInfo();
			if(sqlLogger.isInfoEnabled()){
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "asset operational", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryBuilder.toString());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex1) {
			}

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex1) {

			}
		}
	}
	
	/**
	 * Loads maintenance windows for the work orders' locations from locationmntskd, matched on
	 * location and site. Rows go to LOCATIONMAINTENANCEDO only when the LMS hard-constraint
	 * parameter is nonzero.
	 */
	private void loadLocationMaintenanceData() throws Exception
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		int count = 0;
		MXLogger sqlLogger = this.getSqlLogger();
		
		try
		{
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.location as locationName ");
		    queryBuilder.append(" from skdactivity a, locationmntskd c, workorder w ");
		    queryBuilder.append(" where a.objectid=w.workorderid and w.location=c.location and w.siteid = c.siteid and a.skdprojectid = ? ");
		    
			stmt = connection.prepareStatement(queryBuilder.toString());
			stmt.setLong(1, projectId);
			if(sqlLogger.isInfoEnabled()){
				sqlLogger.info(queryBuilder.toString());
			}
		    
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);
			
			if(debug)
			{
				debugPrintln("/*");
				debugPrintln("tuple TLocationmaintenancedo {");
				debugPrintln("   string locationname;");
				debugPrintln("   string startdate;");
				debugPrintln("   string enddate;");
				debugPrintln("};");
				debugPrintln("{TLocationmaintenancedo} locationmaintenancedo = ...");
				debugPrintln("*/");
				debugPrintln("locationmaintenancedo = {");
			}
			
			// The query is run and timed even when the LMS flag is 0, so the log still records its
			// cost, with a count of 0.
			boolean loadlms = (inputParamInfo.getHardConstraintLMS() != 0 ) ? true : false ;
			while (rs.next() && loadlms) 
			{
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");
				String locationName = rs.getString("locationName");

				if(!this.doCplexCloud)
				{
					IloTable locationMaintenanceDoTable = getScenarioRepositoryTable("app.LOCATIONMAINTENANCEDO");
	
					IloRow row = locationMaintenanceDoTable.makeNewRow();
					row.setValue("LOCATIONNAME", locationName);
					row.setValue("STARTDATE",MXODMModelDateConverter.convertDateToString(startTime,Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endTime,Locale.getDefault()));
					
					locationMaintenanceDoTable.addRow(row);
				}
				
				if(debug)
				{
					debugPrint("<");
					debugPrint("\"" + locationName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime,Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime,Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}
				
				count++;
			}
			if(debug)
			{
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}
			
			UserInfo userInfo = (UserInfo)MXServer.getMXServer().getSystemUserInfo();
			if(sqlLogger.isInfoEnabled()){
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "location maintenance", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryBuilder.toString());
			
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex1) {
			}

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex1) {

			}
		}
	}


	// Prepares work plan input data for the optimization model: location operational data,
	// model parameters, task dependencies and requirements are written to the model tables
	// and, when debugging, to the debug output.


	private void loadLocationOperationalData() throws Exception
    {
        // Last of the four window loaders: locationopskd rows for the project's work-order
        // locations go to LOCATIONOPERATIONALDO when the LOS hard-constraint parameter is nonzero.
        // It is the final call in load(), so its closing brace is the last data written before the
        // END banner.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long startTimeSql = 0, endTimeSql = 0;
        MXLogger sqlLogger = this.getSqlLogger();

		int count = 0;
		try {
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.location as locationName ");
			queryBuilder.append(" from skdactivity a, locationopskd c, workorder w ");
			queryBuilder.append(" where a.objectid=w.workorderid and w.location=c.location and w.siteid=c.siteid  and a.skdprojectid = ? ");

			stmt = this.connection.prepareStatement(queryBuilder.toString());

			stmt.setLong(1, this.projectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuilder.toString());
			}

			// Querying for Location OperationalDO records
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();

			long timeTaken = endTimeSql - startTimeSql; // in milliseconds

            if (this.debug)
            {
                debugPrintln("/*");
                debugPrintln("tuple TLocationoperationaldo {");
                debugPrintln("   string locationname;");
                debugPrintln("   string startdate;");
                debugPrintln("   string enddate;");
                debugPrintln("};");
                debugPrintln("{TLocationoperationaldo} locationoperationaldo = ...;");
                debugPrintln("*/");
                debugPrintln("locationoperationaldo = {");
            }

			// Any nonzero LOS value enables loading. This is the same getter that loadParams
			// writes as F_FORCELOS, so the table and the flag stay consistent.
			boolean loadlos = (this.inputParamInfo.getHardConstraintLOS() != 0);

			while (rs.next() && loadlos) {
				// get the Location Operational record values from the query
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");
				String locationName = rs.getString("locationName");

                if (doCplexCloud == false) {
                    IloTable locationOperationalDOTable = this.getScenarioRepositoryTable("app.LOCATIONOPERATIONALDO");
                    IloRow row = locationOperationalDOTable.makeNewRow();
                    row.setValue("LOCATIONNAME", locationName);
                    row.setValue("STARTDATE",
                            MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
                    row.setValue("ENDDATE",
                            MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()));
                    locationOperationalDOTable.addRow(row);
                }

                if (this.debug) {
                    debugPrint("<");
                    debugPrint("\"" + locationName + "\",");
                    debugPrint("\"" +
                            MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
                    debugPrint("\"" +
                            MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()) + "\"");
                    debugPrint(">");
                    debugPrint(","); // separator
                    debugPrintln();
                }

                count++;
            }

            if (this.debug)
            {
                debugPrintln("};");
                debugPrintln();
                debugPrintln();
            }

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), "Work Plan", "location operational",
						this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection, String.valueOf(this.projectId), timeTaken, queryBuilder.toString());
		} finally {
            try {
                if ((rs != null)) {
                    rs.close();
                }
            } catch (Exception ex) { }
            try {
                if ((stmt != null)) {
                    stmt.close();
                }
            } catch (Exception ex) { }
        }
    }

    /**
     * Builds the single PARAMDO row from inputParamInfo, with no database access. When
     * inputParamInfo is null, the defaults declared here are used: priorities enabled, all four
     * hard constraints forced, priority direction 1, 100 percent availability, no capacity plan
     * and no repair window. capnumsolution is the value load() read at the start.
     */
    private void loadParams () throws Exception
    {
        int supportSkillLvls = 0;
        int enablePriorities = 1;
        int constrainPriorities = 0;
        int forceScheduledWindow = 0;
        int forceAMS = 1;
        int forceAOS = 1;
        int forceLMS = 1;
        int forceLOS = 1;
        int priorityDirection = 1;
        int percentAvail = 100;
        int capacityPlan = 0;
        int repairWindow = 0;

        if (inputParamInfo != null) {
            supportSkillLvls = inputParamInfo.getSupportSkillLvls();

            // The priority mode is split into two flags. 0 gives enable=0 and constrain=0; 1 gives
            // enable=1 and constrain=0; any other value, for example 2, gives enable=0 and
            // constrain=1. The two flags are never both 1.
            if (inputParamInfo.getEnablePriorities() == 0) {
                enablePriorities = 0;
                constrainPriorities = 0;
            }
            else if (inputParamInfo.getEnablePriorities() == 1) {
                enablePriorities = 1;
                constrainPriorities = 0;
            }
            else {
                enablePriorities = 0;
                constrainPriorities = 1;
            }

            // These values pass through unchanged. The four hard-constraint getters also decide,
            // in the window loaders, whether any window rows are loaded at all. The
            // schedule-window getter decides in loadTask whether tasks carry earliest and latest
            // dates.
            forceScheduledWindow = inputParamInfo.getCSkdWindow();
            forceAMS = inputParamInfo.getHardConstraintAMS();
            forceAOS = inputParamInfo.getHardConstraintAOS();
            forceLMS = inputParamInfo.getHardConstraintLMS();
            forceLOS = inputParamInfo.getHardConstraintLOS();
            priorityDirection = inputParamInfo.getPriorityDirection();
            percentAvail = inputParamInfo.getVperctavail();
            capacityPlan = inputParamInfo.getCapacityPlan();
            repairWindow = inputParamInfo.getRepairWindow();
        }

        if (doCplexCloud == false) {
            IloTable paramDOTable = this.getScenarioRepositoryTable("app.PARAMDO");
            IloRow row = paramDOTable.makeNewRow();
            row.setValue("F_SUPPORTSKILLLVLS", supportSkillLvls);
            row.setValue("F_ENABLEPRIORITIES", enablePriorities);
            row.setValue("F_CONSTRAINPRIORITIES", constrainPriorities);
            row.setValue("F_FORCESCHEDULEDWINDOW", forceScheduledWindow);
            row.setValue("F_FORCEAMS", forceAMS);
            row.setValue("F_FORCEAOS", forceAOS);
            row.setValue("F_FORCELMS", forceLMS);
            row.setValue("F_FORCELOS", forceLOS);
            row.setValue("F_PRIORITYDIRECTION", priorityDirection);
            row.setValue("F_PERCENTAVAIL", percentAvail);
            row.setValue("F_CAPACITYPLAN", capacityPlan);
            // The repair-window parameter is stored under F_LOCATIONWINDOW. loadTask uses the same
            // parameter, when it equals 1, to decide whether tasks carry LOCATIONSTART and
            // LOCATIONEND.
            row.setValue("F_LOCATIONWINDOW", repairWindow);

            row.setValue("CAPNUMSOLUTION", this.capnumsolution);
            paramDOTable.addRow(row);
        }

        // Log all parameter values in a single statement
        StringBuilder inputParams = new StringBuilder();
        inputParams.append("fSupportskilllvls: ").append(supportSkillLvls);
        inputParams.append(", ");

        inputParams.append("fEnablepriorities: ").append(enablePriorities);
        inputParams.append(", ");

        inputParams.append("fConstrainPriorities: ").append(constrainPriorities);
        inputParams.append(", ");

        inputParams.append("fForcescheduledwindow: ").append(forceScheduledWindow);
        inputParams.append(", ");

        inputParams.append("fForceams: ").append(forceAMS);
        inputParams.append(", ");

        inputParams.append("fForceaos: ").append(forceAOS);
        inputParams.append(", ");

        inputParams.append("fForcelms: ").append(forceLMS);
        inputParams.append(", ");

        inputParams.append("fForcelos: ").append(forceLOS);
        inputParams.append(", ");

        inputParams.append("fPrioritydirection: ").append(priorityDirection);
        inputParams.append(", ");

        inputParams.append("fPercentavail: ").append(percentAvail);
        inputParams.append(", ");

        inputParams.append("fCapacityplan: ").append(capacityPlan);
        inputParams.append(", ");

        inputParams.append("fLocationwindow: ").append(repairWindow);
        inputParams.append(", ");

        // The last entry has no trailing separator. The text therefore reads like
        // "fSupportskilllvls: 0, fEnablepriorities: 1, ... , capnumsolution: 5" and is logged
        // under the inputparam key rather than the record-count key.
        inputParams.append("capnumsolution: ").append(capnumsolution);
        UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
        MXLogger sqlLogger = getSqlLogger();
        if (sqlLogger.isInfoEnabled()) {
            Object[] o = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", projectId, inputParams.toString() };
            com.ibm.tivoli.maximo.skd.service.SKDAppService.logDebugStatementForInfo(sqlLogger,
                "inputparam", o);
        }

        if (this.debug) {
            debugPrintln("/*");
            debugPrintln("tuple TParamdo {");
            debugPrintln("   int fSupportskilllvls;");
            debugPrintln("   int fEnablepriorities;");
            debugPrintln("   int fConstrainpriorities;");
            debugPrintln("   int fForcescheduledwindow;");
            debugPrintln("   int fForceams;");
            debugPrintln("   int fForceaos;");
            debugPrintln("   int fForcelms;");
            debugPrintln("   int fForcelos;");
            debugPrintln("   int fPrioritydirection;");
            debugPrintln("   int fPercentavail;");
            debugPrintln("   int fCapacityplan;");
            debugPrintln("   int fLocationwindow;");
            debugPrintln("   int capnumsolution;");
            debugPrintln("};");
            debugPrintln("TParamdo paramdo = ...;");
            debugPrintln("*/");
            debugPrintln("");
            // The debug tuple prints the thirteen values in the same order as the commented
            // header. It ends with ">;" instead of "};" because paramdo is declared as a single
            // tuple, not a set.
            debugPrint("paramdo = ");

            debugPrint("<");
            debugPrint(supportSkillLvls);
            debugPrint(","); // separator
            debugPrint(enablePriorities);
            debugPrint(","); // separator
            debugPrint(constrainPriorities);
            debugPrint(","); // separator
            debugPrint(forceScheduledWindow);
            debugPrint(","); // separator
            debugPrint(forceAMS);
            debugPrint(","); // separator
            debugPrint(forceAOS);
            debugPrint(","); // separator
            debugPrint(forceLMS);
            debugPrint(","); // separator
            debugPrint(forceLOS);
            debugPrint(","); // separator
            debugPrint(priorityDirection);
            debugPrint(","); // separator
            debugPrint(percentAvail);
            debugPrint(","); // separator
            debugPrint(capacityPlan);
            debugPrint(","); // separator
            debugPrint(repairWindow);
            debugPrint(","); // separator
            debugPrint(capnumsolution);
            debugPrintln(">;");

            debugPrintln("");
        }
    }

    /**
     * Copies every skdconstraint row of the project into DEPENDENCYDO as a type, a lag in seconds
     * and the from and to activity ids. There are no filters besides the project id and no
     * platform-specific SQL, so every constraint row is written once.
     */
    private void loadDependency() throws Exception
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long startTimeSql = 0, endTimeSql = 0;
        MXLogger sqlLogger = this.getSqlLogger();

        int count = 0;
        try {
            StringBuilder query = new StringBuilder();
            // leadlaghours*60*60 converts hours to seconds in SQL; for example, 1.5 hours gives
            // 5400, and a negative lead keeps its sign.
            query.append("select c.type as Type, c.leadlaghours*60*60 as LagSec, ");
            query.append("c.fromactivityid as Task1Name, c.toactivityid as Task2Name ");
            query.append("from skdconstraint c ");
            query.append("where c.skdprojectid = ?");

            stmt = this.connection.prepareStatement(query.toString());
            stmt.setLong(1, this.projectId);
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(query);
            }

            // Querying for Dependency records
            startTimeSql = System.currentTimeMillis();
            rs = stmt.executeQuery();
            endTimeSql = System.currentTimeMillis();

            long timeTaken = endTimeSql - startTimeSql; // in milliseconds

            if (this.debug) {
                debugPrintln("/*");
                debugPrintln("tuple TDependencydo {");
                debugPrintln("     string type;");
                debugPrintln("     int lagsec;");
                debugPrintln("     string task1Name;");
                debugPrintln("     string task2Name;");
                debugPrintln("};");
                debugPrintln("{TDependencydo} dependencydo = ...;");
                debugPrintln("*/");

                debugPrintln("dependencydo = {");
            }

            // looping over the result set records
            while (rs.next()) {
                // get the Dependency record values from the query
                String type = rs.getString("Type");
                int lagSeconds = rs.getInt("LagSec");
                String fromTaskName = rs.getString("Task1Name");
                String toTaskName = rs.getString("Task2Name");

                if (doCplexCloud == false) {
                    IloTable dependencyDOTable = this.getScenarioRepositoryTable("app.DEPENDENCYDO");
                    IloRow row = dependencyDOTable.makeNewRow();
                    row.setValue("TYPE", type);
                    row.setIntValue("LAGSEC", lagSeconds);
                    row.setValue("TASK1NAME", fromTaskName);
                    row.setValue("TASK2NAME", toTaskName);
                    dependencyDOTable.addRow(row);
                }

                if (this.debug) {
                    debugPrint("<");
                    debugPrint("\"" + type + "\",");
                    debugPrint("" + lagSeconds + ",");
                    debugPrint("\"" + fromTaskName + "\",");
                    debugPrint("\"" + toTaskName + "\"");
                    debugPrint(">");
                    debugPrint(","); // separator
                    debugPrintln();
                }

                count++;
            }

            if (this.debug) {
                debugPrintln("};");
                debugPrintln();
                debugPrintln();
            }

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), "Work Plan", "dependency",
                        this.projectId, count, timeTaken };

                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection, String.valueOf(this.projectId), timeTaken, query.toString());
        } finally {
            // close the database objects in finally block to cleanup resources even if an exception happens
            try {
                if ((rs != null)) {
                    rs.close();
                }
            } catch (Exception ex) { }
            try {
                if ((stmt != null)) {
                    stmt.close();
                }
            } catch (Exception ex) { }
        }
    }

    /**
     * Wraps the craft, crew and tool requirement loaders in one debug section, so all three append
     * tuples to a single requirementdo set. They also share the REQUIREMENTDO table, where rows
     * are told apart only by the CF_, CR_ or TL_ prefix in SKILLNAME.
     */
    private void loadRequirement() throws Exception
    {
        if (this.debug) {
            debugPrintln("/*");
            debugPrintln("tuple TRequirementdo {");
            debugPrintln("     string taskname;");
            debugPrintln("     int num;");
            debugPrintln("     int lvl;");
            debugPrintln("     string skillname;");
            debugPrintln("     int requirementdurationsec;");
            debugPrintln("};");
            debugPrintln("{TRequirementdo} requirementdo = ...;");
            debugPrintln("*/");
            debugPrintln("requirementdo = {");
        }

        // The order of the three calls only changes the order of rows in the table and in the
        // debug set. Each loader runs and closes its own query.
        loadRequirementforCraft();
        loadRequirementforCrew();
        loadRequirementforTool();

        if (this.debug) {
            debugPrintln("};");
            debugPrintln();
            debugPrintln();
        }
    }

    /**
     * Sums labor quantities per task, craft, skill rank, organisation and labor hours, taken from
     * work plan labor lines reserved for the project, and writes one requirement per group with
     * the rank as LVL. Reservation and resource ids are tied to the craft by a CRAFT_ prefix test.
     * That test uses locate_in_string on platform 3 and LIKE elsewhere.
     */
    private void loadRequirementforCraft() throws Exception
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long startTimeSql = 0, endTimeSql = 0;
        MXLogger sqlLogger = this.getSqlLogger();

        int count = 0;
        try {
            MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            // Platform 2 joins strings with "+" in SQL, and the others use "||". The operator is
            // spliced into the SQL text between the literal prefix and the craft column.
            String STRING_CONCATENATION_CHAR = "||";
            if(dbType == 2) {
                STRING_CONCATENATION_CHAR = "+";
            }

            StringBuilder queryBuffer = new StringBuilder();
            // SUM(wp.quantity) adds the quantities of all labor lines that fall into the same
            // group. The crew loader follows the same pattern, while the tool loader sums itemqty.
            queryBuffer.append(" select SUM(wp.quantity)  as Num,  c.craft as Craft, ");
            queryBuffer.append(" a.id as TaskName, cs.rank as Lvl, p.orgid as OrgId, ");
            queryBuffer.append(" (wp.laborhrs*60*60) as durationSec ");
            queryBuffer.append(" from wplabor wp, skdactivity a, craft c, skdproject p, skdreservation r, skdresource rs, craftskill cs ");
            queryBuffer.append(" where ");
            queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.craftid and a.id=r.skdactivityid ");
            queryBuffer.append(" and r.skdprojectid = p.skdprojectid ");
            if (dbType == 3) {
                // On platform 3 the test reads locate_in_string(r.skdresourceid,
                // 'CRAFT_'||c.craft||'_', 1)>0. For craft ELEC it is true when 'CRAFT_ELEC_'
                // occurs anywhere in the id. Other platforms use LIKE 'CRAFT_'||c.craft||'%', a
                // pattern anchored at the start of the id.
                queryBuffer.append(" and  locate_in_string(r.skdresourceid,  'CRAFT_' ");
                queryBuffer.append(STRING_CONCATENATION_CHAR).append("c.craft").append(STRING_CONCATENATION_CHAR);
                queryBuffer.append("'_', 1)>0 ");
            } else {
                queryBuffer.append(" and r.skdresourceid like 'CRAFT_' ");
                queryBuffer.append(STRING_CONCATENATION_CHAR).append("c.craft").append(STRING_CONCATENATION_CHAR);
                queryBuffer.append("'").append("%").append("' ");
            }

            queryBuffer.append(" and wp.wplaboruid=r.objectid ");
            queryBuffer.append(" and wp.craft = cs.craft ");
            // The null-safe comparison lets a labor line with no skill level match a craftskill
            // row that also has none. A plain equality would drop such pairs, because NULL never
            // equals NULL in SQL.
            queryBuffer.append(" and ( wp.skilllevel = cs.skilllevel or  ( wp.skilllevel is null and cs.skilllevel is null)) ");
            queryBuffer.append(" and wp.orgid = cs.orgid ");
            if (dbType == 3) {
                queryBuffer.append(" and locate_in_string(rs.id, 'CRAFT_' ");
                queryBuffer.append(STRING_CONCATENATION_CHAR).append("c.craft").append(STRING_CONCATENATION_CHAR);
                queryBuffer.append("'_', 1)>0 ");
            } else {
                queryBuffer.append(" and rs.id like 'CRAFT_' ");
                queryBuffer.append(STRING_CONCATENATION_CHAR).append("c.craft").append(STRING_CONCATENATION_CHAR);
                queryBuffer.append("'%'");
            }

            queryBuffer.append("and p.skdprojectid = ? ");
            // Grouping by wp.laborhrs keeps lines with different hours apart. Two ELEC lines of 4
            // hours, with quantities 1 and 2 on one task, become one row with Num 3 and 14400
            // seconds. A third ELEC line of 2 hours on that task becomes its own row.
            queryBuffer.append(" group by c.craft, a.id, p.name, cs.rank, p.orgid, wp.laborhrs ");
            queryBuffer.append(" order by a.id, c.craft");

            stmt = this.connection.prepareStatement(queryBuffer.toString());
            stmt.setLong(1, this.projectId);
            if (sqlLogger.isInfoEnabled()) {
                sqlLogger.info(queryBuffer);
            }

            startTimeSql = System.currentTimeMillis();
            rs = stmt.executeQuery();
            endTimeSql = System.currentTimeMillis();

            long timeTaken = endTimeSql - startTimeSql; // in milliseconds

            while (rs.next()) {
                int num = rs.getInt("Num");
                // The skill name takes the form CF_<craft>_<orgid>, for example CF_ELEC_ORG1. The
                // craft shift capacity, modified availability and existing schedule loaders build
                // craft names the same way.
                String craft = "CF_" + rs.getString("Craft") + "_" + rs.getString("OrgId");
                String taskName = rs.getString("TaskName");
                int level = rs.getInt("Lvl");
                int durationSec = rs.getInt("durationSec");

                if (doCplexCloud == false) {
                    IloTable requirementDOTable = this.getScenarioRepositoryTable("app.REQUIREMENTDO");
                    IloRow row = requirementDOTable.makeNewRow();
                    row.setValue("NUM", num);
                    row.setIntValue("LVL", level);
                    row.setValue("SKILLNAME", craft);
                    row.setValue("TASKNAME", taskName);
                    row.setValue("REQUIREMENTDURATIONSEC", durationSec);
                    requirementDOTable.addRow(row);
                }

                if (this.debug) {
                    debugPrint("<");
                    debugPrint("\"" + taskName + "\",");
                    debugPrint("" + num + ",");
                    debugPrint("" + level + ",");
                    debugPrint("\"" + craft + "\",");
                    debugPrint("" + durationSec);
                    debugPrint(">");
                    debugPrint(","); // separator
                    debugPrintln();
                }

                count++;
            }

            // The cursor and statement are closed here and set to null, so the finally block skips
            // them. The finally block still closes them on the path where an exception leaves them
            // open.
            rs.close();
            stmt.close();
            rs = null;
            stmt = null;

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
            if (sqlLogger.isInfoEnabled()) {
                Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), "Work Plan", "craft requirement", this.projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
            }

            SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection, String.valueOf(this.projectId), timeTaken, queryBuffer.toString());
        } finally {
            try {
                if ((rs != null)) {
                    rs.close();
                }
            } catch (Exception ex) { }
            try {
                if ((stmt != null)) {
                    stmt.close();
                }
            } catch (Exception ex) { }
        }
    }



	/**
	 * Same aggregation for crew types: labor lines carrying a crew type, reserved against AMCREWT_
	 * resources of the project, summed by task, crew type, organisation and hours. Crews have no
	 * skill rank, so there is no craftskill join, and the line's organisation is matched against
	 * the project's.
	 */
	private void loadRequirementforCrew() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
	    long startTimeSql = 0;
		long endTimeSql = 0;
		int count = 0;
		MXLogger sqlLogger = getSqlLogger();
		try {
			StringBuilder queryBuffer = new StringBuilder();
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			String STRING_CONCATENATION_CHAR = "||";
			// platform 2 concatenates strings with '+'
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}
			queryBuffer.append(" select SUM(wp.quantity)  as Num,  c.amcrewtype as CrewType, ");
			queryBuffer.append(" a.id as TaskName, p.orgid as OrgId, ");
			queryBuffer.append(" (wp.laborhrs*60*60) as durationSec ");
			queryBuffer.append(" from wplabor wp, skdactivity a, amcrewt c, skdproject p, skdreservation r, skdresource rs ");
			queryBuffer.append(" where ");
			queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.amcrewtid and a.id=r.skdactivityid ");
			queryBuffer.append(" and r.skdprojectid=p.skdprojectid ");
			// platform 3 matches with locate_in_string instead of like
			if (dbType == 3) {
				queryBuffer.append(" and  locate_in_string(r.skdresourceid,  'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("c.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");
			}
			else {
				queryBuffer.append(" and r.skdresourceid like 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("c.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'" );
				queryBuffer.append("%"); 
				queryBuffer.append("' ");
			}
			queryBuffer.append(" and wp.wplaboruid=r.objectid ");
			queryBuffer.append(" and wp.amcrewtype = c.amcrewtype ");
			queryBuffer.append(" and wp.orgid = p.orgid ");
			if (dbType == 3) {
				queryBuffer.append(" and locate_in_string(rs.id, 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("c.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");
			}
			else {
				queryBuffer.append(" and rs.id like 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("c.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}
			queryBuffer.append("and p.skdprojectid = ? ");
			queryBuffer.append(" group by c.amcrewtype, a.id, p.orgid, wp.laborhrs ");
			queryBuffer.append(" order by a.id, c.amcrewtype");
			
			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);
			
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = endTimeSql - startTimeSql;
			
			while (rs.next()) {
				int num = rs.getInt("Num");
				//need to differentiate orgid
				String crewType = "CR_"+rs.getString("CrewType")+"_"+rs.getString("OrgId");
				String taskName = rs.getString("TaskName");
				// Crew levels are fixed at 1. The crew shift capacity, modified availability and
				// existing schedule loaders also use 1 for crews.
				int level = 1;
				int durationSec = rs.getInt("durationSec");
				
				if (!doCplexCloud) {
					IloTable requirementDOTable = getScenarioRepositoryTable(
							"app.REQUIREMENTDO");
					IloRow row = requirementDOTable.makeNewRow();
					row.setValue("NUM", num);
					row.setIntValue("LVL", level);
					row.setValue("SKILLNAME", crewType);
					row.setValue("TASKNAME", taskName); 
					row.setValue("REQUIREMENTDURATIONSEC", durationSec); 
					requirementDOTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + taskName + "\",");
					debugPrint("" + num + ",");
					debugPrint("" + level + ",");
					debugPrint("\"" + crewType + "\",");	
					debugPrint("" + durationSec	);
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}
				count++;
			}
			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
						"Work Plan", "crew requirement", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime( sqlLogger,  userInfo,  connection, String.valueOf(projectId),  timeTaken, queryBuffer.toString());
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch (Exception e) {
				// ignore
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				// ignore
			}
		}
	}
	
	/**
	 * Tool requirements come from work plan tool lines (wptool) joined through reservations to
	 * TOOLITEM_ resources of the project. itemqty is summed per task, tool item, organisation and
	 * hours, and LVL is fixed at 1.
	 */
	private void loadRequirementforTool() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count =0;
		try {
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			String STRING_CONCATENATION_CHAR = "||";
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}
			StringBuilder queryBuffer = new StringBuilder();
			queryBuffer.append(" select SUM(wp.itemqty)  as Num,  c.itemnum as ToolItem, ");
			queryBuffer.append(" a.id as TaskName,  p.orgid as OrgId, ");
			// Tool duration comes from wp.hours converted to seconds; for example, 0.25 hours
			// gives 900.
			queryBuffer.append(" (wp.hours*60*60) as durationSec ");
			queryBuffer.append(" from wptool wp, skdactivity a, toolitem c, skdproject p, skdreservation r, skdresource rs ");
			queryBuffer.append(" where ");
			queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.itemid and a.id=r.skdactivityid ");
			queryBuffer.append(" and r.skdprojectid=p.skdprojectid ");
			if (dbType == 3) {
				queryBuffer.append(" and  locate_in_string(r.skdresourceid, 'TOOLITEM_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("c.itemnum");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");
			}
			else {
				queryBuffer.append(" and r.skdresourceid like 'TOOLITEM_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("c.itemnum");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'" );
				queryBuffer.append("%"); 
				queryBuffer.append("' ");
			}
			// Tool reservations link through wp.wpitemid rather than a labor uid. No craft, crew
			// or organisation test is applied to the tool line itself; the organisation comes from
			// the project.
			queryBuffer.append(" and wp.wpitemid=r.objectid ");
			if (dbType == 3) {
				queryBuffer.append(" and locate_in_string(rs.id, 'TOOLITEM_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("c.itemnum");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");
			}
			else {
				queryBuffer.append(" and rs.id like 'TOOLITEM_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("c.itemnum");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}
			queryBuffer.append("and p.skdprojectid = ? ");
			queryBuffer.append(" group by c.itemnum, a.id, p.name,  p.orgid, wp.hours ");
			queryBuffer.append(" order by a.id, c.itemnum");
			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = endTimeSql - startTimeSql;
			
			while (rs.next()) {
				int num = rs.getInt("Num");
				// The skill name takes the form TL_<itemnum>_<orgid>, matching the names the tool
				// capacity and tool existing schedule loaders build.
				String toolType = "TL_"+rs.getString("ToolItem")+"_"+rs.getString("OrgId");
				String taskName = rs.getString("TaskName");
				int level = 1;
				int durationSec = rs.getInt("durationSec");
				
				if (!doCplexCloud) {
					IloTable requirementDOTable = getScenarioRepositoryTable(
							"app.REQUIREMENTDO");
					IloRow row = requirementDOTable.makeNewRow();
					row.setValue("NUM", num);
					row.setIntValue("LVL", level);
					row.setValue("SKILLNAME", toolType);
					row.setValue("TASKNAME", taskName); 
					row.setValue("REQUIREMENTDURATIONSEC",durationSec);
					requirementDOTable.addRow(row);
				}
				
				if (debug) {
					debugPrint("<");
					debugPrint("\"" + taskName + "\",");
					debugPrint("" + num + ",");
					debugPrint("" + level + ",");
					debugPrint("\"" + toolType + "\",");	
					debugPrint("" + durationSec	);
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}
				count++;
			}
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
						"Work Plan", "tool requirement", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime( sqlLogger,  userInfo,  connection, String.valueOf(projectId),  timeTaken, queryBuffer.toString());
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch (Exception e) {
				// ignore
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				// ignore
			}
		}
	}	
	

	/**
	 * Opens the shiftcapdo debug section and fills SHIFTCAPDO from one of two sources, chosen by
	 * the project's alternateavail flag. When the flag is true, quantities come from the override
	 * table; when it is false, they are computed as headcounts per shift. Both branches print the
	 * same six-field tuple, so the one header fits either branch.
	 */
	private void loadShiftCapacity() throws Exception {
		if (debug) {
			debugPrintln("/*");
			debugPrintln("tuple TShiftcapdo {");
			debugPrintln("    float num;");
			debugPrintln("    key int lvl;");
			debugPrintln("    key string skillname;");
			debugPrintln("    key string shiftname;");
			debugPrintln("    key string startdate;");
			debugPrintln("    key string enddate;");
			debugPrintln("};");
			debugPrintln("{TShiftcapdo} shiftcapdo = ...;");
			debugPrintln("*/");
			debugPrintln("shiftcapdo = {");
		}
		if (alternateavail) {
			loadAlternateAvailforCraft();
			loadAlternateAvailforCrew();
			loadAlternateAvailforTool();
		}
		else {
			loadShiftCapacityforCraft();
			loadShiftCapacityforCrew();
			loadShiftCapacityforTool();
		}
		if (debug) {
			debugPrintln("};");	
			debugPrintln();
			debugPrintln();
		}
	}
	
	/**
	 * Counts the active labor per project shift, craft, skill rank and organisation, and the count
	 * becomes NUM. A labor qualifies when its default craft has a matching craftskill row and its
	 * personcal entry uses the project's calendar and one of its shifts. External labor is
	 * excluded unless the include-external parameter is set, and saved labor filters, when any
	 * exist, narrow the labor codes further.
	 */
	private void loadShiftCapacityforCraft() throws Exception {		
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		long startTimeSql = 0;
		long endTimeSql = 0;
		int count = 0;
		MXLogger sqlLogger = getSqlLogger();

		try {
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			String STRING_CONCATENATION_CHAR = "||";
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}
			StringBuffer queryBuffer = new StringBuffer();
			// An empty string from getLabQuery means no saved filter, so the IN clause below is
			// skipped. Otherwise the OR-combined where clauses are inserted as text into the SQL,
			// not bound as parameters.
			String skdLabQuery = getLabQuery();
			boolean cIncludeExtLabor = inputParamInfo.getCIncludeExtLabor();
			String includeExtLaborStr = "";
			// The vendor test is appended right after the craft-rate conditions. When external
			// labor is allowed, the string stays empty and no vendor condition is added.
			if (!cIncludeExtLabor) {
				includeExtLaborStr = " and lc.vendor is null ";
			}
			queryBuffer.append("select distinct pc.shiftnum as shiftnum, ");
			queryBuffer.append("lc.craft as craft, s.rank as rank, p.orgid as OrgId, ");
			queryBuffer.append("p.name as projectname, count(*) as num ");
			queryBuffer.append("from personcal pc, skdprojectshifts ps, labor l, laborcraftrate lc, ");
			queryBuffer.append(" skdproject p, craftskill s, skdresource sr  ");
			queryBuffer.append(" where ");
			queryBuffer.append(" p.name = ps.name and ps.shiftnum = pc.shiftnum ");
			queryBuffer.append(" and l.laborcode = lc.laborcode and lc.defaultcraft = 1 ");
			queryBuffer.append(includeExtLaborStr);
			queryBuffer.append(" and l.personid = pc.personid ");
			// Status is compared through synonymdomain, so any LABORSTATUS value whose maxvalue is
			// ACTIVE counts, not only a literal 'ACTIVE'.
			queryBuffer.append(" and l.status in (select value from synonymdomain where domainid='LABORSTATUS' and maxvalue='ACTIVE') ");
			queryBuffer.append(" and lc.orgid = p.orgid ");
			queryBuffer.append(" and pc.orgid = p.orgid and l.orgid = p.orgid ");
			queryBuffer.append(" and pc.calnum = p.calnum and s.craft =  lc.craft ");
			queryBuffer.append(" and (s.skilllevel = lc.skilllevel or (s.skilllevel is null and lc.skilllevel is null)) ");
			queryBuffer.append(" and s.orgid = p.orgid ");
			if (dbType == 3) {
				queryBuffer.append(" and locate_in_string(sr.id, 'CRAFT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("lc.craft");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");
			}
			else {
				queryBuffer.append(" and sr.id like 'CRAFT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("lc.craft");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}
			queryBuffer.append(" and sr.skdprojectid = p.skdprojectid ");
			if (skdLabQuery.length() > 0) {
				queryBuffer.append(" and lc.laborcode in ( select laborcode from labor where  ");
				queryBuffer.append(skdLabQuery);
				queryBuffer.append(") ");           
			}
			queryBuffer.append(" and p.skdprojectid = ? ");
			// Grouping yields one row per shift, craft, rank, project name and organisation.
			// count(*) counts the joined rows in each group.
			queryBuffer.append(" group by pc.shiftnum, lc.craft, p.name, s.rank, p.name, p.orgid");
			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = endTimeSql - startTimeSql;
			
			while (rs.next()) {
				String shift = rs.getString("shiftnum");
				//need to differentiate orgid
				String craft = "CF_"+rs.getString("craft")+"_"+rs.getString("OrgId");
				// NUM is read and written as a double through setDoubleValue, matching the float
				// num field in the debug header.
				double num = rs.getDouble("num");
				Integer rank = rs.getInt("rank");

				// startdate and enddate stay empty in the computed branch. The table row does not
				// set them at all, while the debug tuple prints them as empty strings to fill its
				// key fields.
				String startdate = "";
				String enddate = "";

                if (!doCplexCloud) {
					IloTable shiftCapDOTable = getScenarioRepositoryTable(
							"app.SHIFTCAPDO");
					IloRow row = shiftCapDOTable.makeNewRow();
					row.setValue("SKILLNAME", craft);
					row.setValue("SHIFTNAME", shift); 
					row.setDoubleValue("NUM", num); 
					row.setIntValue("LVL", rank);
					shiftCapDOTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("" + num + ",");
					debugPrint("" + rank	+ ",");
					debugPrint("\"" + craft + "\",");
					debugPrint("\"" + shift + "\",");
					debugPrint("\"" + startdate + "\",");
					debugPrint("\"" + enddate + "\"");
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}
				count++;
			}
			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection),
						"Work Plan", "craft shift capacity", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime( sqlLogger,  userInfo,  connection, String.valueOf(projectId),  timeTaken, queryBuffer.toString());
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch (Exception e) {
				// ignore
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (Exception e) {
				// ignore
			}
		}
	}




	/**
	 * Counts the active crews per project shift, crew type and organisation. Only crews on the
	 * project calendar are counted, and only for crew types that have an AMCREWT_ resource in the
	 * project. Saved crew filters from getAMCrewQuery, and the external-labor switch tested on the
	 * crew's vendor, narrow the set. Each group becomes one SHIFTCAPDO row with LVL 1.
	 */
	private void loadShiftCapacityforCrew() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0;
		long endTimeSql = 0;
		MXLogger sqlLogger = this.getSqlLogger();
		int count = 0;

		try{
			MXServer mxServer = MXServer.getMXServer();
			
			int dbType = mxServer.getDBPlatform();
			
			//default to oracle
			String STRING_CONCATENATION_CHAR = "||";
			
			//for sqlserver string concatenation char is +
			if (dbType == 2)
			{
				STRING_CONCATENATION_CHAR = "+";
			}
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.setLength(0);

			// getAMCrewQuery runs its own statement, bound to projectName, before the main query
			// is built.
			String skdAMCrewQuery = getAMCrewQuery();

			boolean cIncludeExtLabor = inputParamInfo.getCIncludeExtLabor();
			String includeExtLaborStr = "";
			if (!cIncludeExtLabor){
				includeExtLaborStr = " and c.vendor is null ";
			}

			queryBuffer.append("select distinct c.shiftnum as shiftnum, t.amcrewtype as crewtype, p.orgid as OrgId, ");
			queryBuffer.append("p.name as projectname, count(*) as num ");
			queryBuffer.append("from  skdprojectshifts ps, amcrewt t, amcrew c,  skdproject p, skdresource sr  ");

			queryBuffer.append(" where ");
			queryBuffer.append(" p.name = ps.name and ps.shiftnum = c.shiftnum ");
			queryBuffer.append(includeExtLaborStr);
			queryBuffer.append(" and c.amcrewtype = t.amcrewtype and c.orgid = t.orgid ");
			// CREWSTATUS values are compared by their maxvalue, so any status that maps to ACTIVE
			// qualifies.
			queryBuffer.append(" and c.status in (select value from synonymdomain where domainid='CREWSTATUS' and maxvalue='ACTIVE') ");
			queryBuffer.append(" and t.orgid = p.orgid and c.calnum = p.calnum ");
			if (dbType == 3)
			{
				queryBuffer.append(" and locate_in_string(sr.id, 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");	
			}else{	
				queryBuffer.append(" and sr.id like 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}	
			queryBuffer.append(" and sr.skdprojectid = p.skdprojectid ");
			if (skdAMCrewQuery.length() > 0){
				queryBuffer.append(" and c.amcrew in ( select amcrew from amcrew where ");
				queryBuffer.append(skdAMCrewQuery);
				queryBuffer.append(") ");
			}
			queryBuffer.append(" and p.skdprojectid = ? ");
			queryBuffer.append(" group by c.shiftnum, t.amcrewtype, p.name, p.orgid ");

			stmt = connection.prepareStatement(queryBuffer.toString());	
			stmt.setLong(1, projectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);

			while (rs.next()) {

				String shift = rs.getString("shiftnum");
				// Crew skill names take the form CR_<crewtype>_<orgid>, the same form the crew
				// requirement loader writes.
				String crewType = "CR_" + rs.getString("crewtype") + "_" + rs.getString("OrgId");
				double num = rs.getDouble("num");
				Integer rank = 1;

				String startdate = "";
				String enddate = "";

				if (!doCplexCloud) {
					IloTable shiftCapDOTable = this.getScenarioRepositoryTable("app.SHIFTCAPDO");
					IloRow row =shiftCapDOTable.makeNewRow();
					row.setValue("SKILLNAME", crewType);
					row.setValue("SHIFTNAME", shift);
					row.setDoubleValue("NUM", num);
					row.setIntValue("LVL", rank);
					shiftCapDOTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("" + num + ",");
					debugPrint("" + rank + ",");
					debugPrint("\"" + crewType + "\",");
					debugPrint("\"" + shift + "\",");
					debugPrint("\"" + startdate + "\",");
					debugPrint("\"" + enddate + "\"");
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}

			} // while resultset 

			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			UserInfo userInfo =  MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()){
				Object[] params = {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),"Work Plan", "crew shift capacity",projectId,count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try{
				if (rs!=null) rs.close();
			}catch (Exception iqe){  
			}
			try{
				if (stmt!=null) stmt.close();
			}catch (Exception iqe){  
			}
		} 

	} // loadShiftCapacityforCrew


	/**
	 * Tools have no shift of their own. This method therefore first reads the project's shift
	 * numbers, then repeats each tool item's count of operating assets once per shift. For
	 * example, 2 tool items and 3 project shifts produce 6 SHIFTCAPDO rows, and the second log
	 * line reports 6.
	 */
	private void loadShiftCapacityforTool() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0;
		long endTimeSql = 0;
		int count = 0;

		MXLogger sqlLogger = this.getSqlLogger();
		// The system user is fetched before the try block because the first log line, between the
		// two queries, needs it.
		UserInfo userInfo =  MXServer.getMXServer().getSystemUserInfo();


		try{
			MXServer mxServer = MXServer.getMXServer();

			int dbType = mxServer.getDBPlatform();

			//default to oracle
			String STRING_CONCATENATION_CHAR = "||";

			//for sqlserver string concatenation char is +
			if (dbType == 2)
			{
				STRING_CONCATENATION_CHAR = "+";
			}
			StringBuffer queryBuffer = new StringBuffer();
			
			// The shift list uses a second statement and result set of its own. They stay open
			// until the tool loop has finished and are closed after it.
			PreparedStatement stmt1 = null;
			ResultSet rs1 = null;
			
			
			// The distinct removes repeated shift numbers, so each shift yields one row per tool
			// item.
			queryBuffer.append("select distinct ps.shiftnum as ShiftNum ");			
			queryBuffer.append(" from  skdprojectshifts ps , skdproject p ");
			queryBuffer.append(" where ps.name = p.name and ps.orgid = p.orgid and p.skdprojectid = ? ");
			
			stmt1 = connection.prepareStatement(queryBuffer.toString());	
			stmt1.setLong(1, projectId);
			
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}
			startTimeSql = System.currentTimeMillis();
			rs1 = stmt1.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);
			
			ArrayList<String> projectShifts = new ArrayList<String>();
			while(rs1.next()) {
				projectShifts.add(rs1.getString("ShiftNum"));
				
				count++;
			}
			
			if (sqlLogger.isInfoEnabled()){
				Object[] params = {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),"Work Plan", "tool shiftnum",projectId,count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			
			// count is reset so that the second log line reports tool capacity rows only, not
			// shifts plus rows.
			count = 0;

			String skdToolItemQuery = getToolItemQuery();
			queryBuffer.setLength(0);
			queryBuffer.append("select t.itemnum as ToolItem, p.orgid as OrgId, ");
			queryBuffer.append(" p.name as projectname, count(*) as num ");
			queryBuffer.append("from toolitem t, asset c,  skdproject p, skdresource sr  ");
			queryBuffer.append(" where ");
			queryBuffer.append(" c.itemnum = t.itemnum and c.itemsetid = t.itemsetid ");
			// An asset counts toward a tool item only while its status has maxvalue OPERATING in
			// LOCASSETSTATUS, and only if it belongs to the project's organisation.
			queryBuffer.append(" and c.status  in (select value from synonymdomain where domainid='LOCASSETSTATUS' and maxvalue='OPERATING') ");
			queryBuffer.append(" and c.orgid = p.orgid");
			if (dbType == 3)
			{
				queryBuffer.append(" and locate_in_string(sr.id, 'TOOLITEM_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.itemnum");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");	
			}else{	
				queryBuffer.append(" and sr.id like 'TOOLITEM_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.itemnum");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}	
			queryBuffer.append(" and sr.skdprojectid = p.skdprojectid ");
			if (skdToolItemQuery.length() > 0){
				queryBuffer.append(" and t.itemnum in ( select itemnum from toolitem where ");
				queryBuffer.append(skdToolItemQuery);
				queryBuffer.append(") ");
			}
			queryBuffer.append(" and p.skdprojectid = ? ");
			queryBuffer.append(" group by t.itemnum, p.name, p.orgid ");

			stmt = connection.prepareStatement(queryBuffer.toString());	
			stmt.setLong(1, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			// timeTaken is overwritten with the tool query's time. The final timing log therefore
			// refers to the second query, while the shift query's time went into the first count
			// line.
			timeTaken = (endTimeSql - startTimeSql);

			while (rs.next()) {

				String toolType = "TL_" + rs.getString("ToolItem") + "_" + rs.getString("OrgId");
				double num = rs.getDouble("num");
				Integer rank = 1;

				String startdate = "";
				String enddate = "";
				
				// With no project shifts the inner loop never runs. No tool capacity rows are
				// written, and count stays 0 even if tool items were found.
				for (String shiftNum : projectShifts) {
					if (!doCplexCloud) {
						IloTable shiftCapDOTable = this.getScenarioRepositoryTable("app.SHIFTCAPDO");
						IloRow row =shiftCapDOTable.makeNewRow();
						row.setValue("SKILLNAME", toolType);
						row.setDoubleValue("NUM", num);
						row.setIntValue("LVL", rank);
						row.setValue("SHIFTNAME", shiftNum);	
						shiftCapDOTable.addRow(row);
					}
					if (debug) {
						debugPrint("<");
						debugPrint("" + num + ",");
						debugPrint("" + rank + ",");
						debugPrint("\"" + toolType + "\",");
						debugPrint("\"" + shiftNum + "\",");
						debugPrint("\"" + startdate + "\",");
						debugPrint("\"" + enddate + "\"");
						debugPrint(">");
						debugPrint(",");
						debugPrintln();
					}
					count++;
				}
			} // while resultset	

			rs1.close();
			stmt1.close();
			rs1 = null;
			stmt1 = null;
			
			if (sqlLogger.isInfoEnabled()){				
				Object[] params = {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),"Work Plan", "tool shift capacity",projectId,count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try{
				if (rs!=null) rs.close();
			}catch (Exception iqe){   
			}
			try{
				if (stmt!=null) stmt.close();
			}catch (Exception iqe){
			}        
		} 

	} // loadShiftCapacityforTool

	/**
	 * Lists the individual labors behind the craft capacity. It uses the same joins and filters as
	 * loadShiftCapacityforCraft, but with no count or grouping: one distinct row per shift, craft,
	 * labor code, rank, organisation and project name. Rows are printed as resource tuples in
	 * laborcode, shiftname, skillname, lvl order, matching the header that loadResource opened.
	 */
	private void loadShiftCapacityforCraftLabors() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0;
		long endTimeSql = 0;
		int count = 0;
		MXLogger sqlLogger = this.getSqlLogger();

		try{
			MXServer mxServer = MXServer.getMXServer();

			int dbType = mxServer.getDBPlatform();

			//default to oracle
			String STRING_CONCATENATION_CHAR = "||";

			//for sqlserver string concatenation char is +
			if (dbType == 2)
			{
				STRING_CONCATENATION_CHAR = "+";
			}
			StringBuffer queryBuffer = new StringBuffer();

			String skdLabQuery = getLabQuery();
			boolean cIncludeExtLabor = inputParamInfo.getCIncludeExtLabor();
			String includeExtLaborStr = "";
			if (!cIncludeExtLabor){
				includeExtLaborStr = " and lc.vendor is null ";
			}
			queryBuffer.append("select distinct pc.shiftnum as shiftnum, ");
			queryBuffer.append("lc.craft as craft, l.laborcode as laborcode, s.rank as rank, p.orgid as OrgId, ");
			queryBuffer.append("p.name as projectname ");
			queryBuffer.append("from personcal pc, skdprojectshifts ps, labor l, laborcraftrate lc, ");
			queryBuffer.append(" skdproject p, craftskill s, skdresource sr  ");
			queryBuffer.append(" where ");
			queryBuffer.append(" p.name = ps.name and ps.shiftnum = pc.shiftnum ");
			queryBuffer.append(" and l.laborcode = lc.laborcode and lc.defaultcraft = 1 ");	
			queryBuffer.append(includeExtLaborStr);
			queryBuffer.append(" and l.personid = pc.personid ");	
			queryBuffer.append(" and l.status in (select value from synonymdomain where domainid='LABORSTATUS' and maxvalue='ACTIVE') ");
			queryBuffer.append(" and lc.orgid = p.orgid ");
			queryBuffer.append(" and pc.orgid = p.orgid and l.orgid = p.orgid ");
			queryBuffer.append(" and pc.calnum = p.calnum and s.craft =  lc.craft ");
			queryBuffer.append(" and (s.skilllevel = lc.skilllevel or (s.skilllevel is null and lc.skilllevel is null)) ");
			queryBuffer.append(" and s.orgid = p.orgid ");			
			if (dbType == 3)
			{
				queryBuffer.append(" and locate_in_string(sr.id, 'CRAFT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("lc.craft");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");	
			}else{	
				queryBuffer.append(" and sr.id like 'CRAFT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("lc.craft");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}	
			queryBuffer.append(" and sr.skdprojectid = p.skdprojectid ");	
			if (skdLabQuery.length() > 0){
				queryBuffer.append(" and lc.laborcode in ( select laborcode from labor where  ");
				queryBuffer.append(skdLabQuery);
				queryBuffer.append(") ");
			}
			queryBuffer.append(" and p.skdprojectid = ? ");
			stmt = connection.prepareStatement(queryBuffer.toString());		
			stmt.setLong(1, projectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);

			while (rs.next()) {

				String shift = rs.getString("shiftnum");
				// The craft name is built exactly as in the grouped capacity loader, so each
				// listed labor carries the same CF_ skill name as the capacity row it belongs to.
				String craft = "CF_" + rs.getString("craft") + "_" + rs.getString("OrgId");
				String laborcode = rs.getString("laborcode");
				Integer rank = rs.getInt("rank");

				if (!doCplexCloud) {
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\"" + shift + "\",");
					debugPrint("\"" + craft + "\",");
					debugPrint("" + rank);
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}

				count++;
			} // while resultset	

			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			UserInfo userInfo =  MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()){
				Object[] params = {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),"Work Plan", "craft shift capacity",projectId,count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try{
				if (rs!=null) rs.close();
			}catch (Exception iqe){   
			}
			try{
				if (stmt!=null) stmt.close();
			}catch (Exception iqe){ 
			}        
		} 

	} // loadShiftCapacityforCraftLabors


	//Crews by crewtypes
	private void loadShiftCapacityforCrewTypeCrews() throws Exception {

		// Per-crew counterpart of loadShiftCapacityforCrew. It uses the same crew filters without
		// count or grouping, giving one row per shift, crew and crew type. Each row is printed as
		// a resource tuple with the crew code in the laborcode position and level 1.
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0;
		long endTimeSql = 0;
		MXLogger sqlLogger = this.getSqlLogger();
		int count = 0;

		try{
			MXServer mxServer = MXServer.getMXServer();

			int dbType = mxServer.getDBPlatform();

			//default to oracle
			String STRING_CONCATENATION_CHAR = "||";

			//for sqlserver string concatenation char is +
			if (dbType == 2)
			{
				STRING_CONCATENATION_CHAR = "+";
			}

			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.setLength(0);

			String skdAMCrewQuery = getAMCrewQuery();

			boolean cIncludeExtLabor = inputParamInfo.getCIncludeExtLabor();
			String includeExtLaborStr = "";
			if (!cIncludeExtLabor){
				includeExtLaborStr = " and c.vendor is null ";
			}

			// Adding c.amcrew to the select list makes distinct keep one row per crew instead of
			// one per crew type.
			queryBuffer.append("select distinct c.shiftnum as shiftnum, c.amcrew as amcrew, t.amcrewtype as crewtype, p.orgid as OrgId, ");
			queryBuffer.append("p.name as projectname ");
			queryBuffer.append("from  skdprojectshifts ps, amcrewt t, amcrew c,  skdproject p, skdresource sr  ");

			queryBuffer.append(" where ");
			queryBuffer.append(" p.name = ps.name and ps.shiftnum = c.shiftnum ");
			queryBuffer.append(includeExtLaborStr);
			queryBuffer.append(" and c.amcrewtype = t.amcrewtype and c.orgid = t.orgid ");
			queryBuffer.append(" and c.status in (select value from synonymdomain where domainid='CREWSTATUS' and maxvalue='ACTIVE') ");
			queryBuffer.append(" and t.orgid = p.orgid and c.calnum = p.calnum ");


			if (dbType == 3)
			{
				queryBuffer.append(" and locate_in_string(sr.id, 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");	
			}else{	
				queryBuffer.append(" and sr.id like 'AMCREWT_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.amcrewtype");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}	
			queryBuffer.append(" and sr.skdprojectid = p.skdprojectid ");

			if (skdAMCrewQuery.length() > 0){
				queryBuffer.append(" and c.amcrew in ( select amcrew from amcrew where ");
				queryBuffer.append(skdAMCrewQuery);
				queryBuffer.append(") ");
			}
			queryBuffer.append(" and p.skdprojectid = ? ");

			stmt = connection.prepareStatement(queryBuffer.toString());		
			stmt.setLong(1, projectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = (endTimeSql - startTimeSql);

			while (rs.next()) {

				String shift = rs.getString("shiftnum");
				String crewType = "CR_" + rs.getString("crewtype") + "_" + rs.getString("OrgId");
				String amcrew = rs.getString("amcrew");
				Integer rank = 1;	

				if (!doCplexCloud) {
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + amcrew + "\",");
					debugPrint("\"" + shift + "\",");
					debugPrint("\"" + crewType + "\",");
					debugPrint("" + rank);
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}

			} // while resultset	

			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			UserInfo userInfo =  MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()){
				Object[] params = {userInfo.getLoginUserName(),ConnUtil.getSPID(connection),"Work Plan", "crew shift capacity",projectId,count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger,userInfo,connection,String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try{
				if (rs!=null) rs.close();
			}catch (Exception iqe){ 
			}
			try{
				if (stmt!=null) stmt.close();
			}catch (Exception iqe){
			}
		} 
	} // loadShiftCapacityforCrewTypeCrews


	/**
	 * This class is responsible for loading data from Maximo into IBM ILOG ODM Enterprise Scenario using the 
	 * Data Services interface.
	 *
	 */

	private void loadShiftCapacityforToolItems() throws Exception {
		// Per-asset counterpart of loadShiftCapacityforTool. It reads the project's shifts, then
		// every operating asset of each selected tool item, and prints one resource tuple per
		// asset and shift, with the asset number in the laborcode position. With 4 assets and 2
		// shifts, 8 tuples are printed and counted.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		int count = 0;
		MXLogger sqlLogger = getSqlLogger();
		UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

		try {
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();

			String STRING_CONCATENATION_CHAR = "||"; //DB2 or Oracle
			if (dbType == 2) { //SQL Server
				STRING_CONCATENATION_CHAR = "+";
			}

			StringBuffer queryBuffer = new StringBuffer();

			PreparedStatement stmt1 = null;
			ResultSet rs1 = null;

			queryBuffer.append("select distinct ps.shiftnum as ShiftNum ");
			queryBuffer.append(" from  skdprojectshifts ps , skdproject p ");
			queryBuffer.append(" where ps.name = p.name and ps.orgid = p.orgid and p.skdprojectid = ? ");

			stmt1 = connection.prepareStatement(queryBuffer.toString());
			stmt1.setLong(1, projectId);
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBuffer);

			startTimeSql = System.currentTimeMillis();
			rs1 = stmt1.executeQuery();
			endTimeSql = System.currentTimeMillis();

			long timeTaken = endTimeSql - startTimeSql;

			ArrayList<String> projectShifts = new ArrayList<String>();

			while (rs1.next()) {
				projectShifts.add(rs1.getString("ShiftNum"));
				count++;
			}

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", "tool shiftnum", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			count = 0;

			String skdToolItemQuery = getToolItemQuery();

			queryBuffer.setLength(0);

			// There is no distinct or group by here, so an asset appears once for each project
			// skdresource row whose id matches its tool item's pattern.
			queryBuffer.append("select t.itemnum as ToolItem, c.assetnum assetnum, p.orgid as OrgId, ");
			queryBuffer.append(" p.name as projectname ");
			queryBuffer.append("from toolitem t, asset c,  skdproject p, skdresource sr  ");
			queryBuffer.append(" where ");
			queryBuffer.append(" c.itemnum = t.itemnum and c.itemsetid = t.itemsetid ");
			queryBuffer.append(" and c.status  in (select value from synonymdomain where domainid='LOCASSETSTATUS' and maxvalue='OPERATING') ");

			queryBuffer.append(" and c.orgid = p.orgid");

			if (dbType == 3) { //DB2
				queryBuffer.append(" and locate_in_string(sr.id, 'TOOLITEM_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.itemnum");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("'_', 1)>0 ");
			} else {
				queryBuffer.append(" and sr.id like 'TOOLITEM_' ");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append("t.itemnum");
				queryBuffer.append(STRING_CONCATENATION_CHAR);
				queryBuffer.append(" '%' ");
			}
			queryBuffer.append(" and sr.skdprojectid = p.skdprojectid ");

			if (skdToolItemQuery.length() > 0) {
				queryBuffer.append(" and t.itemnum in ( select itemnum from toolitem where ");
				queryBuffer.append(skdToolItemQuery);
				queryBuffer.append(") ");
			}
			queryBuffer.append(" and p.skdprojectid = ? ");

			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			while (rs.next()) {
				String toolType = "TL_" + rs.getString("ToolItem") + "_" + rs.getString("OrgId");
				String assetnum = rs.getString("assetnum");
				Integer rank = 1;
				// Every asset is repeated for each project shift. With no shifts nothing is
				// printed and count stays 0.
				for (String shiftNum : projectShifts) {
					if (!doCplexCloud) {
					}
					if (debug) {
						debugPrint("<");

						debugPrint("\"" + assetnum + "\",");

						debugPrint("\"" + shiftNum + "\",");
						debugPrint("\"" + toolType + "\",");
						debugPrint("" + rank);
						debugPrint(">");
						debugPrint(",");
						debugPrintln();
					}
					count++;

				}

			}

			rs1.close();
			stmt1.close();
			rs1 = null;
			stmt1 = null;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", "tool shift capacity", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryBuffer.toString());

		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Override branch for crafts. Quantities come directly from skdoverrideavail rows that carry a
	 * craft and belong to this project name. Each row is joined to craftskill on craft, skill
	 * level and org to get the rank. Unlike the computed branch, each row carries its own date
	 * range, written as STARTDATE and ENDDATE.
	 */
	private void loadAlternateAvailforCraft() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try {
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.setLength(0);
			queryBuffer.append("select s.shiftnum as shiftnum ,s.orgid as orgid,s.craft as craft,c.rank as rank,s.quantity as num, s.startdate as startdate, s.enddate as enddate ");

			queryBuffer.append(" from skdoverrideavail s ,craftskill  c ");
			queryBuffer.append(" where s.projectname= ? ");
			queryBuffer.append(" and s.craft is not null and  s.craft=c.craft and  (s.skilllevel=c.skilllevel or (  s.skilllevel is null and c.skilllevel is null)) and s.orgid=c.orgid");

			stmt = connection.prepareStatement(queryBuffer.toString());
			// Bound by project name, not id, because the override table keys on projectname.
			stmt.setString(1, projectName);
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBuffer);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();

			long timeTaken = endTimeSql - startTimeSql;

			while (rs.next()) {
				String shift = rs.getString("shiftnum");
				String craft = "CF_" + rs.getString("craft") + "_" + rs.getString("OrgId");
				double num = rs.getDouble("num");

				Integer rank = rs.getInt("rank");
				String startdate = "";
				String enddate = "";
				// A null start or end date leaves an empty string, so an open-ended override is
				// written with "" in that field.
				if (rs.getDate("startdate") != null) {
					startdate = MXODMModelDateConverter.convertDateToString(rs.getDate("startdate"), Locale.getDefault());
				}
				if (rs.getDate("enddate") != null) {
					enddate = MXODMModelDateConverter.convertDateToString(rs.getDate("enddate"), Locale.getDefault());
				}

				if (!doCplexCloud) {
					IloTable shiftCapDOTable = getScenarioRepositoryTable("app.SHIFTCAPDO");
					IloRow row = shiftCapDOTable.makeNewRow();
					row.setValue("SKILLNAME", craft);
					row.setValue("SHIFTNAME", shift);
					row.setDoubleValue("NUM", num);
					row.setIntValue("LVL", rank);
					row.setValue("STARTDATE", startdate);
					row.setValue("ENDDATE", enddate);
					shiftCapDOTable.addRow(row);
				}
				if (debug) {
					debugPrint("<");

					debugPrint("" + num + ",");
					debugPrint("" + rank + ",");

					debugPrint("\"" + craft + "\",");
					debugPrint("\"" + shift + "\",");

					debugPrint("\"" + startdate + "\",");
					debugPrint("\"" + enddate + "\"");
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}
			}
			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", "crew shift capacity", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryBuffer.toString());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Crew rows of skdoverrideavail for this project name, picked by a non-null crew type. No rank
	 * lookup is needed because crew levels are always 1, and the quantity, shift and date range
	 * are copied as read.
	 */
	private void loadAlternateAvailforCrew() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try {
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.setLength(0);
			queryBuffer.append("select s.shiftnum as shiftnum ,s.orgid as orgid,s.amcrewtype as crewtype,s.quantity as num , s.startdate as startdate, s.enddate as enddate ");
			queryBuffer.append(" from skdoverrideavail s  ");
			queryBuffer.append(" where s.projectname= ? ");
			queryBuffer.append(" and s.amcrewtype is not null");

			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setString(1, projectName);

			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBuffer);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();

			long timeTaken = endTimeSql - startTimeSql;

			while (rs.next()) {
				String shift = rs.getString("shiftnum");
				String crewType = "CR_" + rs.getString("crewtype") + "_" + rs.getString("OrgId");
				double num = rs.getDouble("num");
				Integer rank = 1;

				String startdate = "";
				String enddate = "";
				if (rs.getDate("startdate") != null) {
					startdate = MXODMModelDateConverter.convertDateToString(rs.getDate("startdate"), Locale.getDefault());
				}
				if (rs.getDate("enddate") != null) {
					enddate = MXODMModelDateConverter.convertDateToString(rs.getDate("enddate"), Locale.getDefault());
				}

				if (!doCplexCloud) {
					IloTable shiftCapDOTable = getScenarioRepositoryTable("app.SHIFTCAPDO");
					IloRow row = shiftCapDOTable.makeNewRow();
					row.setValue("SKILLNAME", crewType);
					row.setValue("SHIFTNAME", shift);
					row.setDoubleValue("NUM", num);
					row.setIntValue("LVL", rank);
					row.setValue("STARTDATE", startdate);
					row.setValue("ENDDATE", enddate);
					shiftCapDOTable.addRow(row);
				}
				if (debug) {
					debugPrint("<");

					debugPrint("" + num + ",");
					debugPrint("" + rank + ",");

					debugPrint("\"" + crewType + "\",");
					debugPrint("\"" + shift + "\",");

					debugPrint("\"" + startdate + "\",");
					debugPrint("\"" + enddate + "\"");
					debugPrint(">");
					debugPrint(",");
					debugPrintln();
				}
			}
			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", "crew shift capacity", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryBuffer.toString());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Tool rows of the override table are written per project shift, in the same way as the
	 * computed tool loader. The project's shift numbers are read first, then every override is
	 * repeated across them with its own quantity and date range. Three tool overrides and two
	 * shifts give six rows.
	 */
	private void loadAlternateAvailforTool() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		MXLogger sqlLogger = getSqlLogger();
		UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
		int count = 0;

		try {
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.setLength(0);

			PreparedStatement stmt1 = null;
			ResultSet rs1 = null;

			queryBuffer.append("select distinct ps.shiftnum as ShiftNum");
			queryBuffer.append(" from  skdprojectshifts ps , skdproject p ");
			queryBuffer.append(" where ps.name = p.name and ps.orgid = p.orgid and p.skdprojectid = ? ");

			stmt1 = connection.prepareStatement(queryBuffer.toString());
			stmt1.setLong(1, projectId);
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info(queryBuffer);

			startTimeSql = System.currentTimeMillis();
			rs1 = stmt1.executeQuery();
			endTimeSql = System.currentTimeMillis();

			long timeTaken = endTimeSql - startTimeSql;

			ArrayList<String> projectShifts = new ArrayList<String>();

			while (rs1.next()) {
				projectShifts.add(rs1.getString("ShiftNum"));
				count++;
			}

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", "tool shiftnum", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			count = 0;
			// Here the shift cursor is closed before the override query runs, so only one result
			// set is open at a time.
			rs1.close();
			stmt1.close();
			queryBuffer.setLength(0);
			queryBuffer.append("select s.shiftnum as shiftnum ,s.orgid as orgid,s.itemnum as ToolItem,s.quantity as num, s.startdate as startdate, s.enddate as enddate ");
			queryBuffer.append(" from skdoverrideavail s  ");
			queryBuffer.append(" where s.projectname= ? ");
			queryBuffer.append(" and s.itemnum is not null");

			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setString(1, projectName);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			while (rs.next()) {
				// SHIFTNAME for tool overrides comes from the project shift list in the loop
				// below, not from the override row.
				String toolType = "TL_" + rs.getString("ToolItem") + "_" + rs.getString("OrgId");
				double num = rs.getDouble("num");
				Integer rank = 1;
				String startdate = "";
				String enddate = "";
				if (rs.getDate("startdate") != null) {
					startdate = MXODMModelDateConverter.convertDateToString(rs.getDate("startdate"), Locale.getDefault());
				}
				if (rs.getDate("enddate") != null) {
					enddate = MXODMModelDateConverter.convertDateToString(rs.getDate("enddate"), Locale.getDefault());
				}

				// a tool override applies to every shift of the project
				for (String shiftNum : projectShifts) {
					if (!doCplexCloud) {
						IloTable shiftCapDOTable = getScenarioRepositoryTable("app.SHIFTCAPDO");
						IloRow row = shiftCapDOTable.makeNewRow();
						row.setValue("SKILLNAME", toolType);
						row.setDoubleValue("NUM", num);
						row.setIntValue("LVL", rank);
						row.setValue("SHIFTNAME", shiftNum);
						row.setValue("STARTDATE", startdate);
						row.setValue("ENDDATE", enddate);
						shiftCapDOTable.addRow(row);
					}

					if (debug) {
						debugPrint("<");

						debugPrint("" + num + ",");
						debugPrint("" + rank + ",");

						debugPrint("\"" + toolType + "\",");
						debugPrint("\"" + shiftNum + "\",");

						debugPrint("\"" + startdate + "\",");
						debugPrint("\"" + enddate + "\"");
						debugPrint(">");
						debugPrint(",");
						debugPrintln();
					}
					count++;
				}
			}
			rs.close();
			stmt.close();
			rs = null;
			stmt = null;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", "crew shift capacity", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, queryBuffer.toString());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Writes one TASKDO row per project activity, joined to its work order for constraint dates,
	 * interruptibility, priority, asset, location and the interruptible shift. Two groups of
	 * fields depend on parameters: the schedule-window dates appear only when the window parameter
	 * is 1, and the repair-location start and end only when the repair-window parameter is 1. Rows
	 * are read in activity id order.
	 */
	private void loadTask() throws Exception {		
		PreparedStatement stmt = null; 
		ResultSet rs = null;			
		long startTimeSql = 0;
		long endTimeSql = 0;
		int count = 0;
		MXLogger sqlLogger = this.getSqlLogger();

		try {
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("select a.id as TaskName, ");
			// a.duration is taken as hours and converted to seconds in SQL; for example, 2.5 gives
			// 9000.
			queryBuilder.append("a.duration*60*60 as DurationSec, "); 
			queryBuilder.append("wo.sneconstraint as EarliestStartDate, ");			
			queryBuilder.append("wo.fnlconstraint as LatestEndDate, ");
			queryBuilder.append("wo.interruptible as isInterruptible, ");								
			queryBuilder.append("a.wopriority as Priority, a.parentid as ParentTaskName, wo.assetnum as assetnum, ");
			queryBuilder.append("wo.location as location, wo.status as WoStatus, wo.actstart ActualStart, wo.actfinish as ActualFinish, ");						
			queryBuilder.append("wo.intshift, wo.repairlocflag as repairlocflag,");				
			queryBuilder.append("wo.aos as AOSFlag, wo.ams as AMSFlag, ");			
			queryBuilder.append("wo.los as LOSFlag, wo.lms as LMSFlag ");
			queryBuilder.append(",wo.wonum as wonum,  wo.siteid as siteID, wo.orgid as orgID ");
			queryBuilder.append("from skdactivity a, skdproject p, workorder wo ");		
			queryBuilder.append("where p.skdprojectid = a.skdprojectid ");			
			queryBuilder.append("and a.objectid = wo.workorderid ");
			queryBuilder.append("and p.skdprojectid = ? ");
			queryBuilder.append("order by a.id ");
			stmt =  connection.prepareStatement(queryBuilder.toString()); // statement object		
			stmt.setLong(1, this.projectId);

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuilder.toString());
			}

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();

			long timeTaken = endTimeSql - startTimeSql;

			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TTaskdo {");
				debugPrintln("    key string taskname;");		
				debugPrintln("    int durationsec;");		
				debugPrintln("    string earlieststartdate;");	
				debugPrintln("    string latestenddate;");
				debugPrintln("    int isinterruptible;");
				debugPrintln("    string intshiftname;");
				debugPrintln("    int priority;");
				debugPrintln("    string assetname;");
				debugPrintln("    string parenttaskname;");
				debugPrintln("    string locationname;");
				debugPrintln("    string locationstart;");
				debugPrintln("    string locationend;");
				debugPrintln("};");
				debugPrintln("{TTaskdo} taskdo = ...;");
				debugPrintln("*/");
				debugPrintln("taskdo = {");
			}

			while(rs.next()) {
				String taskName = rs.getString("TaskName");
				int durationSec = rs.getInt("DurationSec");			
				// The constraint dates may be null. They are formatted into the table only when
				// the schedule-window parameter is 1.
				Date earliestStartDate = rs.getTimestamp("EarliestStartDate");
				Date latestEndDate = rs.getTimestamp("LatestEndDate");
				int isInterruptible = rs.getInt("isInterruptible");	
				String intShiftName = rs.getString("intshift");
				int priority = rs.getInt("Priority");
				String parentTaskName = rs.getString("ParentTaskName");
				String assetNum = rs.getString("assetnum");
				String location = rs.getString("location");
				String woStatus = rs.getString("WoStatus");
				Date actualStart = rs.getTimestamp("ActualStart");
				Date actualFinish = rs.getTimestamp("ActualFinish");
				Date startDate = null;
				Date endDate = null;
				String wonum = rs.getString("wonum");
				String siteID = rs.getString("siteID");
				String orgID = rs.getString("orgID");
				// The stored work order status is translated to its internal WOSTATUS value for
				// the site and org, so site-specific synonyms of COMP, CAN or CLOSE are recognised
				// as those values.
				Translate translate =  MXServer.getMXServer().getMaximoDD().getTranslator();
				String internalStatus = translate.toInternalString("WOSTATUS",woStatus, siteID, orgID);
				if (internalStatus.equals("COMP") || internalStatus.equals("CAN") || internalStatus.equals("CLOSE")) {					
					if( actualStart != null && actualFinish != null) {
						startDate = actualStart;
						endDate = actualFinish;
					} else if (actualStart == null && actualFinish != null) {
						startDate = actualFinish;
						endDate = actualFinish;
					} else if (actualStart != null && actualFinish == null){
						startDate = actualStart;
						endDate = actualStart;
					}		
				} 

				String locationstart = "";
				String locationend = "";	        
				// The repair-location window is looked up once per work order and site, then
				// cached in woLocationWindowMap under "wonum||siteid", for example "1001||SITE1".
				// Activities of the same work order reuse it. The returned array is read at
				// indexes 0 and 1, so it needs at least two elements: start, then finish.
				if (this.inputParamInfo.getRepairWindow() == 1) {
					String wonumsiteid = wonum + "||" + siteID; 							
					Date[]	locationwindow = woLocationWindowMap.get(wonumsiteid);
					if (locationwindow == null) {						
						locationwindow = populateReplocStartAndFinish(wonum, siteID);
						woLocationWindowMap.put(wonumsiteid, locationwindow);
					}					
					Date locStart = locationwindow[0];
					Date locEnd = locationwindow[1];					
					locationstart = MXODMModelDateConverter.convertDateToString(locStart, Locale.getDefault());
					locationend = MXODMModelDateConverter.convertDateToString(locEnd, Locale.getDefault());
				}
				if (!this.doCplexCloud) {
					IloTable taskDOTable = this.getScenarioRepositoryTable("app.TASKDO");
					IloRow row = taskDOTable.makeNewRow();
					row.setValue("TASKNAME",taskName);
					row.setValue("DURATIONSEC",durationSec);
					row.setValue("INTSHIFTNAME",intShiftName);
					// When the schedule-window parameter is not 1, the row gets empty strings for
					// both dates. The local dates are set to null before the debug line prints
					// them.
					if (this.inputParamInfo.getCSkdWindow() == 1) {
						row.setValue("EARLIESTSTARTDATE", MXODMModelDateConverter.convertDateToString(earliestStartDate, Locale.getDefault()));
						row.setValue("LATESTENDDATE", MXODMModelDateConverter.convertDateToString(latestEndDate, Locale.getDefault()));	
					} else {
						earliestStartDate = null;
						latestEndDate = null;
						row.setValue("EARLIESTSTARTDATE", "");
						row.setValue("LATESTENDDATE", "");	
					}
					row.setIntValue("ISINTERRUPTIBLE", isInterruptible);
					row.setIntValue("PRIORITY", priority);
					row.setValue("PARENTTASKNAME", parentTaskName);				
					row.setValue("ASSETNAME", assetNum);				
					row.setValue("LOCATIONNAME", location);			
					row.setValue("LOCATIONSTART", locationstart);	
					row.setValue("LOCATIONEND", locationend);	
					taskDOTable.addRow(row);			
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + taskName + "\",");		
					debugPrint("" + durationSec + ",");		
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(earliestStartDate, Locale.getDefault()) + "\"," );	
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(latestEndDate, Locale.getDefault()) + "\"," );	
					debugPrint("" + isInterruptible + "," );
					// Null shift and parent names print as empty strings in the debug line. In the
					// table row they are passed to setValue as read.
					debugPrint("\"" + (intShiftName == null ? "" : intShiftName) +  "\",");		
					debugPrint("" + priority + ",");							
					debugPrint("\"" + assetNum + "\",");
					debugPrint("\"" + (parentTaskName == null ? "" : parentTaskName) + "\",");			
					debugPrint("\"" + location + "\",");			
					debugPrint("\"" + locationstart + "\",");		
					debugPrint("\"" + locationend + "\"");		
					debugPrint(">");
					debugPrint(",");
					debugPrintln();			
				}	
				count++;
			}

			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {		
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan","task", this.projectId, count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			} 
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(this.projectId), timeTaken, queryBuilder.toString());
		} 

		/*
		 *  clean up database resources
		 */		
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {				
			}		
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {				
			}	
		}
	}

	/**
	 * Load Work period
	 * @throws Exception 
	 */
	private void loadWorkPeriod() throws Exception {

		// Turns the project calendar's work periods for its shifts into WORKPERIODDO rows: one per
		// period inside the project date range, with its start converted to the user's time zone
		// and a duration in seconds. Periods already over are dropped, and a period in progress is
		// trimmed to begin after the assignment buffer. The earliest start kept is saved in
		// workPeriodDate for loadExistingSchedule.
		PreparedStatement stmt = null; 
		ResultSet rs = null;			
		long startTimeSql = 0;
		long endTimeSql = 0;		
		MXLogger sqlLogger = this.getSqlLogger();
		int count = 0;

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		Date mxServerCurrentDate = mxServer.getDate();
		// Buffer, in minutes, added to the current server time before a period that has already
		// started may be used.
		int cAssigntimeBuffer = this.inputParamInfo.getCAssigntimeBuffer();	
		String STRING_CONCATENATION_CHAR = "||";
		if (dbType == 2) {								
			STRING_CONCATENATION_CHAR = "+";							
		}
		try {

			StringBuilder query = new StringBuilder();
			// Each platform builds the period's start timestamp from workdate and starttime with
			// its own functions, so it can be compared with the project's range. A platform code
			// other than 1, 2 or 3 gets no select clause at all.
			if (dbType == 2) {				
				StringBuilder sbStartTime = new StringBuilder();				
				sbStartTime.append("cast(convert(varchar(10), wp.workdate, 101) " );
				sbStartTime.append(STRING_CONCATENATION_CHAR);
				sbStartTime.append(" ' ' ");					
				sbStartTime.append(STRING_CONCATENATION_CHAR);
				sbStartTime.append(" convert(varchar(8), wp.starttime, 108) as datetime)");
				query.append(" select distinct ");
				query.append(" wp.workdate as workdate,");
				query.append(" wp.starttime as StartTime, ");
				query.append(" wp.endtime as EndTime, ");
				query.append(" wp.workhours * 60*60 as DurationSec, wp.shiftnum  as ShiftName, ");
				query.append(" wp.patterndayseq as patternDaySeq ");
				query.append(" from workperiod wp, skdproject p, skdprojectshifts ps ");
				query.append(" where p.skdprojectid = ? and wp.calnum = p.calnum and wp.shiftnum = ps.shiftnum  "); 
				query.append(" and\tps.name = p.name ");
				query.append(" and ");
				query.append(sbStartTime.toString());
			} else if (dbType == 1) {
				StringBuilder sbStartTime = new StringBuilder();				
				sbStartTime.append(" to_date (to_char(wp.workdate, 'MM/DD/YYYY') " );
				sbStartTime.append(STRING_CONCATENATION_CHAR);
				sbStartTime.append(" ' ' ");					
				sbStartTime.append(STRING_CONCATENATION_CHAR);
				sbStartTime.append(" to_char(wp.starttime, 'hh24:MI'),'MM/DD/YYYY  hh24:MI')");
				query.append(" select distinct ");
				query.append(" wp.workdate as workdate,");
				query.append(" wp.starttime as StartTime, ");
				query.append(" wp.endtime as EndTime, ");
				query.append(" wp.workhours * 60*60 as DurationSec, wp.shiftnum  as ShiftName, ");
				query.append(" wp.patterndayseq as patternDaySeq ");
				query.append(" from workperiod wp, skdproject p, skdprojectshifts ps ");
				query.append(" where p.skdprojectid = ? and wp.calnum = p.calnum and wp.shiftnum = ps.shiftnum  ");
				query.append(" and\tps.name = p.name ");
				query.append(" and ");
				query.append(sbStartTime.toString());
			} else if (dbType == 3) {
				StringBuilder sbStartTime = new StringBuilder();				
				sbStartTime.append("timestamp(date(wp.workdate), time(wp.starttime))");
				query.append(" select distinct ");
				query.append(" wp.workdate as workdate,");
				query.append(" wp.starttime as StartTime, ");
				query.append(" wp.endtime as EndTime, ");
				query.append(" wp.workhours * 60*60 as DurationSec, wp.shiftnum  as ShiftName, ");
				query.append(" wp.patterndayseq as PatternDaySeq ");
				query.append(" from workperiod wp, skdproject p, skdprojectshifts ps ");
				query.append(" where p.skdprojectid = ? and wp.calnum = p.calnum and wp.shiftnum = ps.shiftnum ");
				query.append(" and ps.name = p.name ");
				query.append(" and ");
				query.append(sbStartTime.toString());				
			} 
			// With capacity planning (parameter value 1), the range ends at a bound end-date
			// parameter instead of the project's enddateacm. That is why a second parameter is set
			// below.
			if (this.inputParamInfo.getCapacityPlan() == 1) {
				query.append(" between p.startdateacm and ? ");
			} else {
				query.append(" between p.startdateacm and p.enddateacm ");
			}
			query.append(" order by ShiftName, StartTime ");
			stmt =  connection.prepareStatement(query.toString()); 
			// Parameter 1 is always the project id. Parameter 2 exists only in capacity-plan mode,
			// and getVEndDate must then return a date.
			stmt.setLong(1, this.projectId);
			if (this.inputParamInfo.getCapacityPlan() == 1) {
				stmt.setTimestamp(2, new Timestamp(this.inputParamInfo.getVEndDate().getTime()));				
			}
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(query);
			}		
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();

			long timeTaken = endTimeSql - startTimeSql;

			if (this.debug) {
				debugPrintln("/*");
				debugPrintln("tuple TWorkperioddo {");			
				debugPrintln("    key string starttime;");
				debugPrintln("    int durationsec;");
				debugPrintln("    key string shiftname;");
				debugPrintln("    int patterndayseq;");
				debugPrintln("};");
				debugPrintln("{TWorkperioddo} workperioddo = ...;");
				debugPrintln("*/");
				debugPrintln("workperioddo = {");
			}

			while(rs.next()) {				
				// combineDate joins the date of workdate with the time of StartTime. The result is
				// then converted with the user's locale and time zone, as calendar break starts
				// are.
				Date startTime = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("StartTime"));
				startTime = DateUtility.convertDateToUserTimezone(startTime,inputProcessParameters.getUserInfo().getLocale(), inputProcessParameters.getUserInfo().getTimeZone());			
				int durationSec = rs.getInt("DurationSec");				
				// When useworkhours is off, the duration comes from the shift's clock times
				// instead of workhours. An overnight period from 22:00 to 06:00 gives -57600
				// seconds from getDatesDiff. compareTime returns a positive value for that pair,
				// so 86400 is added, giving 28800.
				if (!this.useworkhours) {
					Date	start =  rs.getTime("StartTime");
					Date	end =  rs.getTime("EndTime");
					durationSec = this.getDatesDiff(start, end);
					if (DateUtility.compareTime(start, end) > 0) {
						durationSec = durationSec + 86400;
					}					
				}
				String shiftName = rs.getString("ShiftName");								
				int patternDaySeq = 0;
				if (rs.getString("patternDaySeq") != null && !rs.getString("patternDaySeq").equals("")) {
					patternDaySeq = rs.getInt("patternDaySeq");
				} else {
					patternDaySeq = -1;
				}

				Boolean shouldInsert = true;				
				// Example with a 30-minute buffer: an 8-hour period (28800 s) started at 08:00,
				// and it is now 09:00. The elapsed 3600 s plus the 1800 s buffer is below 28800,
				// so the duration becomes 23400 and the start moves to 09:30. Had the period
				// lasted 1 hour, 3600 + 1800 >= 3600, and the period would be dropped.
				if (startTime.before(mxServerCurrentDate)) {					
					int timeDiffSec = this.getDatesDiff(startTime, mxServerCurrentDate);
					int cassigntimebufferSec = cAssigntimeBuffer * 60;
					if ((timeDiffSec + cassigntimebufferSec) >= durationSec) {
						shouldInsert = false;
					} else {
						//reset the start time and end time. according to cAssigntimeBuffer
						durationSec = durationSec - timeDiffSec - cassigntimebufferSec;
						// Calendar.getInstance uses the JVM default time zone and locale. Only
						// minutes are added, so the new start is the server's current time plus
						// the buffer.
						Calendar buffeddatetime = Calendar.getInstance();						
						buffeddatetime.setTime(mxServerCurrentDate);
						buffeddatetime.add(Calendar.MINUTE, cAssigntimeBuffer);
						startTime = buffeddatetime.getTime();
					}
				}

				// In capacity-plan mode, a period that starts on the same calendar day as the plan
				// end date is cut at that moment. For example, a period starting at 15:00 with the
				// end date at 17:00 that day gets 7200 s in place of any longer duration. The test
				// compares year and day of year only.
				if (this.inputParamInfo.getCapacityPlan() == 1) {
					Calendar calStartTime = Calendar.getInstance();					
					Calendar calEndDate = Calendar.getInstance();				
					calStartTime.setTime(startTime);	
					calEndDate.setTime(this.inputParamInfo.getVEndDate());					
					Boolean sameDay = (calStartTime.get(Calendar.YEAR) == calEndDate.get(Calendar.YEAR)) && (calStartTime.get(Calendar.DAY_OF_YEAR) == calEndDate.get(Calendar.DAY_OF_YEAR));		
					if (sameDay) {
						int endDateDurationSec = (int) ((calEndDate.getTimeInMillis() - calStartTime.getTimeInMillis())/1000);
						if (endDateDurationSec < durationSec) {
							durationSec = endDateDurationSec;
						}
					}
				}
				//filter the one with durationsec is 0.
				if (durationSec == 0) {
					shouldInsert = false;
				}
				if (shouldInsert) {
					// workPeriodDate keeps a copy of the earliest start among the inserted
					// periods, including starts moved by the buffer. It is the threshold
					// loadExistingSchedule compares activity starts against.
					if (this.workPeriodDate == null) {
						this.workPeriodDate = new Date(startTime.getTime());
					} else {
						if (this.workPeriodDate.after(startTime)) {
							this.workPeriodDate = new Date(startTime.getTime());
						}
					}
					if (!this.doCplexCloud) {
						IloTable workperiodDOTable = this.getScenarioRepositoryTable("app.WORKPERIODDO");
						IloRow row = workperiodDOTable.makeNewRow();						
						row.setValue("STARTTIME", MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
						row.setIntValue("DURATIONSEC", durationSec);
						row.setValue("SHIFTNAME", shiftName);
						row.setIntValue("PATTERNDAYSEQ", patternDaySeq);
						workperiodDOTable.addRow(row);			
					}

					if (this.debug) {
						debugPrint("<");
						debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\"" + ",");	
						debugPrint("" + durationSec + ",");
						debugPrint("\"" + shiftName + "\",");	
						debugPrint("" + patternDaySeq + "");
						debugPrint(">");
						debugPrint(",");
						debugPrintln();			
					}	
					count++;
				}
			} // end of while rs.next
			if (this.debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {			
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", "work period",  this.projectId, count,timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			} 
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(this.projectId), timeTaken, query.toString());
		} 

		/*
		 *  clean up database resources
		 */		
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {				
			}		
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {				
			}	
		}
	}
	/**
	 * Load Existing Schedule
	 * @throws Exception 
	 */
	private void loadExistingSchedule() throws Exception {
		// Opens one existingscheduledo debug section shared by the craft, crew and tool loaders.
		// The header and closing brace are written even when nothing is loaded.
		if (this.debug) {
			debugPrintln("/*");
			debugPrintln("tuple TExistingscheduledo {");
			debugPrintln("     string taskname;");
			debugPrintln("     string startdate;");
			debugPrintln("     string enddate;");
			debugPrintln("     string skillname;");
			debugPrintln("     string shiftname;");
			debugPrintln("     int lvl;");
			debugPrintln("};");		
			debugPrintln("{TExistingscheduledo} existingscheduledo = ...;");
			debugPrintln("*/");
			debugPrintln("existingscheduledo = {");
		}

		//existing schedules are loaded only when at least one work period was loaded.
		if (this.workPeriodDate != null) {								
			this.loadExistingScheduleCraft();
			this.loadExistingScheduleCrew();
			this.loadExistingScheduleTool();
		}

		if (this.debug) {
			debugPrintln("};");
			debugPrintln();
			debugPrintln();
		}	

	}

	/**
	 *  This procedure lets us load the "existing schedule" into the repository. 
	 */
	
	private void loadExistingScheduleCraft() throws Exception
	{
		// Get the existing work plan components that have been scheduled, grouping them by skill name. We take IN-PRG and COMPLETED tasks   
		PreparedStatement stmt = null;
		// Finds project activities in status INPRG or COMP that reserve craft labor. Each is
		// reported with its scheduled start and end, its craft skill name and rank, and its work
		// order's interruptible shift. a.status is compared with those literal codes. count
		// includes rows skipped by the date filter below, so the logged count is the number of
		// rows fetched.
		ResultSet rs = null;
		long startTimeSql=0;  
		long endTimeSql=0;
	    MXLogger sqlLogger = getSqlLogger();

		int count = 0;
		
		try 
		{
			MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            String STRING_CONCATENATION_CHAR = "||";
            // platform 2 concatenates strings with "+"
            if( dbType == 2 ) {
            	STRING_CONCATENATION_CHAR = "+";
            }
   	      
            StringBuilder queryBuffer = new StringBuilder();
            queryBuffer.append("select distinct a.id as TaskName, a.starttime, a.endtime, c.craft as Craft, p.orgid as OrgId, "); 
            queryBuffer.append("\t\tcs.rank as Lvl, wo.intshift as ShiftName "); 
            queryBuffer.append("from    wplabor wp, skdactivity a, craft c, skdproject p, skdreservation r, skdresource rs, craftskill cs, workorder wo "); 
            queryBuffer.append("where   a.skdprojectid = p.skdprojectid and rs.skdprojectid = p.skdprojectid "); 
            queryBuffer.append("        and rs.objectid = c.craftid and a.id = r.skdactivityid and r.skdprojectid = p.skdprojectid "); 
            // These patterns use LIKE with '_%' after the craft on every platform, with no
            // locate_in_string branch. The craft column is still joined in with the platform's
            // concatenation operator.
            queryBuffer.append("        and r.skdresourceid like 'CRAFT_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.craft");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' ");
            queryBuffer.append("        and wp.wplaboruid=r.objectid and wp.craft = cs.craft "); 
            queryBuffer.append("        and (wp.skilllevel = cs.skilllevel or (wp.skilllevel is null and cs.skilllevel is null)) "); 
            queryBuffer.append("        and wp.orgid = cs.orgid "); 
            queryBuffer.append("        and wo.workorderid = a.objectid "); 
            queryBuffer.append("        and rs.id like 'CRAFT_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.craft");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' "); 
            queryBuffer.append("        and a.status in ('INPRG', 'COMP') ");
            queryBuffer.append("        and p.skdprojectid = ? ");
			queryBuffer.append("order by a.id, c.craft "); 
			
   		  	stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong( 1, projectId);

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  		sqlLogger.info( queryBuffer );
   		  	}

   			startTimeSql = System.currentTimeMillis();

			rs = stmt.executeQuery();
			
			endTimeSql = System.currentTimeMillis();
			
			long timeTaken = (endTimeSql - startTimeSql);
			
			while (rs.next()) 
			{
				String skillName = "CF_" + rs.getString("Craft") + "_" + rs.getString("OrgId");
				String taskName = rs.getString("TaskName");
				int level = rs.getInt("Lvl");
                String shiftName = rs.getString("ShiftName");
				Date startDate = rs.getTimestamp("starttime");
				Date endDate = rs.getTimestamp("endtime");
                // A null interruptible shift becomes "", so both the table and the debug line
                // receive a string.
                if( shiftName == null ) {
                    shiftName = "";
                }
				
				// workPeriodDate is set whenever this runs, because loadExistingSchedule checks it
				// first. after() is strict, so an activity starting exactly at the earliest work
				// period start is not written.
				if( (startDate != null) &&
				     startDate.after( workPeriodDate )) {
                    if( doCplexCloud == false ) {
                        IloTable existingScheduleDOTable = getScenarioRepositoryTable("app.EXISTINGSCHEDULEDO");
                        IloRow row = existingScheduleDOTable.makeNewRow();
                        row.setValue("TASKNAME", taskName);
                        row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString( startDate, Locale.getDefault() ));
                        row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString( endDate, Locale.getDefault() ));
                        row.setValue("SKILLNAME", skillName); 
                        row.setValue("SHIFTNAME", shiftName); 
                        row.setValue("LVL", level); 
                        existingScheduleDOTable.addRow(row);
                    } 

                    if( debug ) {
                        debugPrint( "<" );
                        debugPrint( "\"" + taskName + "\"," );
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( startDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( endDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ skillName + "\",");
                        debugPrint( "\"" + shiftName + "\"," ); 
                        debugPrint( "" + level );
                        debugPrint( ">" );
                        debugPrint( "," );
                        debugPrintln();
                    }  
                }
                
				count++;
			}
		
			rs.close();
			stmt.close();		
			rs=null;
			stmt=null;

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  	    Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID( connection ), "Work Plan", "craft existing schedule", projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
   		  	}

            SKDAppService.logDebugStatementForTime( sqlLogger, userInfo, connection, String.valueOf( projectId ), timeTaken, queryBuffer.toString());

		}
		finally
		{
			try
			{
				if( rs != null )
				{
					rs.close();
				}
			} catch( Exception e )
			{

			}
			try
			{
				if( stmt != null )
				{
					stmt.close();
				}
			} catch( Exception e )
			{

			}
		}
	}

	
	/**
	 *  This procedure lets us load the "existing schedule" into the repository. 
	 */
	
	private void loadExistingScheduleCrew() throws Exception
	{
		/******************************************************
		 * SEE IF WORK IS ALREADY SCHEDULED 				  *
		 * This will only look at records in work plan labor  * 
		 * Add it to the existing schedule.					  *
		 ******************************************************/
		PreparedStatement stmt = null;
		// Crew version: INPRG and COMP activities that reserve AMCREWT_ resources whose labor line
		// carries the crew type. Rows use level 1 and the skill name CR_<crewtype>_<orgid>. The
		// same strict after-workPeriodDate filter and fetched-row count apply.
		ResultSet rs = null;
	    long startTimeSql=0;  
		long endTimeSql=0;
	    MXLogger sqlLogger = getSqlLogger();

		int count = 0;
		try 
		{
			/******************************************************
			 * GET THE EXISTING SCHEDULED WORK 					  *
			 * SKDRESOURCE and SKDACTIVITY 						  *
			 * The ID gives us the TASK name, and the OBJECTID    * 
			 * is the CREWTYPE we have by the WPLABORUID pulled   *
			 * from the id.                                       *
			 ******************************************************/
			MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            String STRING_CONCATENATION_CHAR = "||";
            // platform 2 concatenates strings with "+"
            if( dbType == 2 ) {
            	STRING_CONCATENATION_CHAR = "+";
            }

			StringBuilder queryBuffer = new StringBuilder();
            queryBuffer.append("select \tdistinct a.id as TaskName, a.starttime, a.endtime, "); 
            queryBuffer.append("\t\tc.amcrewtype as CrewType, p.orgid as OrgId, wo.intshift as ShiftName "); 
            queryBuffer.append(" from   wplabor wp, skdactivity a, amcrewt c, skdproject p, skdreservation r, skdresource rs, workorder wo "); 
            queryBuffer.append(" where  a.skdprojectid = p.skdprojectid and rs.skdprojectid = p.skdprojectid and rs.objectid = c.amcrewtid "); 
            queryBuffer.append(" \t\tand a.id=r.skdactivityid  and r.skdprojectid=p.skdprojectid "); 
            queryBuffer.append(" \t\tand r.skdresourceid like 'AMCREWT_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.amcrewtype");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' ");
            queryBuffer.append(" \t\tand wp.wplaboruid=r.objectid  and wp.amcrewtype = c.amcrewtype  and wp.orgid = p.orgid "); 
            queryBuffer.append(" \t\tand wo.workorderid = a.objectid "); 
            queryBuffer.append(" \t\tand rs.id like 'AMCREWT_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.amcrewtype");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' "); 
            queryBuffer.append(" \t\tand p.skdprojectid = ? "); 
            queryBuffer.append("        and a.status in ('INPRG', 'COMP') ");
            queryBuffer.append(" order by a.id, c.amcrewtype"); 
			
   		  	stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong( 1, projectId);

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  		sqlLogger.info( queryBuffer );
   		  	}

   			startTimeSql = System.currentTimeMillis();

			rs = stmt.executeQuery();
			
			endTimeSql = System.currentTimeMillis();
			
			long timeTaken = (endTimeSql - startTimeSql);
			
			while (rs.next()) 
			{
				String skillName = "CR_" + rs.getString("CrewType") + "_" + rs.getString("OrgId");
				String taskName = rs.getString("TaskName");
				int level = 1;
                String shiftName = rs.getString("ShiftName");
				Date startDate = rs.getTimestamp("starttime");
				Date endDate = rs.getTimestamp("endtime");
                if( shiftName == null ) {
                    shiftName = "";
                }
				
				if( (startDate != null) && startDate.after( workPeriodDate ) ) {
                    if( doCplexCloud == false ) {
                        IloTable existingScheduleDOTable = getScenarioRepositoryTable("app.EXISTINGSCHEDULEDO");
                        IloRow row = existingScheduleDOTable.makeNewRow();
                        row.setValue("TASKNAME", taskName);
                        row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString( startDate, Locale.getDefault() ));
                        row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString( endDate, Locale.getDefault() ));
                        row.setValue("SKILLNAME", skillName); 
                        row.setValue("SHIFTNAME", shiftName); 
                        row.setValue("LVL", level); 
                        existingScheduleDOTable.addRow(row);
                    }

                    if( debug ) {
                        debugPrint( "<" );
                        debugPrint( "\"" + taskName + "\"," );
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( startDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( endDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ skillName + "\",");
                        debugPrint( "\"" + shiftName + "\"," ); 
                        debugPrint( "" + level );
                        debugPrint( ">" );
                        debugPrint( "," );
                        debugPrintln();
                    }  
                }
	
				count++;
			}
		
			rs.close();
			stmt.close();		
			rs=null;
			stmt=null;

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  	    Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID( connection ), "Work Plan", "crew existing schedule", projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
   		  	}

            SKDAppService.logDebugStatementForTime( sqlLogger, userInfo, connection, String.valueOf( projectId ), timeTaken, queryBuffer.toString());

		}
		finally
		{
			try
			{
				if( rs != null )
				{
					rs.close();
				}
			} catch( Exception e )
			{

			}
			try
			{
				if( stmt != null )
				{
					stmt.close();
				}
			} catch( Exception e )
			{

			}
		}
	}
	

	/**
	 *  This procedure lets us load the "existing schedule" into the repository. 
	 */

	private void loadExistingScheduleTool() throws Exception
	{
		/******************************************************
		 * SEE IF WORK IS ALREADY SCHEDULED 				  *
		 * This will only look at records in work plan tools  *
		 * Add it to the existing schedule.					  *
		 ******************************************************/
		PreparedStatement stmt = null;
		// Tool version: INPRG and COMP activities that reserve TOOLITEM_ resources through work
		// plan tool lines. Rows are written with the skill name TL_<itemnum>_<orgid> and level 1,
		// under the same strict date filter and fetched-row count.
		ResultSet rs = null;
	    long startTimeSql=0;  
		long endTimeSql=0;
	    MXLogger sqlLogger = getSqlLogger();

		int count = 0;
		
		try 
		{
			/******************************************************
			 * GET THE EXISTING SCHEDULED WORK 					  *
			 * SKDRESOURCE and SKDACTIVITY 						  *
			 * The ID gives us the TASK name, and the OBJECTID    * 
			 * is the ITEMID we have by the WPITEMID pulled       *
			 * from the id.                                       *
			 ******************************************************/
			MXServer mxServer = MXServer.getMXServer();
            int dbType = mxServer.getDBPlatform();
            String STRING_CONCATENATION_CHAR = "||";
            // platform 2 concatenates strings with "+"
            if( dbType == 2 ) {
            	STRING_CONCATENATION_CHAR = "+";
            }

			StringBuilder queryBuffer = new StringBuilder();
            queryBuffer.append("select \tdistinct ");
            queryBuffer.append("\t\ta.id as TaskName, ");
            queryBuffer.append("\t\ta.starttime, a.endtime, ");
            queryBuffer.append("\t\tc.itemnum as ToolItem, ");
            queryBuffer.append("\t\tp.orgid as OrgId, ");
            queryBuffer.append("\t\two.intshift as ShiftName ");
            queryBuffer.append("from \twptool wp, skdactivity a, toolitem c, skdproject p, skdreservation r, skdresource rs, workorder wo ");
            queryBuffer.append("where   a.skdprojectid = p.skdprojectid and rs.skdprojectid = p.skdprojectid and rs.objectid = c.itemid and a.id = r.skdactivityid ");
            queryBuffer.append("        and r.skdprojectid = p.skdprojectid ");
            queryBuffer.append("        and r.skdresourceid like 'TOOLITEM_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.itemnum");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' ");
            queryBuffer.append("        and wp.wpitemid = r.objectid ");
            queryBuffer.append("        and rs.id like 'TOOLITEM_'");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("c.itemnum");
            queryBuffer.append(STRING_CONCATENATION_CHAR);
            queryBuffer.append("'_%' ");
            queryBuffer.append("        and wo.workorderid = a.objectid ");
            queryBuffer.append("        and a.status in ('INPRG', 'COMP') ");
            queryBuffer.append("        and p.skdprojectid = ? ");

			queryBuffer.append("order by a.id, c.itemnum");
			
   		  	stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong( 1, projectId);

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  		sqlLogger.info( queryBuffer );
   		  	}

   			startTimeSql = System.currentTimeMillis();

			rs = stmt.executeQuery();
			
			endTimeSql = System.currentTimeMillis();
			
			long timeTaken = (endTimeSql - startTimeSql);
			
			while (rs.next()) 
			{
				String skillName = "TL_" + rs.getString("ToolItem") + "_" + rs.getString("OrgId");
				String taskName = rs.getString("TaskName");
				int level = 1;
                String shiftName = rs.getString("ShiftName");
				Date startDate = rs.getTimestamp("starttime");
				Date endDate = rs.getTimestamp("endtime");
                if( shiftName == null ) {
                    shiftName = "";
                }
				
				if( (startDate != null) && startDate.after( workPeriodDate )) {
                    if (doCplexCloud == false) {

                        IloTable existingScheduleDOTable = getScenarioRepositoryTable("app.EXISTINGSCHEDULEDO");
                        IloRow row = existingScheduleDOTable.makeNewRow();
                        row.setValue("TASKNAME", taskName);
                        row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startDate, Locale.getDefault()));
                        row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endDate, Locale.getDefault()));
                        row.setValue("SKILLNAME", skillName);
                        row.setValue("SHIFTNAME", shiftName);
                        row.setValue("LVL", level);
                        existingScheduleDOTable.addRow(row);
                    }

                    if( debug ) {
                        debugPrint( "<" );
                        debugPrint( "\"" + taskName + "\"," );
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( startDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ MXODMModelDateConverter.convertDateToString( endDate, Locale.getDefault() ) + "\","); 
                        debugPrint( "\""+ skillName + "\",");
                        debugPrint( "\"" + shiftName + "\"," ); 
                        debugPrint( "" + level );
                        debugPrint( ">" );
                        debugPrint( "," );
                        debugPrintln();
                    }  
                }
	
				count++;
			}
		
			rs.close();
			stmt.close();		
			rs=null;
			stmt=null;

            UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

   		  	if ( sqlLogger.isInfoEnabled() ) {
   		  	    Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID( connection ), "Work Plan", "tool existing schedule", projectId, count, timeTaken };
                SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
   		  	}

            SKDAppService.logDebugStatementForTime( sqlLogger, userInfo, connection, String.valueOf( projectId ), timeTaken, queryBuffer.toString());

		}
		finally
		{
			try
			{
				if( rs != null )
				{
					rs.close();
				}
			} catch( Exception e )
			{

			}
			try
			{
				if( stmt != null )
				{
					stmt.close();
				}
			} catch( Exception e )
			{

			}
		}
	}


	
	/*
	 *  load modified availability objects.
	 */
	private void loadModAvailForCraftskill() throws Exception {
		// Counts modified-availability entries from modavail, for people whose personcal entry
		// uses the project's calendar and shifts. Entries are grouped by craft, organisation, work
		// date, start, hours, rank, reason and project name, and NUM and LVL go to
		// MODIFIEDAVAILDO. After its own rows it calls loadCrewModAvailForCrewtype, so the crew
		// counts land in the same debug section before the closing brace is printed.
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql=0;
		long endTimeSql=0;
		long timeTaken=0;
		MXLogger sqlLogger = getSqlLogger();

		int count = 0;

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		String STRING_CONCATENATION_CHAR = "||";

		// 2: SQL Server, 1: Oracle, 3: DB2
		if (dbType == 2) {
			STRING_CONCATENATION_CHAR = "+";
		}  

		try {
			String query= "";

			query = " select count(*) as Num, "
					+ "lc.craft as craft, "
					+ "lc.orgid, "
					+ "m.starttime as starttime, "
					+ "m.workhours*60*60 as hours, "
					+ "cs.rank as lvl,  "
					+ "m.workdate as workdate, "
					+ "s.maxvalue as reasoncode, "
					+ "ps.name as ProjectName  "
					+ "from personcal pc, "
					+ "skdprojectshifts ps,  "
					+ "labor l, "
					+ "skdproject p,"
					+ "laborcraftrate lc, "
					+ "craftskill cs, "
					+ "modavail m, "
					+ "skdreservation sr,"
					+ "synonymdomain s  "
					+ "where  p.name = ps.name and "
					+ "ps.shiftnum = pc.shiftnum and "
					+ "l.laborcode = lc.laborcode and "
					+ "lc.defaultcraft = 1  "
					+ "and m.personid= pc.personid and "
					+ "l.personid = pc.personid "
					+ "	and pc.calnum = p.calnum  "
					+ "and lc.craft= cs.craft and "
					+ "(lc.skilllevel = cs.skilllevel  "
					+ "or  ( lc.skilllevel is null and cs.skilllevel is null)) "
					+ "	and lc.orgid = cs.orgid  "
					+ "and s.domainid='RSNCODE' and s.value=m.reasoncode  "
					+ "and sr.skdresourceid like 'CRAFT_' "
					+ STRING_CONCATENATION_CHAR
					+ " lc.craft "
					+ STRING_CONCATENATION_CHAR
					+ " '%'  "
					+ "and sr.skdprojectid=p.skdprojectid   "
					+ "and p.skdprojectid = ? ";

			// Only entries on or after the date of the project's startdateacm are read, and the
			// current database date is used when that column is null. Each platform truncates the
			// timestamp to its calendar day with its own functions, so a start at 14:30 still
			// admits entries from earlier that day.
			String startdate="startdateacm";
			if (dbType == 2) {
				query=query + " and (m.workdate >=   case  " +
						"when p."+startdate+" is not null " +
						" then cast(convert(varchar(10), p."+startdate+" , 101) as date)  else getdate() end ) "; 
			}    else if (dbType == 1) {
				query=query + " and (m.workdate >=   case  " +
						"when p."+startdate+" is not null " +
						" then to_date(to_char(p."+startdate+" , 'MM/DD/YYYY'),'MM/DD/YYYY')  " +
						"else sysdate end )"; 
			}  else if ( dbType == 3) { 
				query=query + " and (m.workdate >=   case  " +
						"when p."+startdate+" is not null " +
						" then date(p."+startdate+" ) else current date end)"; 
			}  

			query = query + " group by lc.craft, lc.orgid, m.workdate,m.starttime,m.workhours, cs.rank, s.maxvalue,ps.name";
			if (getSqlLogger().isInfoEnabled()) 
				getSqlLogger().info(query);

			startTimeSql=System.currentTimeMillis();
			stmt = connection.prepareStatement(query);
			endTimeSql=System.currentTimeMillis();
			timeTaken=endTimeSql-startTimeSql;

			stmt.setLong(1, projectId);

			rs = stmt.executeQuery();
			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TModifiedavaildo {");
				debugPrintln("    string skillname;");
				debugPrintln("    int lvl;");
				debugPrintln("    int num;");
				debugPrintln("    string startdate;");
				debugPrintln("    int duration;");
				debugPrintln("    int isworktime;");
				debugPrintln("};");
				debugPrintln("{TModifiedavaildo} boModifiedavail = ...;");
				debugPrintln("*/");
				debugPrintln("boModifiedavail = {");
			}

			while (rs.next()) {
				String craft = "CF_" +rs.getString("craft") + "_" + rs.getString("OrgId");
				int num = rs.getInt("Num");
				int level = rs.getInt("Lvl");
				// The entry start is built from workdate and starttime and converted to the user's
				// time zone, the same way work periods are, so both tables use the same clock.
				Date startTime = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("starttime"));
				startTime = DateUtility.convertDateToUserTimezone(startTime, this.inputProcessParameters.getUserInfo().getLocale(), this.inputProcessParameters.getUserInfo().getTimeZone());
				String projectName=rs.getString("ProjectName");
				int isWorking = 0;
				String reasonCode = rs.getString("reasoncode");
				// reasoncode is the maxvalue of the RSNCODE synonym, so any reason whose maxvalue
				// is WORK, in any letter case, marks working time (1), and every other reason
				// marks non-working time (0). A null maxvalue would raise NullPointerException
				// here.
				if (reasonCode.equalsIgnoreCase("WORK")) {
					isWorking = 1;
				}

				// work hours already converted to seconds in the query
				int timeDuration = rs.getInt("hours");

				if (!doCplexCloud) {
					IloTable modavailDoTable = getScenarioRepositoryTable("app.MODIFIEDAVAILDO");
					IloRow row = modavailDoTable.makeNewRow();
					row.setValue("SKILLNAME", craft);
					row.setValue("NUM", num);
					row.setValue("LVL", level);
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
					row.setIntValue("DURATION", timeDuration);
					row.setIntValue("ISWORKTIME", isWorking);
					modavailDoTable.addRow(row);
				}
				if (debug) {
					debugPrint("<");
					debugPrint("\"" + craft + "\"" + ",");
					debugPrint(level + ",");
					debugPrint( num + ",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\"" + ",");
					debugPrint(timeDuration + ",");
					debugPrint(isWorking);
					debugPrint(">");
					debugPrintln();
				}
				count++;
			} 
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params={userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan","ModAvail",projectId,count,timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger,  "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,query);

			loadCrewModAvailForCrewtype();
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

		} finally {
			try { if (rs != null) rs.close(); } catch (Exception e) { /*ignore*/ }
			try { if (stmt != null) stmt.close(); } catch (Exception e) { /*ignore*/ }
		}
	}


	/*
	 *  load modified availability objects.
	 */
	private void loadCrewModAvailForCrewtype() throws Exception {
		// Crew counterpart of the method above. It counts amcrewmodavail entries per crew type,
		// organisation, date, start, hours, reason and project name, for crews on the project's
		// shifts in its organisation. Rows carry level 1 and the CR_ skill name, with the same
		// start-date floor and reason rule.
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql=0;
		long endTimeSql=0;
		long timeTaken=0;
		MXLogger sqlLogger = getSqlLogger();

		int count = 0;
		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		String STRING_CONCATENATION_CHAR = "||";

		// 2: SQL Server, 1: Oracle, 3: DB2
		if (dbType == 2) {
			STRING_CONCATENATION_CHAR = "+";
		}
		try {
			String startdate="startdateacm";
			String query="";

			query = " select  count(*) as Num, "
					+ "l.amcrewtype as amcrewtype, "
					+ "l.orgid orgid, "
					+ "m.starttime as starttime, "
					+ "m.workhours*60*60 as hours, "
					+ "m.workdate as workdate, s.maxvalue as reasoncode,"
					+ " ps.name as ProjectName   "
					+ "from skdprojectshifts ps,"
					+ "  amcrew l, "
					+ "skdproject p, "
					+ "amcrewmodavail m,"
					+ "skdreservation sr, "
					+ "synonymdomain s " 
					+ " where  p.name = ps.name and"
					+ " l.orgid=p.orgid and l.shiftnum = ps.shiftnum and"
					+ " m.amcrew= l.amcrew and m.orgid=p.orgid  "
					+ " and s.domainid='RSNCODE' and s.value=m.reasoncode and "
					+ "  sr.skdprojectid=p.skdprojectid  "
					+ " and sr.skdresourceid  like 'AMCREWT_' "
					+ STRING_CONCATENATION_CHAR
					+ " l.amcrewtype "
					+ STRING_CONCATENATION_CHAR
					+ " '%' " 
					+ " and p.skdprojectid = ? ";

			if (dbType == 2) {
				query=query + " and (m.workdate >=   case  " +
						"when p."+startdate+" "+" is not null " +
						" then cast(convert(varchar(10), p."+startdate+" , 101) as date)  else getdate() end ) "; 
			}    else if (dbType == 1) {
				query=query + " and (m.workdate >=   case  " +
						"when p."+startdate+" "+" is not null " +
						" then to_date(to_char(p."+startdate+" , 'MM/DD/YYYY'),'MM/DD/YYYY')  " +
						"else sysdate end )"; 
			} else if ( dbType == 3) { 
				query=query + " and (m.workdate >=   case  " +
						"when p."+startdate+" "+" is not null " +
						" then date(p."+startdate+" ) else current date end)"; 
			} 

			query += "	group by l.amcrewtype,l.orgid, m.workdate,m.starttime, m.workhours, s.maxvalue,ps.name";
			if (getSqlLogger().isInfoEnabled()) 
				getSqlLogger().info(query);

			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);

			startTimeSql=System.currentTimeMillis();
			rs = stmt.executeQuery(); 

			endTimeSql=System.currentTimeMillis();
			timeTaken=endTimeSql-startTimeSql;

			while (rs.next()) {
				String amcrewtype = "CR_" + rs.getString("amcrewtype") + "_" + rs.getString("OrgId");
				Date startTime = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("starttime"));
				startTime = DateUtility.convertDateToUserTimezone(startTime, this.inputProcessParameters.getUserInfo().getLocale(), this.inputProcessParameters.getUserInfo().getTimeZone());
				String projectName=rs.getString("ProjectName");
				int isWorking = 0;
				int num = rs.getInt("Num");
				int level = 1;
				String reasonCode = rs.getString("reasoncode");
				if (reasonCode.equalsIgnoreCase("WORK")) {
					isWorking = 1;
				}

				// work hours already converted to seconds in the query
				int timeDuration = rs.getInt("hours");

				if (!doCplexCloud) {
					final IloTable modavailDoTable = getScenarioRepositoryTable("app.MODIFIEDAVAILDO");
					final IloRow row = modavailDoTable.makeNewRow();
					row.setValue("SKILLNAME", amcrewtype);
					row.setValue("NUM", num);
					row.setValue("LVL", level);
					row.setValue("STARTDATE",
							MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
					row.setIntValue("DURATION", timeDuration);
					row.setIntValue("ISWORKTIME", isWorking);
					modavailDoTable.addRow(row);
				}
				if (debug) {
					debugPrint("<");
					debugPrint("\"" + amcrewtype + "\"" + ",");
					debugPrint(level + ",");
					debugPrint( num + ",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\"" + ",");
					debugPrint(timeDuration + ",");
					debugPrint(isWorking);
					debugPrint(">");
					debugPrintln();
				}
				count++;
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params={userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan","CrewModAvail",projectId,count,timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger,  "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,query);
		} finally {
			try { if (rs != null) rs.close(); } catch (Exception e) { /*ignore*/ }
			try { if (stmt != null) stmt.close(); } catch (Exception e) { /*ignore*/ }
		}
	}

	/*
	 * Resources: craft labors, crew type crews and tool items
	 */
	private void loadResource() throws Exception {
		// Opens the resourcedo debug section. Only for projects without alternate availability
		// does it list the individual labors, crews and tool assets per shift; when alternateavail
		// is set, the section stays empty.
		if (debug) {
			debugPrintln("/*");
			debugPrintln("tuple TResourcedo {");
			debugPrintln("    key string laborcode;");
			debugPrintln("    key string shiftname;");
			debugPrintln("    key string skillname;");
			debugPrintln("    key int lvl;");
			debugPrintln("};");
			debugPrintln("{TResourcedo} resourcedo = ...;");
			debugPrintln("*/");
			debugPrintln("resourcedo = {");
		}

		if (!this.alternateavail) {
			loadShiftCapacityforCraftLabors();
			loadShiftCapacityforCrewTypeCrews();
			loadShiftCapacityforToolItems();
		}

		if (debug) {
			debugPrintln("};");
			debugPrintln();
			debugPrintln();
		}
	}

	/*
	 *  load modified availability objects.
	 */
	private void loadModAvail() throws Exception {
		// Reads modified availability per person, one distinct row per craft, person, date, start,
		// hours, rank, reason and project. Rows go to MODIFIEDAVAILDO with the person id in
		// LABORCODE and no NUM field. When alternateavail is set, the query still runs but its
		// rows are not read, no count is logged and no crew entries are loaded, which leaves the
		// debug section empty.
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql=0;
		long endTimeSql=0;
		long timeTaken=0;
		MXLogger sqlLogger = getSqlLogger();

		int count = 0;
		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		String STRING_CONCATENATION_CHAR = "||";

		// 2: SQL Server, 1: Oracle, 3: DB2
		if (dbType == 2) {
			STRING_CONCATENATION_CHAR = "+";
		}

		try {
			String query= "";

			// The distinct replaces the count and grouping of the per-craft variant, so each
			// person's entry appears once instead of being folded into a headcount.
			query = " select  distinct lc.craft as craft, "
					+ "lc.orgid, "
					+ "m.starttime as starttime, "
					+ "m.personid as labor, "
					+ "m.workhours*60*60 as hours, cs.rank as lvl,"
					+ "  m.workdate as workdate, "
					+ "s.maxvalue as reasoncode, "
					+ "ps.name as ProjectName  "
					+ "from personcal pc, "
					+ "skdprojectshifts ps,  "
					+ "labor l, "
					+ "skdproject p,"
					+ "laborcraftrate lc, "
					+ "craftskill cs, "
					+ "modavail m,"
					+ " skdreservation sr,"
					+ "synonymdomain s  "
					+ "where  p.name = ps.name and "
					+ "ps.shiftnum = pc.shiftnum and "
					+ "l.laborcode = lc.laborcode and "
					+ "lc.defaultcraft = 1  "
					+ "and m.personid= pc.personid and "
					+ "l.personid = pc.personid and pc.calnum = p.calnum  "
					+ "and lc.craft= cs.craft and (lc.skilllevel = cs.skilllevel "
					+ "or ( lc.skilllevel is null and cs.skilllevel is null)) "
					+ "	and lc.orgid = cs.orgid  "
					+ "and s.domainid='RSNCODE' and s.value=m.reasoncode  and "
					+ "sr.skdresourceid like 'CRAFT_' "
					+ STRING_CONCATENATION_CHAR
					+ " lc.craft "
					+ STRING_CONCATENATION_CHAR
					+ " '%' "
					+ " and sr.skdprojectid=p.skdprojectid  "
					+ "and p.skdprojectid = ? ";

			String startdate="startdateacm";
			if (dbType == 2) {
				query=query + " and (m.workdate >=   case  " +
						"when p."+startdate+" is not null " +
						" then cast(convert(varchar(10), p."+startdate+" , 101) as date)  else getdate() end ) "; 
			}    else if (dbType == 1) {
				query=query + " and (m.workdate >=   case  " +
						"when p."+startdate+" is not null " +
						" then to_date(to_char(p."+startdate+" , 'MM/DD/YYYY'),'MM/DD/YYYY')  " +
						"else sysdate end )"; 
			}  

			else if ( dbType == 3) { 
				query=query + " and (m.workdate >=   case  " +
						"when p."+startdate+" is not null " +
						" then date(p."+startdate+" ) else current date end)"; 
			}  

			if (getSqlLogger().isInfoEnabled()) 
				getSqlLogger().info(query);

			startTimeSql=System.currentTimeMillis();
			stmt = connection.prepareStatement(query);
			endTimeSql=System.currentTimeMillis();
			timeTaken=endTimeSql-startTimeSql;

			stmt.setLong(1, projectId);

			rs = stmt.executeQuery();
			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TModifiedavaildo {");
				debugPrintln("    string skillname;");
				debugPrintln("    int lvl;");
				debugPrintln("    String laborcode;");
				debugPrintln("    string startdate;");
				debugPrintln("    int duration;");
				debugPrintln("    int isworktime;");
				debugPrintln("};");
				debugPrintln("{TModifiedavaildo} modifiedavaildo = ...;");
				debugPrintln("*/");
				debugPrintln("modifiedavaildo = {");
			}

			// loadCrewModAvail runs inside this branch, so its crew tuples land in the same
			// modifiedavaildo debug section before the closing brace.
			if (!this.alternateavail) {
				while (rs.next()) {
					String craft = "CF_" +rs.getString("craft") + "_" + rs.getString("OrgId");
					int level = rs.getInt("Lvl");
					// The labor column is m.personid, so LABORCODE holds the person id from
					// modavail.
					String labor = rs.getString("labor");

					Date startTime = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("starttime"));
					startTime = DateUtility.convertDateToUserTimezone(startTime, this.inputProcessParameters.getUserInfo().getLocale(), this.inputProcessParameters.getUserInfo().getTimeZone());
					String projectName=rs.getString("ProjectName");

					int isWorking = 0;
					String reasonCode = rs.getString("reasoncode");
					if (reasonCode.equalsIgnoreCase("WORK")) {
						isWorking = 1;
					}
					// work hours already converted to seconds in the query
					int timeDuration = rs.getInt("hours");

					if (!doCplexCloud) {
						IloTable modavailDoTable = getScenarioRepositoryTable("app.MODIFIEDAVAILDO");
						IloRow row = modavailDoTable.makeNewRow();
						row.setValue("SKILLNAME", craft);
						row.setValue("LABORCODE", labor);
						row.setValue("LVL", level);
						row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
						row.setIntValue("DURATION", timeDuration);
						row.setIntValue("ISWORKTIME", isWorking);
						modavailDoTable.addRow(row);				
					}	
					if (debug) {
						debugPrint("<");
						debugPrint("\"" + craft + "\"" + ",");
						debugPrint( level + ",");
						debugPrint("\"" + labor + "\"" + ",");
						debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\"" + ",");
						debugPrint( timeDuration + ",");
						debugPrint( isWorking);
						debugPrint(">");
						debugPrintln();
					}
					count++;
				}
				UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
				if (sqlLogger.isInfoEnabled()) {
					Object []params={userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan","ModAvail",projectId,count,timeTaken};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,query);

				loadCrewModAvail();
			}
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}
		} finally {
			try { if (rs != null) rs.close(); } catch (Exception e) { /*ignore*/ }
			try { if (stmt != null) stmt.close(); } catch (Exception e) { /*ignore*/ }
		}
	}

	/**
	 * Per-crew modified availability: one distinct row per crew type, crew, date, start, hours,
	 * reason and project, from amcrewmodavail, for crews on the project's shifts in its
	 * organisation. Rows are written with the crew code in LABORCODE and level 1. The SQL is
	 * assembled from fixed clause strings, and the AMCREWT_ pattern is completed with the
	 * platform's concatenation operator.
	 */
	private void loadCrewModAvail() throws Exception {
		final String FROM_CLAUSE = "from skdprojectshifts ps,  amcrew l, skdproject p, amcrewmodavail m,skdreservation sr, synonymdomain s ";
		final String WHERE_CLAUSE = " where  p.name = ps.name and l.orgid=p.orgid and l.shiftnum = ps.shiftnum and m.amcrew= l.amcrew and m.orgid=p.orgid  ";
		final String AND_CLAUSE1=" and s.domainid='RSNCODE' and s.value=m.reasoncode and  ";
		final String AND_CLAUSE2=" sr.skdprojectid=p.skdprojectid  ";
		String AND_CLAUSE3=" and sr.skdresourceid  like 'AMCREWT_' ";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
        MXLogger sqlLogger = getSqlLogger();
        int count = 0;
        
 		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		// SQL Server concatenates strings with '+'
		String STRING_CONCATENATION_CHAR = "||";
		if (dbType == 2) {
			STRING_CONCATENATION_CHAR = "+";
		}
		
		try {
			String startdate = "startdateacm";
			String query = "";
			query = " select distinct l.amcrewtype as amcrewtype, l.orgid orgid, m.starttime as starttime, m.amcrew as amcrew, m.workhours*60*60 as hours, m.workdate as workdate, s.maxvalue as reasoncode, ps.name as ProjectName   "
					+ FROM_CLAUSE
					+ WHERE_CLAUSE
					+ AND_CLAUSE1
					+ AND_CLAUSE2
					+ AND_CLAUSE3
					+ STRING_CONCATENATION_CHAR + " l.amcrewtype " + STRING_CONCATENATION_CHAR + " '%'  and p.skdprojectid = ? ";
			
			if (dbType == 2) {
				query = query + " and (m.workdate >=   case  when p." +startdate+ "  is not null  then cast(convert(varchar(10), p."+startdate+" , 101) as date)  else getdate() end ) ";
		    }
			else if (dbType == 1) {
				query = query + " and (m.workdate >=   case  when p." +startdate+ "  is not null  then to_date(to_char(p."+startdate+" , 'MM/DD/YYYY'),'MM/DD/YYYY')  else sysdate end )";
			}
			else if (dbType == 3) {
				query = query + " and (m.workdate >=   case  when p." +startdate+ "  is not null  then date(p."+startdate+" ) else current date end)";
			}

			if (getSqlLogger().isInfoEnabled()) {
				getSqlLogger().info(query);
			}
		    stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
		   
			while (rs.next()) {
				// Crew entries get the CR_<crewtype>_<orgid> name, so they line up with the crew
				// capacity rows of the same type.
				String amcrewtype = "" + "CR_" + rs.getString("amcrewtype")+ "_" + rs.getString("OrgId");

				Date startTime = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("starttime"));
				startTime = DateUtility.convertDateToUserTimezone(startTime, inputProcessParameters.getUserInfo().getLocale(), inputProcessParameters.getUserInfo().getTimeZone());
				rs.getString("ProjectName");
				int isWorking = 0;
				String laborcode = rs.getString("amcrew");
				int level = 1;
				
				String reasonCode = rs.getString("reasoncode");
				if (reasonCode.equalsIgnoreCase("WORK")){
					isWorking = 1;
				}
				
				int timeDuration = rs.getInt("hours");

				
				if (!doCplexCloud) {
					final IloTable modavailDoTable = getScenarioRepositoryTable( "app.MODIFIEDAVAILDO");
                    final IloRow row = modavailDoTable.makeNewRow();
            
                    row.setValue("SKILLNAME", amcrewtype);
                    row.setValue("LABORCODE", laborcode);
                    row.setValue("LVL", level);
                    row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startTime, 
                            Locale.getDefault()));
                    row.setIntValue("DURATION", timeDuration);
                    row.setIntValue("ISWORKTIME", isWorking);

                    modavailDoTable.addRow(row);
				}
			
				if (debug) {
					debugPrint("<");
					debugPrint("\"" + amcrewtype + "\",");
					debugPrint(level + ",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, 
			                Locale.getDefault()) + "\",");
					debugPrint(timeDuration + ",");
					debugPrint(isWorking);
					debugPrint(">");
					debugPrintln();
				}
				
				count++;
			}

		    UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

		    if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", "CrewModAvail", projectId, count, timeTaken};
	            SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
		    }
		    SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId), timeTaken, query);
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (Exception ex) {}

			try {
				if (stmt != null) stmt.close();
			} catch (Exception ex) {}
		}
	}
	
	
    /**
     * Builds an OR of the saved LABOR where clauses of this project's SKDAVAILABILITY queries. Two
     * clauses A and B give "( ( A )  or ( B )  ) ". No rows give an empty string, which callers
     * test with length() to skip the filter. The clause text is later inserted into the callers'
     * SQL as read.
     */
    private String getLabQuery() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            StringBuffer queryBuffer = new StringBuffer();
            queryBuffer.append(" select whereclause as WhereClause ");
            queryBuffer.append(" from skdquery qry ");
            queryBuffer.append(" where ");
            queryBuffer.append(" qry.name= ? and qry.objectname='LABOR' and qry.skdobjectname='SKDAVAILABILITY'");

            
            stmt = connection.prepareStatement(queryBuffer.toString());
            stmt.setString(1, projectName);
            
            rs = stmt.executeQuery();
            StringBuffer skdLabQuery = new StringBuffer();
            skdLabQuery.append("( ");
            int i = 0;

            while (rs.next()) {
                if (i > 0) {
                    skdLabQuery.append(" or ");
                }

                String labWhereClause = rs.getString("WhereClause");
                skdLabQuery.append("( ");
                skdLabQuery.append(labWhereClause);
                skdLabQuery.append(" ) ");

                i++;
            }

            skdLabQuery.append(" ) ");
            
            // With no saved clause, the buffer already holds "(  ) ". It is cleared here so
            // callers see an empty string rather than an empty condition.
            if (i == 0) {
                skdLabQuery.setLength(0);
            }
            rs.close();
            stmt.close();
            rs = null;
            stmt = null;
            return skdLabQuery.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Same construction for AMCREW clauses. The crew capacity loader and the per-crew resource
     * loader use the result inside an IN subquery on amcrew.
     */
    private String getAMCrewQuery() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            StringBuffer queryBuffer = new StringBuffer();
            queryBuffer.append(" select whereclause as WhereClause ");
            queryBuffer.append(" from skdquery qry ");
            queryBuffer.append(" where ");
            queryBuffer.append(" qry.name= ? and qry.objectname='AMCREW' and qry.skdobjectname='SKDAVAILABILITY'");

            
            stmt = connection.prepareStatement(queryBuffer.toString());
            stmt.setString(1, projectName);
            
            rs = stmt.executeQuery();
            StringBuffer skdAMCrewQuery = new StringBuffer();
            skdAMCrewQuery.append("( ");
            int i = 0;
            
            while (rs.next()) {
                if (i > 0) {
                    skdAMCrewQuery.append(" or ");
                }

                String amCrewWhereClause = rs.getString("WhereClause");
                skdAMCrewQuery.append("( ");
                skdAMCrewQuery.append(amCrewWhereClause);
                skdAMCrewQuery.append(" ) ");

                i++;
            }

            skdAMCrewQuery.append(" ) ");
            
            if (i == 0) {
                skdAMCrewQuery.setLength(0);
            }
            rs.close();
            stmt.close();
            rs = null;
            stmt = null;
            return skdAMCrewQuery.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Same construction for TOOLITEM clauses. The two tool capacity loaders use the result inside
     * an IN subquery on itemnum.
     */
    private String getToolItemQuery() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            StringBuffer queryBuffer = new StringBuffer();
            queryBuffer.append(" select whereclause as WhereClause ");
            queryBuffer.append(" from skdquery qry ");
            queryBuffer.append(" where ");
            queryBuffer.append(" qry.name= ? and qry.objectname='TOOLITEM' and qry.skdobjectname='SKDAVAILABILITY'");

            
            stmt = connection.prepareStatement(queryBuffer.toString());
            stmt.setString(1, projectName);
            
            rs = stmt.executeQuery();
            StringBuffer skdToolItemQuery = new StringBuffer();
            skdToolItemQuery.append("( ");
            int i = 0;

            while (rs.next()) {
                if (i > 0) {
                    skdToolItemQuery.append(" or ");
                }

                String toolItemWhereClause = rs.getString("WhereClause");
                skdToolItemQuery.append("( ");
                skdToolItemQuery.append(toolItemWhereClause);
                skdToolItemQuery.append(" ) ");

                i++;
            }

            skdToolItemQuery.append(" ) ");
            
            if (i == 0) {
                skdToolItemQuery.setLength(0);
            }
            rs.close();
            stmt.close();
            rs = null;
            stmt = null;
            return skdToolItemQuery.toString();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
            }
        }
    }
    

	
    /**
     * Returns dtDate2 minus dtDate1 in whole seconds. The long division by 1000 happens before the
     * conversion to double, so the fraction is dropped toward zero: 1999 ms gives 1, and -1999 ms
     * gives -1. A later first date gives a negative result, which the overnight-shift adjustment
     * in loadWorkPeriod depends on. Results beyond the int range are clamped by Double.intValue.
     */
    private int getDatesDiff(Date dtDate1 ,Date dtDate2) throws MXException, RemoteException {
        int diffseconds = 0;

        double diff = (dtDate2.getTime() - dtDate1.getTime()) / 1000 ;
        diffseconds = (new Double(diff)).intValue();
        return diffseconds;
    }
	

}
