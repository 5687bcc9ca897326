package com.ibm.tivoli.maximo.skd.optimization.workplan765;

import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * Loads work-plan requirement and shift capacity rows for the project identified by projectId into
 * the scenario repository tables, and optionally echoes them as tuple text through debugPrint.
 */
public class LoadWorkPlanInputData extends LoadODMAppInputData {

	/**
	 * Chooses the capacity source in loadShiftCapacity. It defaults to false, which selects the
	 * per-shift craft, crew and tool loaders.
	 */
	boolean alternateavail = false;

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
			// Hours become seconds, e.g. laborhrs 1.5 gives 5400. The value is later read with
			// getInt, so any fractional second is dropped.
			queryBuffer.append(" (wp.laborhrs*60*60) as durationSec ");
			queryBuffer.append(" from wplabor wp, skdactivity a, amcrewt c, skdproject p, skdreservation r, skdresource rs ");
			queryBuffer.append(" where ");
			// Joins the activity, reservation and resource rows of the same project. The crew type
			// comes through the resource's objectid.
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
				// Keeps reservations whose resource id starts with 'AMCREWT_' followed by the crew
				// type. The platform 3 branch instead looks for 'AMCREWT_<type>_' anywhere in the
				// id.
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
			// Grouping on wp.laborhrs keeps lines with different hours apart, so Num sums
			// quantities only across lines with equal durations.
			queryBuffer.append(" group by c.amcrewtype, a.id, p.orgid, wp.laborhrs ");
			queryBuffer.append(" order by a.id, c.amcrewtype");
			
			stmt = connection.prepareStatement(queryBuffer.toString());
			stmt.setLong(1, projectId);
			
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuffer);
			}
			// Times only executeQuery, not the fetch loop below.
			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			long timeTaken = endTimeSql - startTimeSql;
			
			while (rs.next()) {
				int num = rs.getInt("Num");
				//need to differentiate orgid
				String crewType = "CR_"+rs.getString("CrewType")+"_"+rs.getString("OrgId");
				String taskName = rs.getString("TaskName");
				// Every requirement row is written at level 1.
				int level = 1;
				int durationSec = rs.getInt("durationSec");
				
				// With doCplexCloud set, no repository row is written, but debug output and the
				// record count still run.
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

				// Prints the row as an OPL-style tuple "<task,num,lvl,skill,duration>," so the
				// debug text can be read as model data.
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
			// Closes and clears rs and stmt here so the finally block does not close them again.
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
			// Runs whether or not info logging is on; only the record-count message above depends
			// on it.
			SKDAppService.logDebugStatementForTime( sqlLogger,  userInfo,  connection, String.valueOf(projectId),  timeTaken, queryBuffer.toString());
		}
		finally {
			// Close failures are swallowed so they cannot hide an exception thrown in the try
			// block.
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
	 * Builds tool requirements the same way as crew requirements, keyed by tool item number, using
	 * wptool quantities and hours.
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
			// Tool hours become seconds, e.g. 2 hours gives 7200.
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
			// Grouping on wp.hours keeps tool lines with different durations apart, as for crews.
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
				// Tool skill keys take the form "TL_<itemnum>_<orgid>" so items are kept apart per
				// org.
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
	 * Writes the shiftcapdo block. The debug header and closing brace wrap whichever loader group
	 * runs, so both groups must print only tuple lines.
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
		// Only one capacity source is loaded per run, never both.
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
	 * Counts active labor per shift, default craft and skill rank for the project's calendar and
	 * writes one SHIFTCAPDO row per group.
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
			String skdLabQuery = getLabQuery();
			boolean cIncludeExtLabor = inputParamInfo.getCIncludeExtLabor();
			String includeExtLaborStr = "";
			// When external labor is excluded, only labor rates without a vendor are counted.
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
			// defaultcraft = 1 counts each laborer under their default craft only.
			queryBuffer.append(" and l.laborcode = lc.laborcode and lc.defaultcraft = 1 ");
			queryBuffer.append(includeExtLaborStr);
			queryBuffer.append(" and l.personid = pc.personid ");
			// Accepts any status value that is a synonym of ACTIVE in the LABORSTATUS domain.
			queryBuffer.append(" and l.status in (select value from synonymdomain where domainid='LABORSTATUS' and maxvalue='ACTIVE') ");
			queryBuffer.append(" and lc.orgid = p.orgid ");
			queryBuffer.append(" and pc.orgid = p.orgid and l.orgid = p.orgid ");
			queryBuffer.append(" and pc.calnum = p.calnum and s.craft =  lc.craft ");
			// A craft skill with no level matches a labor rate with no level. Plain equality alone
			// would drop those rows.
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
			// The labor filter text is appended as it stands inside a subquery on labor, and only
			// when it is not empty.
			if (skdLabQuery.length() > 0) {
				queryBuffer.append(" and lc.laborcode in ( select laborcode from labor where  ");
				queryBuffer.append(skdLabQuery);
				queryBuffer.append(") ");           
			}
			queryBuffer.append(" and p.skdprojectid = ? ");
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
				// Here num is the count(*) of matching labor rows for this shift, craft and rank.
				double num = rs.getDouble("num");
				// getInt returns 0 for a null rank, so a skill without a rank loads at level 0.
				Integer rank = rs.getInt("rank");

				// Start and end dates stay empty. They appear only in the debug tuple and are not
				// written to the repository row.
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
	
}
