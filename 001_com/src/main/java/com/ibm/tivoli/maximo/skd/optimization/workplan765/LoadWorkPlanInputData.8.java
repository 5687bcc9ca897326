package com.ibm.tivoli.maximo.skd.optimization.workplan765;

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

import psdi.app.common.DateUtility;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * Loads work plan input rows into the scenario tables, and echoes them in the model's tuple syntax
 * when debugging.
 */
public class LoadWorkPlanInputData extends LoadODMAppInputData {

	/**
	 * When true, loadResource adds no resources and loadModAvail adds no modified availability
	 * rows.
	 */
	boolean alternateavail = false;
	
	/*
	 *  load modified availability objects.
	 */
	private void loadModAvailForCraftskill() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql=0;
		long endTimeSql=0;
		long timeTaken=0;
		MXLogger sqlLogger = getSqlLogger();

		int count = 0;

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		// Oracle and DB2 join strings with ||, SQL Server with +; the operator is spliced into the
		// LIKE pattern below.
		String STRING_CONCATENATION_CHAR = "||";

		// 2: SQL Server, 1: Oracle, 3: DB2
		if (dbType == 2) {
			STRING_CONCATENATION_CHAR = "+";
		}  

		try {
			String query= "";

			// Rows are grouped per craft, org, date, start, hours, rank, reason and shift, so Num
			// counts how many people share the same modified availability slot for one craft and
			// skill level.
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

			// The project's start date is cut to its calendar day so availability on that same day
			// is kept even if it starts earlier in the day; with no start date the current server
			// date is the lower bound instead.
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
			// This times the prepare call, not the query itself, so the logged duration excludes
			// execution.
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
				// Skill names get a CF_ prefix for crafts and CR_ for crew types, plus the org, so
				// the same craft name in two orgs stays distinct, e.g. craft ELEC in org EAGLENA
				// becomes CF_ELEC_EAGLENA.
				String craft = "CF_" +rs.getString("craft") + "_" + rs.getString("OrgId");
				int num = rs.getInt("Num");
				int level = rs.getInt("Lvl");
				// The work date and start time arrive as separate columns and are joined before
				// shifting into the user's time zone.
				Date startTime = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("starttime"));
				startTime = DateUtility.convertDateToUserTimezone(startTime, this.inputProcessParameters.getUserInfo().getLocale(), this.inputProcessParameters.getUserInfo().getTimeZone());
				String projectName=rs.getString("ProjectName");
				int isWorking = 0;
				String reasonCode = rs.getString("reasoncode");
				// Only the reason code mapped to WORK counts as work time; every other code marks
				// the slot as non-working. A null mapped value throws here.
				if (reasonCode.equalsIgnoreCase("WORK")) {
					isWorking = 1;
				}

				// work hours already converted to seconds in the query
				int timeDuration = rs.getInt("hours");

				// Rows go to the scenario repository only for local solves; the debug listing
				// below is written either way.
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

			// Crew type rows are appended to the same MODIFIEDAVAILDO table and the same debug
			// block, so this must run before the block's closing brace is printed.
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

			// Unlike the craft query, this times the execution of the query.
			startTimeSql=System.currentTimeMillis();
			rs = stmt.executeQuery(); 

			endTimeSql=System.currentTimeMillis();
			timeTaken=endTimeSql-startTimeSql;

			while (rs.next()) {
				// CR_ prefix keeps crew type names apart from CF_ craft names in the shared
				// SKILLNAME column.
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

			// DISTINCT removes duplicates that arise when one person matches several shifts or
			// reservations for the same craft.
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

			// The query still runs when alternate availability is on, but its rows are not read,
			// so the table gets no entries and only empty braces are debug printed.
			if (!this.alternateavail) {
				while (rs.next()) {
					String craft = "CF_" +rs.getString("craft") + "_" + rs.getString("OrgId");
					int level = rs.getInt("Lvl");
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

				// loadCrewModAvail is called here, not loadCrewModAvailForCrewtype, so per-person
				// loading pairs with its own crew loader.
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

}
