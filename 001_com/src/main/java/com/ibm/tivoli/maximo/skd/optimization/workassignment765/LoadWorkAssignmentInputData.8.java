package com.ibm.tivoli.maximo.skd.optimization.workassignment765;
import com.ibm.tivoli.maximo.optimization.util.MXODMInputLoadUtil;
import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import psdi.app.common.DateUtility;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

public class LoadWorkAssignmentInputData extends LoadODMAppInputData {

	//For holding the details of the current project
	protected String projectName = null;
	private String usewith = null;

	//For holding the unique service addresses
	ArrayList<String> ServiceAddressList = null;
	static String adapter = "Work Assignment";

	/**
	Project information:
	0. Org code
	2. Project Start Service Address
	3. Project End Service Address
	 */
	String[] projectInfo = null;

	/**
	 * Loads one BO_RESOURCE row per distinct crew and shift that belongs to the project, and
	 * records each crew's start service address in ServiceAddressList. ServiceAddressList must be
	 * non-null before this runs.
	 */
	private void loadCrewResource() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		
		// projectInfo is fetched once and reused by later loaders. Index 0 is the org, 2 the start
		// address and 3 the end address; index 1 is not read here.
		if(projectInfo == null) projectInfo = this.getProjectInfo();
		String orgid = projectInfo[0];
		String projectStartSA = projectInfo[2];
		String projectEndSA =projectInfo[3];

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		String STRING_CONCATENATION_CHAR = "||";
		// Platform 2 joins strings with "+" instead of "||"; the same choice is used when building
		// the resource id pattern in the query.
		if (dbType==2){
			STRING_CONCATENATION_CHAR = "+";
		}

		try {
			String query = "";
			// The dbType 3 branch matches crews with locate_in_string on the resource id, while
			// the other branch uses LIKE; both need a resource id containing the crew code
			// followed by an underscore. Both branches must select the same columns, because the
			// loop reads them by name.
			if (dbType==3){
				query = "select distinct " +
						"l.amcrew as laborcode, l.shiftnum ShiftName, l.amcrewtype craft," +
						"ps.name as ProjectName,1 as lvl ," +
						"l.startlocation startlocation, l.startlocsiteid startlocsiteid ," +
						"l.endlocation endlocation ,l.endlocsiteid endlocsiteid" +
						"  from skdprojectshifts ps,  skdproject p, skdreservation sr,skdresource res, " +
						"amcrew l   where  p.name = ps.name and ps.shiftnum = l.shiftnum  and l.orgid=p.orgid  and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid " +
						"and locate_in_string(res.id, ''" + STRING_CONCATENATION_CHAR+"l.amcrew"+STRING_CONCATENATION_CHAR+"'_',1)>0  and p.skdprojectid = ?  order by l.amcrewtype ";				
			}
			else {
			query = "select distinct " +
					"l.amcrew as laborcode, l.shiftnum ShiftName, l.amcrewtype craft," +
					"ps.name as ProjectName,1 as lvl ," +
					"l.startlocation startlocation, l.startlocsiteid startlocsiteid ," +
					"l.endlocation endlocation ,l.endlocsiteid endlocsiteid" +
					"  from skdprojectshifts ps,  skdproject p, skdreservation sr,skdresource res, " +
					"amcrew l   where  p.name = ps.name and ps.shiftnum = l.shiftnum  and l.orgid=p.orgid  and sr.skdprojectid=p.skdprojectid  and res.skdprojectid = p.skdprojectid " +
					"and res.id like ''" + STRING_CONCATENATION_CHAR+"l.amcrew"+STRING_CONCATENATION_CHAR+"'_%'  and p.skdprojectid = ?  order by l.amcrewtype ";
			}

			if (getSqlLogger().isInfoEnabled()) {
				getSqlLogger().info(query);
			}

			stmt = connection.prepareStatement(query);

			stmt.setLong(1, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = (endTimeSql - startTimeSql);

		
			while (rs.next()) {

				String laborcode = rs.getString("laborcode");
				String shiftName = rs.getString("shiftName");
				String craft = rs.getString("craft");
				String resType = "CREW";
				String serviceAddressIdFrom = MXODMInputLoadUtil.checkNullString(projectStartSA);
				String serviceAddressIdTo = MXODMInputLoadUtil.checkNullString(projectEndSA);

				// Called for each crew row before the row is written; the result is not used here.
				getWorkZone("AMCREW", laborcode, "", orgid, "");
				String startLocation = rs.getString("startlocation");
				String endLocation = rs.getString("endlocation");
				String startLocSite = rs.getString("startlocsiteid");
				String endLocSite = rs.getString("endlocsiteid");
				// If either project service address is empty, both addresses are replaced by the
				// crew's own start and end locations, so a project never mixes its own start with
				// a crew's end.
				if (projectStartSA.equals("") || projectEndSA.equals("")){
					serviceAddressIdFrom= MXODMInputLoadUtil.checkNullString(getStartEndSA(startLocation, startLocSite));
					serviceAddressIdTo = MXODMInputLoadUtil.checkNullString(getStartEndSA(endLocation, endLocSite));
				}
				int lvl = rs.getInt("lvl");
				// LVL is capped at 999. The query always returns 1 here, so the cap only matters
				// if the selected level changes.
				if (lvl>=999) lvl = 999;
				int isdefault = 1;
				// With doCplexCloud set, no repository row is written, but the debug output, the
				// address list and the count still run.
				if(!doCplexCloud) {
					// Generate table row
					IloTable resourceDoTable = getScenarioRepositoryTable("app.BO_RESOURCE");
					IloRow row = resourceDoTable.makeNewRow();

					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE", laborcode);
					row.setValue("SHIFTNAME", shiftName);
					row.setValue("CRAFT", craft);
					row.setValue("SERVICEADDRESSIDFROM",
							serviceAddressIdFrom);
					row.setValue("SERVICEADDRESSIDTO", serviceAddressIdTo);
					row.setIntValue("LVL", lvl);
					row.setIntValue("DEFAULTS", isdefault);
					resourceDoTable.addRow(row);
				}

				// Update list of unique service addresses
				if (serviceAddressIdFrom != null
						&& !serviceAddressIdFrom.equals("")
						&& !ServiceAddressList.contains(serviceAddressIdFrom))
					ServiceAddressList.add(serviceAddressIdFrom);

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\"" + shiftName + "\",");
					debugPrint("\"" + craft + "\",");
					debugPrint(lvl + ",");
					debugPrint("\"" + serviceAddressIdFrom + "\",");
					debugPrint("\"" + serviceAddressIdTo + "\",");
					debugPrint(isdefault);
					debugPrint(">");
					debugPrintln();

				}

				count++;
			}
			// this is outside the loop
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), adapter, "CrewResource",
						projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, String.valueOf(projectId), timeTaken, query);

		} finally {
			// Close failures are ignored so they cannot hide an exception thrown from the try
			// block.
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
	 * Loads modified availability rows for crews on the project's shifts that fall inside the
	 * project date window. A row counts as working time only when its reason code maps to WORK.
	 */
	private void loadCrewModAvail() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		String STRING_CONCATENATION_CHAR = "||";
		if (dbType==2){
			STRING_CONCATENATION_CHAR = "+";
		}

		try {
			String startdate = "startdate";
			String enddate = "enddate";

			// RLASSIGN projects bound the availability window with the startdateacm and enddateacm
			// columns instead of startdate and enddate. This needs usewith to be set, so
			// setProjectName must run first.
			if (usewith.equals("RLASSIGN")){
				startdate = "startdateacm";
				enddate = "enddateacm";
			}
			String query = "";
			
			
			// Crew availability is matched through the reservation's resource id, which starts
			// with "AMCREWT_" followed by the crew type.
			if (dbType==3){	
				query = " select distinct " +
						"l.amcrew as laborcode, m.starttime as starttime, m.workhours*60*60 as hours, " +
						"m.workdate as workdate, s.maxvalue as reasoncode, ps.name as ProjectName  " +
						" from skdprojectshifts ps,  amcrew l, skdproject p, amcrewmodavail m,skdreservation sr, synonymdomain s  " +
						"where  p.name = ps.name and l.orgid=p.orgid and l.shiftnum = ps.shiftnum and m.amcrew= l.amcrew " +
						"and m.orgid=p.orgid   and s.domainid='RSNCODE' and s.value=m.reasoncode and" +
						"   sr.skdprojectid=p.skdprojectid  " +
						" and locate_in_string(sr.skdresourceid , 'AMCREWT_' "+STRING_CONCATENATION_CHAR+"l.amcrewtype"+STRING_CONCATENATION_CHAR+"'_',1)>0 " +
						" and p.skdprojectid = ? ";
			}
			else {
			// workhours times 3600 gives seconds; for example, 8.5 hours becomes 30600 seconds for
			// WORKTIMESEC.
			query = " select distinct " +
					"l.amcrew as laborcode, m.starttime as starttime, m.workhours*60*60 as hours, " +
					"m.workdate as workdate, s.maxvalue as reasoncode, ps.name as ProjectName  " +
					" from skdprojectshifts ps,  amcrew l, skdproject p, amcrewmodavail m,skdreservation sr, synonymdomain s  " +
					"where  p.name = ps.name and l.orgid=p.orgid and l.shiftnum = ps.shiftnum and m.amcrew= l.amcrew " +
					"and m.orgid=p.orgid   and s.domainid='RSNCODE' and s.value=m.reasoncode and" +
					"   sr.skdprojectid=p.skdprojectid  " +
					" and sr.skdresourceid like 'AMCREWT_' "+STRING_CONCATENATION_CHAR+"l.amcrewtype"+STRING_CONCATENATION_CHAR+"'%' " +
					" and p.skdprojectid = ? ";
			}
			
			// Each platform adds the same date window in its own syntax: from the project start,
			// or today when the start is null, up to the project end. Dates are compared at day
			// precision.
			if( dbType==2){
				query += " and (m.workdate >=   case  when p."+startdate+" is not null  " +
					"then cast(convert(date, p."+startdate+" , 101) as date)  else getdate() end ) ";
				query += " and (m.workdate <=   cast(convert(date, p."+enddate+" , 101) as date)   ) ";

			}else
				if (dbType==1){
					query += " and (m.workdate >=   case  when p."+startdate+" is not null  " +
							"then to_date(to_char(p."+startdate+" , 'MM/DD/YYYY'),'MM/DD/YYYY')  else sysdate end )";
					query += " and (m.workdate <=   to_date(to_char(p."+enddate+" , 'MM/DD/YYYY'),'MM/DD/YYYY')  )";
				}
				else
				if (dbType==3){ 
					query += " and (m.workdate >=   case  when p."+startdate+" is not null  then date(p."+startdate+" ) else current date end)";
					query += " and (m.workdate <=    date(p."+enddate+" ) )";
				}

			if (getSqlLogger().isInfoEnabled()) {
				getSqlLogger().info(query);
			}

			stmt = connection.prepareStatement(query);

			stmt.setLong(1, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = (endTimeSql - startTimeSql);

			
			
			while (rs.next()) {
				
				String resType = "CREW";
				String laborcode = rs.getString("laborcode");
				// The work date and start time are combined into one value and then moved into the
				// requesting user's time zone before being formatted.
				Date startTime = DateUtility.combineDate(
						rs.getDate("workdate"), rs.getTime("starttime"));
				startTime = DateUtility.convertDateToUserTimezone(startTime,inputProcessParameters.getUserInfo().getLocale(),inputProcessParameters.getUserInfo().getTimeZone());

				int isWorking = 0;
				String reasonCode = rs.getString("reasoncode");

				// reasonCode comes from synonymdomain.maxvalue, and any value other than WORK, in
				// any case, marks the time as non-working.
				if (reasonCode.equalsIgnoreCase("WORK"))
					isWorking = 1;

				// duration in seconds
				int timeDuration = rs.getInt("hours");

				// generate table row
				if(!doCplexCloud) {
					IloTable modavailDoTable = getScenarioRepositoryTable("app.BO_MODAVAIL");
					IloRow row = modavailDoTable.makeNewRow();
					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE", laborcode);
					row.setValue("STARTTIME", MXODMModelDateConverter
							.convertDateToString(startTime, Locale.getDefault()));
					row.setIntValue("WORKTIMESEC", timeDuration);
					row.setIntValue("ISWORKTIME", isWorking);
					modavailDoTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(
									startTime, Locale.getDefault()) + "\",");
					debugPrint(timeDuration + ",");
					debugPrint(isWorking);
					debugPrint(">");
					debugPrintln();

				}

				count++;
			}
			// this is outside the loop
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), adapter, "CrewModAvail",
						projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, String.valueOf(projectId), timeTaken, query);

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

	// Labor assignments from outside the scope of the schedule are treated as unavailability
	// (an availability with ISWORKTIME=0)
	private void loadOtherExistingAssignmentModAvail() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();

		try {

			// "Now" is written in each platform's own SQL, so only assignments that are still
			// unfinished are loaded.
			String dateStr ="sysdate";
		   if (dbType==2){
			 dateStr ="getdate()";
		   }
		   else if (dbType==3){
			 dateStr ="current timestamp";
		   }

			// Assignments on work orders already scheduled in this project are excluded, so only
			// outside work blocks the labor. The project id is bound twice, once for the subquery
			// and once for the outer filter.
			String query = "select ag.assignmentid as reqid, ag.assignmentid as assignmentid,ag.laborcode as laborcode,p.name as ProjectName, ag.appointment as islocked, " +
					" ag.scheduledate as startdate, ag.finishdate as finishdate" +
					"   from  assignment ag,skdresource rs, labor l, skdproject p " +
					" where rs.skdprojectid=p.skdprojectid   and  ag.laborcode = l.laborcode "+
					"and l.laborid = rs.objectid   and rs.refobjname='LABOR' "+
					" and ag.status in ( 'ASSIGNED' ,  'STARTED' ) and ag.finishdate >  "+dateStr +
					" and ag.wonum not in (select wonum from workorder a, skdactivity s  where s.skdprojectid =?   " +
					"and s.objectid = a.workorderid and objectname='WORKORDER') "+
					"and p.skdprojectid = ? ";

			if (getSqlLogger().isInfoEnabled()) {
				getSqlLogger().info(query);
			}

			stmt = connection.prepareStatement(query);

			stmt.setLong(1, projectId);
			stmt.setLong(2, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = (endTimeSql - startTimeSql);

			
			while (rs.next()) {

				String resType = "LABOR";
				String laborcode = rs.getString("laborcode");
				
				Date startTime = rs.getTimestamp("startdate");
				Date endDaete = rs.getTimestamp("finishdate");

				int isWorking = 0;
				
				// duration in seconds
				int timeDuration = (int) durationBetweenTwoDates(startTime,
						 endDaete);

				// generate table row
				if(!doCplexCloud) {
					IloTable modavailDoTable = getScenarioRepositoryTable("app.BO_MODAVAIL");
					IloRow row = modavailDoTable.makeNewRow();
					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE", laborcode);
					row.setValue("STARTTIME", MXODMModelDateConverter
							.convertDateToString(startTime, Locale.getDefault()));
					row.setIntValue("WORKTIMESEC", timeDuration);
					row.setIntValue("ISWORKTIME", isWorking);
					modavailDoTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(
									startTime, Locale.getDefault()) + "\",");
					debugPrint(timeDuration + ",");
					debugPrint(isWorking);
					debugPrint(">");
					debugPrintln();

				}

				count++;
			}
			// this is outside the loop
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				// The record-count log labels this load as CrewModAvail, the same label used by
				// the availability loader.
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), adapter, "CrewModAvail",
						projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, String.valueOf(projectId), timeTaken, query);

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
	 * This is the crew counterpart of the labor loader above. It joins on assignment.amcrew, and
	 * the rows use resource type CREW with laborcode taken from the assignment.
	 */
	private void loadOtherExistingCrewAssignmentModAvail() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();

		try {

			String dateStr ="sysdate";
		   if (dbType==2){
			 dateStr ="getdate() ";
		   }
		   else if (dbType==3){
			 dateStr ="current timestamp";
		   }

			String query = "select ag.assignmentid as reqid, ag.assignmentid as assignmentid,ag.laborcode as laborcode,p.name as ProjectName, ag.appointment as islocked, " +
					" ag.scheduledate as startdate, ag.finishdate as finishdate" +
					"   from  assignment ag,skdresource rs, amcrew l, skdproject p " +
					" where rs.skdprojectid=p.skdprojectid    and  ag.amcrew = l.amcrew "+
					"and l.amcrewid = rs.objectid and rs.refobjname='AMCREW' "+
					" and ag.status in ( 'ASSIGNED' ,  'STARTED' ) and ag.finishdate >  "+dateStr +
					" and ag.wonum not in (select wonum from workorder a, skdactivity s  where s.skdprojectid =?   " +
					"and s.objectid = a.workorderid and objectname='WORKORDER') "+
					"and p.skdprojectid = ? ";

			if (getSqlLogger().isInfoEnabled()) {
				getSqlLogger().info(query);
			}

			stmt = connection.prepareStatement(query);

			stmt.setLong(1, projectId);
			stmt.setLong(2, projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = (endTimeSql - startTimeSql);

			
			while (rs.next()) {

				String resType = "CREW";
				String laborcode = rs.getString("laborcode");
				
				Date startTime = rs.getTimestamp("startdate");
				Date endDaet = rs.getTimestamp("finishdate");

				int isWorking = 0;
				
				// duration in seconds
				int timeDuration = (int) durationBetweenTwoDates(startTime,
						 endDaet);

				// generate table row
				if(!doCplexCloud) {
					IloTable modavailDoTable = getScenarioRepositoryTable("app.BO_MODAVAIL");
					IloRow row = modavailDoTable.makeNewRow();
					row.setValue("RESOURCETYPE", resType);
					row.setValue("LABORCODE", laborcode);
					row.setValue("STARTTIME", MXODMModelDateConverter
							.convertDateToString(startTime, Locale.getDefault()));
					row.setIntValue("WORKTIMESEC", timeDuration);
					row.setIntValue("ISWORKTIME", isWorking);
					modavailDoTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(
									startTime, Locale.getDefault()) + "\",");
					debugPrint(timeDuration + ",");
					debugPrint(isWorking);
					debugPrint(">");
					debugPrintln();

				}

				count++;
			}
			// this is outside the loop
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(),
						ConnUtil.getSPID(connection), adapter, "CrewModAvail",
						projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger,
						"inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo,
					connection, String.valueOf(projectId), timeTaken, query);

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
	 * Returns endTime minus startTime in fractional seconds, or 0 when either date is null. The
	 * result is negative when the end comes before the start; for example, a 90 000 ms gap gives
	 * 90.0.
	 */
	public static double durationBetweenTwoDates(Date startTime,
			Date endTime) {
		if (startTime == null || endTime == null) {
			return 0.000;
		}
		return (endTime.getTime() - startTime.getTime()) / 1000.000;
	}


	/**
	 * Reads the project name and usewith for projectId. If no row matches, both fields keep their
	 * earlier values.
	 */
	private void setProjectName() throws Exception{
		PreparedStatement stmt=null;
		ResultSet rs=null;
		MXLogger sqlLogger = getSqlLogger();
		
		try{
			String query = "select name as ProjectName,usewith from skdproject where skdprojectid = ? " ;
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);
			rs = stmt.executeQuery();

			// The query is logged after it has run, together with the bound project id.
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(query);
				String sqlData= "projectId= "+projectId;
				sqlLogger.info(sqlData);
			}

			if (rs.next()) {
				projectName = rs.getString("ProjectName");
				usewith = rs.getString("usewith");
			}

		}
		finally{
			try{
				if (rs != null)
					rs.close();
			}catch (Exception e) {}
			try{
			if (stmt != null)
				stmt.close();
			}catch (Exception e) {}
		}
	}

}
