package com.ibm.tivoli.maximo.skd.optimization.workassignment765;
import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Locale;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

public class LoadWorkAssignmentInputData extends LoadODMAppInputData {
	static String adapter="Work Assignment";
	/**
	 * Loads one BO_REQUIREMENT row per labor assignment reserved in the project. Each row carries
	 * the craft rank as its level. An assignment whose craft and skill level have no matching
	 * craftskill row is dropped by the join.
	 */
	private void loadLaborAssignedRequirement() throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try{
			StringBuffer queryBuffer = new StringBuffer();
			// Num is a constant 1, so each assignment is one requirement of one unit. Rows are
			// ordered by activity, then craft.
			queryBuffer.append(" select ag.assignmentid as reqid, 1  as Num,  ag.craft as Craft,ag.laborcode as laborcode, ");
			// Labor hours are converted to seconds for REQUIREMENTDURATIONSEC. For example, 1.5
			// hours becomes 1.5*60*60 = 5400.
			queryBuffer.append(" a.id as TaskName, cs.rank as Lvl,ag.laborhrs*60*60 as reqdur  ");
			queryBuffer.append(" from skdactivity a, labor c, skdproject p, skdreservation r, skdresource rs, craftskill cs, assignment ag  ");
			queryBuffer.append(" where ");
			queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.laborid and rs.refobjname='LABOR' and a.id=r.skdactivityid ");
			queryBuffer.append(" and r.skdprojectid=p.skdprojectid  ");
			queryBuffer.append(" and r.skdresourceid =rs.id  ");
			queryBuffer.append(" and ag.assignmentid=r.objectid ");
			// A null skill level matches only a craft skill row whose level is also null, because
			// a plain equality test never matches nulls. The org must match too, so a craft
			// defined in several orgs yields one rank per assignment.
			queryBuffer.append(" and ag.craft = cs.craft and (( ag.skilllevel is null and cs.skilllevel is null) or(  ag.skilllevel = cs.skilllevel)) and ag.orgid = cs.orgid ");
			queryBuffer.append("and p.skdprojectid = ? ");
			queryBuffer.append(" order by a.id, ag.craft");

			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(queryBuffer.toString());
			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);
			// Only the executeQuery call is timed. Row fetching and table building in the loop are
			// not included in timeTaken.
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String reqid = rs.getString("reqid");
				int num= rs.getInt("Num");
				String craft = rs.getString("Craft");
				String laborcode =  rs.getString("laborcode");
				String taskName = rs.getString("TaskName");
				String resType = "LABOR";
				
				// Skill rank is capped at 999
				int level = rs.getInt("Lvl");
				// A rank of 1200 is stored as 999. Smaller ranks pass through unchanged.
				if (level >= 999)
					level = 999;
				int reqdur = rs.getInt("reqdur");

				// Rows are added to the scenario repository only when not running on the CPLEX
				// cloud. The debug tuple below is written in either case.
				if (!doCplexCloud) {
					IloTable requirementDOTable = getScenarioRepositoryTable("app.BO_REQUIREMENT");
					IloRow row = requirementDOTable.makeNewRow();
					row.setValue("REQUIREMENTID", reqid);
					row.setIntValue("NUM", num);
					row.setIntValue("LVL", level);
					row.setValue("CRAFT", craft);
					row.setValue("TASKNAME", taskName);
					row.setValue("RESOURCETYPE", resType);
					row.setIntValue("REQUIREMENTDURATIONSEC", reqdur);
					row.setValue("LABORCODE", laborcode);
					requirementDOTable.addRow(row);
				}
				if (debug) {
					// The debug tuple lists fields in a fixed order: id, task, num, type, craft,
					// level, laborcode, duration. This is not the order in which the row columns
					// are set.
					debugPrint("<"); // Beginning tuple
					debugPrint("\"" + reqid + "\",");
					debugPrint("\"" + taskName + "\",");
					debugPrint(num + ",");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + craft + "\",");
					debugPrint(level + ",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint(reqdur);
					debugPrint(">"); // Ending tuple
					debugPrintln();
				}
				count++;

			}

			// The record count is logged only when info logging is on. The timing statement is
			// always passed to SKDAppService, which decides for itself whether to write it.
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "CrewRequirement", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			// Close failures are swallowed so that they cannot mask an exception thrown from the
			// try block. The statement is still closed if closing the result set fails.
			try {if (rs != null) {rs.close();}} catch (Exception e){}
			try {if (stmt!=null) stmt.close();}
			catch (Exception ex){}
		}

	}
	/**
	 * Loads one BO_REQUIREMENT row per assignment reserved against a crew type (AMCREWT) in the
	 * project. Num and level are both fixed at 1.
	 */
	private void loadCrewRequirement() throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try{
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.append(" select ag.assignmentid as reqid, 1  as Num,  ag.amcrewtype as Craft, ");
			queryBuffer.append(" a.id as TaskName, 1 as Lvl,ag.laborhrs*60*60 as reqdur  ");
			queryBuffer.append(" from skdactivity a,  amcrewt c, skdproject p, skdreservation r, skdresource rs,assignment ag  ");
			queryBuffer.append(" where ");
			queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.amcrewtid and rs.refobjname='AMCREWT' and a.id=r.skdactivityid ");   
			queryBuffer.append(" and r.skdprojectid=p.skdprojectid ");   
			queryBuffer.append(" and r.skdresourceid=rs.id ");
			queryBuffer.append(" and ag.assignmentid=r.objectid ");
			queryBuffer.append("and p.skdprojectid = ? ");
			queryBuffer.append(" order by a.id, ag.amcrewtype");

			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(queryBuffer.toString());
			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String reqid = rs.getString("reqid");
				int num= rs.getInt("Num");
				String craft = rs.getString("Craft");
				// Crew-type requirements name no specific crew. LABORCODE is set to an empty
				// string so the row and the debug tuple keep the same shape as the other
				// requirement loaders.
				String laborcode =  ""; 
				String taskName = rs.getString("TaskName");
				String resType = "CREW";
				// Lvl is a constant 1 in this query, so the cap never changes it. It is kept so
				// that all requirement loaders build rows the same way.
				int level = rs.getInt("Lvl");
				if (level >= 999)
					level = 999;
				int reqdur = rs.getInt("reqdur");

				if (!doCplexCloud) {
					IloTable requirementDOTable = getScenarioRepositoryTable("app.BO_REQUIREMENT");
					IloRow row = requirementDOTable.makeNewRow();
					row.setValue("REQUIREMENTID", reqid);
					row.setIntValue("NUM", num);
					row.setIntValue("LVL", level);
					row.setValue("CRAFT", craft);
					row.setValue("TASKNAME", taskName);
					row.setValue("RESOURCETYPE", resType);
					row.setIntValue("REQUIREMENTDURATIONSEC", reqdur);
					row.setValue("LABORCODE", laborcode);
					requirementDOTable.addRow(row);
				}
				if (debug) {
					debugPrint("<"); // Beginning tuple
					debugPrint("\"" + reqid + "\",");
					debugPrint("\"" + taskName + "\",");
					debugPrint(num + ",");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + craft + "\",");
					debugPrint(level + ",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint(reqdur);
					debugPrint(">"); // Ending tuple
					debugPrintln();
				}
				count++;

			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "CrewRequirement", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try {if (rs != null) {rs.close();}} catch (Exception e){}
			try {if (stmt!=null) stmt.close();}
			catch (Exception ex){}
		}

	}
	
	/**
	 * Loads one BO_REQUIREMENT row per assignment reserved against a specific crew (AMCREW),
	 * naming that crew in LABORCODE.
	 */
	private void loadCrewAssignedRequirement() throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try{
			StringBuffer queryBuffer = new StringBuffer();
			// Crew requirements reuse the CRAFT column for the crew type and the LABORCODE column
			// for the crew. This lets labor and crew requirements share one BO_REQUIREMENT table,
			// told apart by RESOURCETYPE.
			queryBuffer.append(" select ag.assignmentid as reqid, 1  as Num,  ag.amcrewtype as Craft, ag.amcrew as laborcode, ");
			queryBuffer.append(" a.id as TaskName, 1 as Lvl,ag.laborhrs*60*60 as reqdur  ");
			queryBuffer.append(" from skdactivity a,  amcrew c, skdproject p, skdreservation r, skdresource rs,assignment ag  ");
			queryBuffer.append(" where ");
			queryBuffer.append(" a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid and rs.objectid=c.amcrewid and rs.refobjname='AMCREW' and a.id=r.skdactivityid ");   
			queryBuffer.append(" and r.skdprojectid=p.skdprojectid ");   
			queryBuffer.append(" and r.skdresourceid=rs.id ");
			queryBuffer.append(" and ag.assignmentid=r.objectid ");
			queryBuffer.append("and p.skdprojectid = ? ");
			queryBuffer.append(" order by a.id, ag.amcrewtype");

			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(queryBuffer.toString());
			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String reqid = rs.getString("reqid");
				int num= rs.getInt("Num");
				String craft = rs.getString("Craft");
				String laborcode =rs.getString("laborcode"); 
				String taskName = rs.getString("TaskName");
				String resType = "CREW";
				int level = rs.getInt("Lvl");
				if (level >= 999)
					level = 999;
				int reqdur = rs.getInt("reqdur");

				if (!doCplexCloud) {
					IloTable requirementDOTable = getScenarioRepositoryTable("app.BO_REQUIREMENT");
					IloRow row = requirementDOTable.makeNewRow();
					row.setValue("REQUIREMENTID", reqid);
					row.setIntValue("NUM", num);
					row.setIntValue("LVL", level);
					row.setValue("CRAFT", craft);
					row.setValue("TASKNAME", taskName);
					row.setValue("RESOURCETYPE", resType);
					row.setIntValue("REQUIREMENTDURATIONSEC", reqdur);
					row.setValue("LABORCODE", laborcode);
					requirementDOTable.addRow(row);
				}
				if (debug) {
					debugPrint("<"); // Beginning tuple
					debugPrint("\"" + reqid + "\",");
					debugPrint("\"" + taskName + "\",");
					debugPrint(num + ",");
					debugPrint("\"" + resType + "\",");
					debugPrint("\"" + craft + "\",");
					debugPrint(level + ",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint(reqdur);
					debugPrint(">"); // Ending tuple
					debugPrintln();
				}
				count++;

			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "CrewRequirement", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,queryBuffer.toString());
		}finally{
			try {if (rs != null) {rs.close();}} catch (Exception e){}
			try {if (stmt!=null) stmt.close();}
			catch (Exception ex){}
		}

	}
	
	/**
	 * Loads this project's crew assignments that are complete or locked appointments into
	 * BO_EXISTINGASSIGNMENT. Each row's requirement id equals its assignment id.
	 */
	private void loadExistingCrewAssignment() throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try{
			// An assignment counts as existing if its status maps to COMPLETE, or if it is an
			// appointment (appointment = 1) whose status does not map to WAITASGN. Statuses are
			// matched through the ASSTAT synonym domain, so site-specific synonyms are included.
			String query=	"select ag.assignmentid  as reqid, ag.assignmentid  as assignmentid,ag.amcrew as laborcode,p.name as ProjectName, ag.appointment as islocked, "+
					" ag.scheduledate as startdate, ag.finishdate as finishdate "+
					"  from   skdactivity a,  skdproject p, skdreservation r, skdresource rs, assignment ag "+  
					"  where a.skdprojectid=p.skdprojectid and rs.skdprojectid=p.skdprojectid "+  
					"  and a.id=r.skdactivityid and r.skdprojectid=p.skdprojectid and r.skdresourceid=rs.id "+
					" and rs.refobjname='AMCREW' "+
					" and ag.assignmentid=r.objectid and ( ag.status in (select value from synonymdomain where domainid='ASSTAT' and maxvalue='COMPLETE') "+
					" or (ag.appointment=1 and ag.status in (select value from synonymdomain where domainid='ASSTAT' and maxvalue !='WAITASGN')) ) "+
					" and p.skdprojectid = ? ";
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String assignmentid = rs.getString("assignmentid");
				Date startDate =  rs.getTimestamp("startdate") ;
				Date endDate = rs.getTimestamp("finishdate") ;
				String laborcode = rs.getString("laborcode");
				String reqid = rs.getString("reqid");
				String resourcetype = "CREW";

				if (!doCplexCloud) {					
					IloTable existassignmentDoTable =getScenarioRepositoryTable("app.BO_EXISTINGASSIGNMENT");
					IloRow row = existassignmentDoTable.makeNewRow();
					row.setValue("ASSIGNMENTID", assignmentid);
					row.setValue("LABORCODE", laborcode);
					// Dates are rendered as strings in the JVM default locale. The model side must
					// parse them with the same locale.
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()));
					row.setValue("REQUIREMENTID", reqid);
					row.setValue("RESOURCETYPE", resourcetype);
					existassignmentDoTable.addRow(row);
				}
				if (debug) {
					debugPrint("<"); // Beginning tuple
					// The tuple order here is assignment, start, end, requirement, laborcode,
					// type. This differs from the row column order above.
					debugPrint( "\"" + assignmentid + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()) + "\","); 
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()) + "\",");
					debugPrint("\"" + reqid + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\"" + resourcetype + "\"");
					debugPrint(">"); // Ending tuple
					debugPrintln();
				}
				count++;

			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "ExistingCrewAssignment", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,query);
		}finally{
			try {if (rs != null) {rs.close();}} catch (Exception e){}
			try {if (stmt!=null) stmt.close();}
			catch (Exception ex){}
		}

	}
	
	/**
	 * Loads crew assignments from other work that overlap the planning horizon into
	 * BO_EXISTINGASSIGNMENT, so the crews' time is treated as taken.
	 */
	private void loadOtherExistingCrewAssignment() throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		try{
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			// Current-time expression for the database platform
			String dateStr = "sysdate";
			// The current-time expression is spliced into the SQL text rather than bound, so it
			// must be a literal the platform's SQL accepts. "sysdate" is the default and is kept
			// for any platform code other than 2 or 3.
			if (dbType == 2) {
				dateStr = "getdate() ";
			} else if (dbType == 3) {
				dateStr = "current timestamp";
			}

			// This picks up crew assignments outside this project that still occupy crews reserved
			// by it. It keeps only ASSIGNED or STARTED work that finishes after the current
			// database time and belongs to a work order this project does not schedule. Without
			// the wonum exclusion, this project's own assignments would be loaded twice.
			String query=	"select ag.assignmentid as reqid, ag.assignmentid as assignmentid,ag.laborcode as laborcode,p.name as ProjectName,"+
					" ag.appointment as islocked,  ag.scheduledate as startdate, ag.finishdate as finishdate "+
					"  from  assignment ag,skdresource rs, amcrew l, skdproject p "+  
					" where rs.skdprojectid=p.skdprojectid  "+
					"  and  ag.amcrew = l.amcrew and l.amcrewid = rs.objectid and rs.refobjname='AMCREW' "+
					" and ag.status in ( 'ASSIGNED' ,  'STARTED' )"+
					" and ag.finishdate >  "+dateStr+
					" and ag.wonum not in (select wonum from workorder a, skdactivity s "+
					" where s.skdprojectid =? "+
					"  and s.objectid = a.workorderid and objectname='WORKORDER')"+
					" and p.skdprojectid = ? " ;
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);

			stmt = connection.prepareStatement(query);
			// The query has two placeholders, both bound to the same project id. The first filters
			// the subquery that excludes work orders already scheduled in this project. The second
			// restricts the crew resources to this project.
			stmt.setLong(1, projectId);
			stmt.setLong(2, projectId);
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;
			while (rs.next()) {
				String assignmentid = rs.getString("assignmentid");				
				Date startDate =  rs.getTimestamp("startdate") ;
				Date endDate = rs.getTimestamp("finishdate") ;
				String laborcode = rs.getString("laborcode");
				String reqid = rs.getString("reqid");
				String resourcetype = "CREW";

				if (!doCplexCloud) {					
					IloTable existassignmentDoTable =getScenarioRepositoryTable("app.BO_EXISTINGASSIGNMENT");
					IloRow row = existassignmentDoTable.makeNewRow();
					row.setValue("ASSIGNMENTID", assignmentid);
					row.setValue("LABORCODE", laborcode);
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()));
					row.setValue("REQUIREMENTID", reqid);
					row.setValue("RESOURCETYPE", resourcetype);
					existassignmentDoTable.addRow(row);
				}
				if (debug) {
					debugPrint("<"); // Beginning tuple
					debugPrint( "\"" + assignmentid + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startDate,Locale.getDefault()) + "\","); 
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endDate,Locale.getDefault()) + "\",");
					debugPrint("\"" + reqid + "\",");
					debugPrint("\"" + laborcode + "\",");
					debugPrint("\"" + resourcetype + "\"");
					debugPrint(">"); // Ending tuple
					debugPrintln();
				}
				count++;

			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(connection), adapter, "OtherExistingCrewAssignment", projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, String.valueOf(projectId),timeTaken,query);
		}finally{
			try {if (rs != null) {rs.close();}} catch (Exception e){}
			try {if (stmt!=null) stmt.close();}
			catch (Exception ex){}
		}

	}
	

}
