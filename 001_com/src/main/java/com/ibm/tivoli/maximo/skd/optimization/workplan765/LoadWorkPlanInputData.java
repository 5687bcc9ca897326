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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import psdi.app.common.DateUtility;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Builds the Work Plan optimization input for one project by running a fixed series of loaders.
 * Each loader writes rows to the scenario repository and, when debug is on, also writes the same
 * data as text.
 */
public class LoadWorkPlanInputData extends LoadODMAppInputData
{
	private String projectName = null;
	
	public static final String CRAFT = "CF_";
	public static final String CREW = "CR_";
	public static final String TOOL = "TL_";
	
	public static final String adapter = "Work Plan";
	HashMap<String, Date[]> woLocationWindowMap = new HashMap<String, Date[]>();	
	Date workPeriodDate = null;
	
	//value of the project's alternateavail column
	boolean alternateavail = false;
	

	/**
	 * PROJECTID must be a numeric string, or Long.valueOf throws NumberFormatException. The input
	 * parameters must be an SKDInputParamInfo, or the cast throws ClassCastException.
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
	 * Any failure, including a bad SQL statement or an unwritable debug file, is logged and
	 * rethrown as the single "failedtoloadworkplandata" application error, so the original
	 * exception type is lost to callers.
	 */
	@Override
	public String load() throws MXException
	{
		try
		{
			UserInfo userInfo = (UserInfo)MXServer.getMXServer().getSystemUserInfo();
			// These three flags are read before any loader runs because every loader checks
			// doCplexCloud.
			this.doCplexCloud = getDOcplexCloud(userInfo);
			this.useworkhours = getUseworkhours(userInfo);
			this.capnumsolution = getCapnumsolution(userInfo);
			if(debug)
			{
				String debugfile = "workplan765";
				String tenant = null;
				if(MXServer.isMTEnabled())
				{
					tenant = "tenant-" + inputDataContext.getUserInfo().getTenantID();
				}
				// The debug file name depends on doCplexCloud, so that flag must be set before
				// this line.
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
			
			// Project data is loaded first so that projectName and alternateavail are set before
			// any later step runs.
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
			if(debug)
			{
				debugPrintln();
				debugPrintln();
				debugPrintln("/*......................... END ......................... */");
				debugPrintln();
				debugPrintln();
				// On success the writer is flushed and closed here, and again in the finally
				// block. Closing a PrintWriter a second time has no effect.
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
			// The finally block also closes the debug writer when a loader throws partway through,
			// so the partial file is still flushed.
			if(pw != null)
			{
				pw.flush();
				pw.close();
			}
		}

		return getInputFileName();
	}

	/**
	 * Reads the project header. If no row matches projectId, projectName stays null and
	 * alternateavail stays false.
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
				// A null alternateavail column comes back from getBoolean as false.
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
	 * Calendar breaks are queried only when the calendar-break parameter equals 1. For any other
	 * value, the count and time logged are 0 and the debug set is written empty.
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
				queryBuilder.append("select distinct c.shiftnum as shiftName, c.patterndayseq  as patternDaySeq, ");
				// workhours is turned into seconds, and getInt drops any fraction of a second. For
				// example, 1.5 hours becomes 5400 and 0.25 hours becomes 900.
				queryBuilder.append(" c.starttime as startTime, c.workhours*60*60 as durationSec ");
				queryBuilder.append(" from  calendarbreak c, skdproject p ");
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
					// A null or empty pattern day sequence is sent as -1 rather than 0. This keeps
					// it apart from a real day number.
					if(rs.getString("patternDaySeq") == null || rs.getString("patternDaySeq").equalsIgnoreCase("")){
						patternDaySeq = -1; 
					}else{
						patternDaySeq = rs.getInt("patternDaySeq");
					}
					Date startTime = rs.getTimestamp("startTime");
					// Break start times are moved into the user's time zone before they are
					// formatted. The maintenance and operational windows below are formatted
					// without that conversion.
					startTime = DateUtility.convertDateToUserTimezone(startTime, inputProcessParameters.getUserInfo().getLocale(), inputProcessParameters.getUserInfo().getTimeZone());
					int durationSec = rs.getInt("durationSec");
						
					// Rows go to the scenario repository table only when not running on CPLEX
					// cloud. The debug text is written in both cases.
					if(!doCplexCloud)
					{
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
						// Each tuple ends with a comma, including the last one, before the closing
						// brace.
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
			
			UserInfo userInfo = (UserInfo)MXServer.getMXServer().getSystemUserInfo();
			if(sqlLogger.isInfoEnabled()){
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "calendar break", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// The timing log runs even when the query was skipped. In that case the SQL text
			// passed is empty.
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
	 * Loads asset maintenance windows for the work orders in the project. Rows are used only when
	 * the AMS hard constraint is non-zero.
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
			// rs.next() is called before the flag is checked. When the constraint is off, at most
			// one row is fetched and none are used, so count stays 0 and the debug set is written
			// empty.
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
					// Start and end dates are formatted with the JVM default locale, the same as
					// in the debug output. This keeps both outputs matching.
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
	 * Loads asset operational windows for the project's work orders. Rows are used only when the
	 * AOS hard constraint is non-zero.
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
		    queryBuilder.append(" where a.objectid = w.workorderid and w.assetnum = c.assetnum and w.siteid = c.siteid and a.skdprojectid = ? ");
			stmt = connection.prepareStatement(queryBuilder.toString());
			stmt.setLong(1, projectId);
	
			if(sqlLogger.isInfoEnabled()){
				sqlLogger.info(queryBuilder.toString());
			}
			
			// Only the executeQuery call is timed. Fetching rows inside the loop is not included
			// in timeTaken.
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
			
			boolean loadaos = (inputParamInfo.getHardConstraintAOS() != 0 ) ? true : false ;
			// The flag is checked after rs.next(), so turning off AOS still produces an empty set
			// rather than skipping the set.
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
	 * Loads location maintenance windows, matched on work order location and site. Rows are used
	 * only when the LMS hard constraint is non-zero.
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
		    // Because of the distinct, the same location window shared by several work orders in
		    // the project is sent once.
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
			
			boolean loadlms = (inputParamInfo.getHardConstraintLMS() != 0 ) ? true : false ;
			// When LMS is 0, no rows are emitted, but the debug set still opens and closes.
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
			// Close failures are ignored so that an error from the query body is not replaced by
			// an error from cleanup.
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
	
}
