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

import psdi.app.common.DateUtility;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * Loads the Work Assignment optimization input for one scheduling project (this.projectId) into
 * the scenario tables. Each loader reads one kind of calendar or availability window, adds one row
 * per result row, and logs the row count and query time under the adapter name.
 */
public class LoadWorkAssignmentInputData extends LoadODMAppInputData {
	/**
	 * Passed as the adapter label in every record-count log entry, so that these counts can be
	 * told apart from other adapters' counts.
	 */
	static String adapter = "Work Assignment";

	/**
	 * Each row is a break in a project shift. The break start is fixed on the project start date
	 * and expressed in the user's time zone.
	 */
	private void loadCalendarBreak() throws Exception {
		/*
		 * tuple TBoCalendarbreak { string shiftname; int patterndayseq; string
		 * breaktype; string starttime; int breakdurationsec; }; {TBoCalendarbreak}
		 * boCalendarbreak...;
		 */

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;
		// Stays empty when calendar breaks are turned off. The timing log at the end then records
		// an empty query with zero time.
		String query = "";

		try { // Load calendarbreak data into ODM
			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TBoCalendarbreak {");
				debugPrintln("    string shiftname;");
				debugPrintln("    int patterndayseq;");
				debugPrintln("    string breaktype;");
				debugPrintln("    string starttime;");
				debugPrintln("    int breakdurationsec;");
				debugPrintln("};");
				debugPrintln("{TBoCalendarbreak} boCalendarbreak = ...;");
				debugPrintln("*/");
				debugPrintln("boCalendarbreak = {");
			}
			// The query only runs when the calendar-break setting is exactly 1. Otherwise the
			// debug output still prints an empty set, and the logged count is 0.
			if(inputParamInfo.getCalendarBreak() ==1) {

				// workhours is in hours, so the product is in seconds. For example, 0.25 hours
				// gives 900 seconds. Through getInt, any fraction of a second is dropped.
				query = "select distinct c.shiftnum as shiftName, c.patterndayseq  as patternDaySeq," .concat( 
						" c.breaktype as breakType,  c.starttime as startTime, c.workhours*60*60 as durationSec ," ).concat(
						" p.startdateacm as startDate from  calendarbreak c, skdproject p  inner join skdprojectshifts s on "  ).concat( 
						" p.name=s.name and p.orgid=s.orgid  where p.orgid=c.orgid and c.shiftnum=s.shiftnum and p.skdprojectid = ? ");
				if (getSqlLogger().isInfoEnabled())
					getSqlLogger().info(query);
				stmt = connection.prepareStatement(query);
				stmt.setLong(1, this.projectId);
				startTimeSql = System.currentTimeMillis();
				rs = stmt.executeQuery();
				endTimeSql = System.currentTimeMillis();
				timeTaken = endTimeSql - startTimeSql;

				while (rs.next()) {
					count += 1;

					// Variables
					String shiftName = rs.getString("shiftName");
					String breakType = rs.getString("breakType");

					// Assign patternDaySeq, -1 when it is not set
					int patternDaySeq = 0;
					// A null or blank pattern day is loaded as -1, so the model can tell a break
					// that applies on every pattern day from one tied to day 0 or later.
					if ((rs.getString("patternDaySeq") != null) && (!rs.getString("patternDaySeq").equalsIgnoreCase(""))) {
						patternDaySeq = rs.getInt("patternDaySeq");
					} else {
						patternDaySeq = -1;
					}

					// Assign startTime based on startTime and startDate in project
					Date startDate = rs.getDate("startDate");
					// Only the time of day comes from the break. The date part is the project's
					// startdateacm, so every break row carries the same date.
					Date startTime = DateUtility.combineDate(startDate, rs.getTime("starttime"));

					// Convert the start time to the user's time zone
					startTime = DateUtility.convertDateToUserTimezone(startTime,
						this.inputProcessParameters.getUserInfo().getLocale(),
						this.inputProcessParameters.getUserInfo().getTimeZone());

					// This is read as a whole number of seconds, matching the int BREAKDURATIONSEC
					// column.
					int durationSec = rs.getInt("durationSec");

					// Load tuples into DOT
					if (!this.doCplexCloud) {
						// The table is looked up again for every row. The rows all go to the same
						// named table.
						IloTable calendarBreakDoTable = this.getScenarioRepositoryTable("app.BO_CALENDARBREAK");
						IloRow row = calendarBreakDoTable.makeNewRow();
						row.setValue("SHIFTNAME", shiftName);
						row.setIntValue("PATTERNDAYSEQ", patternDaySeq);
						row.setValue("BREAKTYPE", breakType);
						// Formatted as a time-only string with the JVM default locale, not the
						// user's locale. The time zone was already applied above.
						row.setValue("STARTTIME",
							MXODMModelDateConverter.convertDateToTimeString(startTime, Locale.getDefault()));
						row.setIntValue("BREAKDURATIONSEC", durationSec);
						calendarBreakDoTable.addRow(row);
					}

					if (debug) {
						debugPrint("<");
						debugPrint("\"" + shiftName + "\",");
						debugPrint(patternDaySeq + ",");
						debugPrint("\"" + breakType + "\",");
						debugPrint("\"" + MXODMModelDateConverter.convertDateToTimeString(startTime, Locale.getDefault()) + "\",");
						debugPrint(durationSec);
						debugPrint(">");
						debugPrintln();
					}
				}
			}
			// End loop over resultSet
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			// The log entries carry the system user's login name. This differs from the process
			// user whose time zone is used for the break times.
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Log the record count
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"CalendarBreak", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// Log the query and its execution time
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection,
					String.valueOf(this.projectId), timeTaken, query);
		} // end try
		finally {
			// The result set is closed before its statement. Errors from closing are swallowed, so
			// an error thrown in the try block is the one that reaches the caller.
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Loads asset maintenance windows for assets on the project's work orders. The windows are
	 * matched by asset number and site.
	 */
	private void loadAssetMaintenanceData() throws Exception {
		/*
		 * tuple TBoAssetmaintenance { string ASSETNAME; string STARTDATE; string
		 * ENDDATE; }; {TBoAssetmaintenance} boAssetmaintenance = ...
		 */

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		try { // Load entities into ODM
			// Create query for table
			String query = "select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.assetnum as assetName  " ;
			query = query.concat("from skdactivity a, assetmntskd c, workorder w " ) ;
			query = query.concat(" where a.objectid=w.workorderid and w.assetnum=c.assetnum and w.siteid = c.siteid " ) ;
			query = query.concat(" and a.objectname='WORKORDER' and a.skdprojectid = ? ");
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);
			stmt = this.connection.prepareStatement(query);
			// The query runs, and is timed, whether or not the AMS constraint is on. The flag only
			// decides whether rows are loaded.
			stmt.setLong(1, this.projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TBoAssetmaintenance {");
				debugPrintln("    string ASSETNAME;");
				debugPrintln("    string STARTDATE;");
				debugPrintln("    string ENDDATE;");
				debugPrintln("};");
				debugPrintln("{TBoAssetmaintenance} boAssetmaintenance = ...");
				debugPrintln("*/");
				debugPrintln("boAssetmaintenance = {");
			}

			// Rows are loaded only when the hard asset-maintenance constraint setting is exactly
			// 1.
			boolean loadams = inputParamInfo.getHardConstraintAMS()  == 1 ;
			// rs.next() is evaluated before the flag. When the flag is off, one row is fetched,
			// the loop body never runs, and the count stays 0.
			while (rs.next() && loadams) {
				count += 1;

				// Variables
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");

				String assetName = rs.getString("assetName");

				// Load tuples into DOT
				if (!this.doCplexCloud) {
					// Column names must match the scenario table BO_ASSETMAINTENANCE. The debug
					// tuple prints ASSETNAME first, but the table is filled by name, so the order
					// is not significant here.
					IloTable assetMaintenanceDOTable = getScenarioRepositoryTable("app.BO_ASSETMAINTENANCE");
					IloRow row = assetMaintenanceDOTable.makeNewRow();
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()));
					row.setValue("ASSETNAME", assetName);
					assetMaintenanceDOTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + assetName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrintln();
				}
			}
			// End loop
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Log the record count
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"AssetMaintenance", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// Log the query and its execution time
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection,
					String.valueOf(this.projectId), timeTaken, query);
		} // end try
		finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Loads asset operational windows. This uses the same joins and rules as maintenance windows,
	 * but reads from assetopskd and is gated by the AOS constraint.
	 */
	private void loadAssetOperationalData() throws Exception {
		/*
		 * tuple TBoAssetoperational { string assetname; string startdate; string
		 * enddate; }; {TBoAssetoperational} boAssetoperational = ...
		 */

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		try { // Load entities into ODM
			// Create query for table
			String query = "select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.assetnum as assetName  " ;
			query = query.concat("from skdactivity a, assetopskd c, workorder w " ) ;
			query = query.concat(" where a.objectid=w.workorderid and w.assetnum=c.assetnum and w.siteid = c.siteid " ) ;
			query = query.concat(" and a.objectname='WORKORDER' and a.skdprojectid = ? ");
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);
			stmt = this.connection.prepareStatement(query);
			stmt.setLong(1, this.projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TBoAssetoperational {");
				debugPrintln("    string assetname;");
				debugPrintln("    string startdate;");
				debugPrintln("    string enddate;");
				debugPrintln("};");
				debugPrintln("{TBoAssetoperational} boAssetoperational = ...");
				debugPrintln("*/");
				debugPrintln("boAssetoperational = {");
			}

			// Loading needs the hard asset-operational constraint setting to be exactly 1. The
			// query has already run by this point either way.
			boolean loadaos = inputParamInfo.getHardConstraintAOS()  == 1;
			// As with the other windows, rs.next() is evaluated first. A disabled flag still
			// consumes one row, and the logged count stays 0.
			while (rs.next() && loadaos) {
				count += 1;

				// Variables
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");
				String assetName = rs.getString("assetName");

				// Load tuples into DOT
				if (!this.doCplexCloud) {
					IloTable assetOperationalDOTable = getScenarioRepositoryTable("app.BO_ASSETOPERATIONAL");
					IloRow row = assetOperationalDOTable.makeNewRow();
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()));
					row.setValue("ASSETNAME", assetName);
					assetOperationalDOTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + assetName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrintln();
				}
			}
			// End loop
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Log the record count
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"AssetOperation", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// Log the query and its execution time
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection,
					String.valueOf(this.projectId), timeTaken, query);
		} // end try
		finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Loads location maintenance windows. These are matched to the project's work orders by
	 * location and site, not by asset.
	 */
	private void loadLocationMaintenanceData() throws Exception {
		/*
		 * tuple TBoLocationmaintenance { string locationname; string startdate; string
		 * enddate; }; {TBoLocationmaintenance} boLocationmaintenance = ...
		 */

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		try { // Load entities into ODM
			// Create query for table
			String query = "select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.location as locationName  " ;
			query = query.concat("from skdactivity a, locationmntskd c, workorder w " ) ;
			query = query.concat(" where a.objectid=w.workorderid and w.location=c.location and w.siteid = c.siteid " ) ;
			query = query.concat(" and a.objectname='WORKORDER' and a.skdprojectid = ? ");
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);
			stmt = this.connection.prepareStatement(query);
			stmt.setLong(1, this.projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TBoLocationmaintenance {");
				debugPrintln("    string locationname;");
				debugPrintln("    string startdate;");
				debugPrintln("    string enddate;");
				debugPrintln("};");
				debugPrintln("{TBoLocationmaintenance} boLocationmaintenance = ...");
				debugPrintln("*/");
				debugPrintln("boLocationmaintenance = {");
			}

			// Rows are loaded only when the hard location-maintenance constraint setting is
			// exactly 1.
			boolean loadlms = this.inputParamInfo.getHardConstraintLMS() == 1;
			// The result set is advanced before the flag is checked, so one row is read even when
			// loading is off.
			while (rs.next() && loadlms) {
				count += 1;

				// Variables
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");

				String locationName = rs.getString("locationName");

				// Load tuples into DOT
				if (!this.doCplexCloud) {
					IloTable locationMaintenanceDoTable = getScenarioRepositoryTable("app.BO_LOCATIONMAINTENANCE");
					IloRow row = locationMaintenanceDoTable.makeNewRow();
					row.setValue("STARTDATE", MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
					row.setValue("ENDDATE", MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()));
					row.setValue("LOCATIONNAME", locationName);
					locationMaintenanceDoTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + locationName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrintln();
				}
			}
			// End loop
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Log the record count
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"LocationMaintenance", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// Log the query and its execution time
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection,
					String.valueOf(this.projectId), timeTaken, query);
		} // end try
		finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Loads location operational windows from locationopskd, matched by location and site, and
	 * gated by the LOS constraint.
	 */
	private void loadLocationOperationalData() throws Exception {
		/*
		 * tuple TBoLocationoperational { string locationname; string startdate; string
		 * enddate; }; {TBoLocationoperational} boLocationoperational = ...
		 */

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long startTimeSql = 0;
		long endTimeSql = 0;
		long timeTaken = 0;
		MXLogger sqlLogger = getSqlLogger();
		int count = 0;

		try { // Load entities into ODM
			// Create query for table
			String query = "select distinct c.startdatetime as startDate, c.enddatetime as endDate, c.location as locationName  " ;
			query = query.concat("from skdactivity a, locationopskd c, workorder w " ) ;
			query = query.concat(" where a.objectid=w.workorderid and w.location=c.location and w.siteid=c.siteid " ) ;
			query = query.concat(" and a.objectname='WORKORDER' and a.skdprojectid = ? ");
			
			if (getSqlLogger().isInfoEnabled())
				getSqlLogger().info(query);
			stmt = this.connection.prepareStatement(query);
			stmt.setLong(1, this.projectId);

			startTimeSql = System.currentTimeMillis();
			rs = stmt.executeQuery();
			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (debug) {
				debugPrintln("/*");
				debugPrintln("tuple TBoLocationoperational {");
				debugPrintln("   string locationname;");
				debugPrintln("   string startdate;");
				debugPrintln("   string enddate;");
				debugPrintln("};");
				debugPrintln("{TBoLocationoperational} boLocationoperational = ...");
				debugPrintln("*/");
				debugPrintln("boLocationoperational = {");
			}

			// Rows are loaded only when the hard location-operational constraint setting is
			// exactly 1.
			boolean loadlos = this.inputParamInfo.getHardConstraintLOS() == 1;
			// rs.next() is evaluated before the flag here too. With the flag off, the count logged
			// below is 0 even when the query found rows.
			while (rs.next() && loadlos) {
				count += 1;

				// Variables
				Date startTime = rs.getTimestamp("startDate");
				Date endTime = rs.getTimestamp("endDate");

				String locationName = rs.getString("locationName");

				// Load tuples into DOT
				if (!this.doCplexCloud) {
					IloTable locationOperationalDOTable = getScenarioRepositoryTable("app.BO_LOCATIONOPERATIONAL");
					IloRow row = locationOperationalDOTable.makeNewRow();
					row.setValue("STARTDATE",MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()));
					row.setValue("ENDDATE",MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()));
					row.setValue("LOCATIONNAME", locationName);
					locationOperationalDOTable.addRow(row);
				}

				if (debug) {
					debugPrint("<");
					debugPrint("\"" + locationName + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
					debugPrint("\"" + MXODMModelDateConverter.convertDateToString(endTime, Locale.getDefault()) + "\"");
					debugPrint(">");
					debugPrintln();
				}
			}
			// End loop
			if (debug) {
				debugPrintln("};");
				debugPrintln();
				debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			// Log the record count
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"LocationOperation", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			// Log the query and its execution time
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection,
					String.valueOf(this.projectId), timeTaken, query);
		} // end try
		finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignore) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

}
