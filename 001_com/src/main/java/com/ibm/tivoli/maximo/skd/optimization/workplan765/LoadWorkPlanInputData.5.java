package com.ibm.tivoli.maximo.skd.optimization.workplan765;
import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Locale;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * This class is responsible for loading data from Maximo into IBM ILOG ODM Enterprise Scenario using the 
 * Data Services interface.
 *
 */
public class LoadWorkPlanInputData extends LoadODMAppInputData {

	/**
	 * The project name is used as the key for skdoverrideavail in every override loader; while it
	 * is null those queries match no rows.
	 */
	private String projectName = null;

	private void loadShiftCapacityforToolItems() throws Exception {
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

			// Platform code 2 switches the concatenation operator to "+"; every other platform
			// keeps "||". The operator is spliced into the tool query text below, so it must suit
			// the connected database.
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

			queryBuffer.append("select t.itemnum as ToolItem, c.assetnum assetnum, p.orgid as OrgId, ");
			queryBuffer.append(" p.name as projectname ");
			queryBuffer.append("from toolitem t, asset c,  skdproject p, skdresource sr  ");
			queryBuffer.append(" where ");
			queryBuffer.append(" c.itemnum = t.itemnum and c.itemsetid = t.itemsetid ");
			queryBuffer.append(" and c.status  in (select value from synonymdomain where domainid='LOCASSETSTATUS' and maxvalue='OPERATING') ");

			queryBuffer.append(" and c.orgid = p.orgid");

			// On DB2 the resource id is tested with locate_in_string for the text
			// TOOLITEM_<itemnum>_; other platforms use a LIKE pattern TOOLITEM_<itemnum>% built
			// with the same concatenation operator.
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

			// The configured tool item filter is inserted verbatim as a WHERE clause of a
			// subselect on toolitem; an empty filter string skips the subselect and keeps every
			// tool item.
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
				// Tool resources are keyed as "TL_" + item + "_" + org, e.g. item "DRILL" in org
				// "EAGLENA" gives "TL_DRILL_EAGLENA"; this must match the SKILLNAME used for tool
				// rows in app.SHIFTCAPDO.
				String toolType = "TL_" + rs.getString("ToolItem") + "_" + rs.getString("OrgId");
				String assetnum = rs.getString("assetnum");
				Integer rank = 1;
				// Each matching asset produces one entry per project shift with rank fixed at 1,
				// so the count is assets times shifts; with no project shifts nothing is counted
				// for the asset.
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

			// The shift query's result set and statement are closed only here, not in the finally
			// block, so an exception thrown before this point leaves them open.
			rs1.close();
			stmt1.close();
			rs1 = null;
			stmt1 = null;

			if (sqlLogger.isInfoEnabled()) {
				Object[] params = {userInfo.getLoginUserName(), ConnUtil.getSPID(connection), "Work Plan", "tool shift capacity", projectId, count, timeTaken};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			// The time logged here belongs to the second (tool item) query only; the shift query's
			// time was reported in the earlier record count message.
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
	 * Loads craft capacity overrides for the project into app.SHIFTCAPDO, one row per override
	 * joined to its craft skill, with the skill rank as the level.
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
			// Skill levels match when they are equal or both null, so an override without a skill
			// level pairs only with craft skills that also have none.
			queryBuffer.append(" and s.craft is not null and  s.craft=c.craft and  (s.skilllevel=c.skilllevel or (  s.skilllevel is null and c.skilllevel is null)) and s.orgid=c.orgid");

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
				// Craft resources are keyed as "CF_" + craft + "_" + org, e.g. craft "ELECT" in
				// org "EAGLENA" gives "CF_ELECT_EAGLENA".
				String craft = "CF_" + rs.getString("craft") + "_" + rs.getString("OrgId");
				double num = rs.getDouble("num");

				Integer rank = rs.getInt("rank");
				String startdate = "";
				String enddate = "";
				// A null start or end date is stored as an empty string instead of a formatted
				// date; non-null dates are formatted in the server's default locale.
				if (rs.getDate("startdate") != null) {
					startdate = MXODMModelDateConverter.convertDateToString(rs.getDate("startdate"), Locale.getDefault());
				}
				if (rs.getDate("enddate") != null) {
					enddate = MXODMModelDateConverter.convertDateToString(rs.getDate("enddate"), Locale.getDefault());
				}

				// Rows go to the scenario repository only outside cloud mode; the debug output is
				// written in either mode.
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
				// The count is never incremented in this method, so the logged record count is
				// always 0.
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
	 * Loads crew type capacity overrides for the project into app.SHIFTCAPDO with a fixed level of
	 * 1.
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
				// Crew resources are keyed as "CR_" + crew type + "_" + org, e.g.
				// "CR_LINE_EAGLENA".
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
				// As in the craft loader, the count stays 0 here, so the logged record count is
				// always 0.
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
	 * Loads tool capacity overrides and copies each one onto every shift of the project, since the
	 * override rows are expanded across the project's shift list, each with level 1.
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

			// Shifts are read by project id and joined through the project name and org, while the
			// overrides below are read by project name alone.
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

			// The counter is reset so the next log reports overrides times shifts, not the shift
			// total.
			count = 0;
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
				// This reuses the "crew shift capacity" label although the rows counted are tool
				// overrides.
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

}
