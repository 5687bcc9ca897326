package com.ibm.tivoli.maximo.skd.optimization.workassignment765;

import com.ibm.tivoli.maximo.optimization.util.MXODMInputLoadUtil;
import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import psdi.app.common.DateUtility;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class LoadWorkAssignmentInputData extends LoadODMAppInputData {

	private String usewith = null;

	static String adapter = "Work Assignment";

	HashMap<String, Date[]> woLocationWindowMap = new HashMap<String, Date[]>();

	ArrayList<String> ServiceAddressList = null;
	ArrayList<String> WOIDList = null;

	String FlyWOServiceAddressPrefix = "WO";
	String[] projectInfo = null;

	public void loadWorkPeriod() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;

		MXLogger sqlLogger = getSqlLogger();

		int count = 0;

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();

		try {

			String startdate = "startdate";
			String enddate = "enddate";

			// RLASSIGN runs read the project's ACM date columns instead of the plain start and end
			// dates. The column name is spliced into the SQL text, so it must stay one of these
			// fixed literals.
			if (usewith.equals("RLASSIGN")) {
				startdate = "startdateacm";
				enddate = "enddateacm";
			}

			StringBuffer query = new StringBuffer();
			query.append(" select distinct ");
			query.append(" wp.workdate as workdate,");
			query.append(" wp.starttime as StartTime, ");
			query.append(" wp.endtime as EndTime, ");
			query.append(" wp.workhours * 60*60 as DurationSec, wp.shiftnum  as ShiftName, ");
			query.append(" wp.patterndayseq as patternDaySeq ");
			query.append(" from workperiod wp, skdproject p, skdprojectshifts ps, calendar c ");
			query.append(" where p.skdprojectid = ? and wp.calnum = p.calnum and wp.shiftnum = ps.shiftnum  ");
			query.append(" and p.calnum = c.calnum  ");
			query.append(" and\tps.name = p.name and wp.workdate >=  ");

			query.append(" case ");
			query.append(" when p." + startdate + "  is not null ");

			// dbType picks the date syntax for each platform: 2 uses convert/getdate, 1 uses
			// to_date/sysdate, 3 uses date()/current date. Each branch truncates the project date
			// to a day. With no project date, the start falls back to today and the end to the
			// calendar's end date. Any other dbType adds no THEN/ELSE, which leaves an invalid
			// CASE.
			if (dbType == 2) {

				query.append(" then cast(convert(date, p." + startdate + " , 101) as date) ");
				query.append(" else getdate() ");
			} else if (dbType == 1) {
				query.append(" then to_date(to_char(p." + startdate + " , 'MM/DD/YYYY'),'MM/DD/YYYY') ");
				query.append(" else sysdate ");
			} else if (dbType == 3) {
				query.append(" then date(p." + startdate + " ) ");
				query.append(" else current date ");
			}

			query.append(" end  ");

			query.append(" and wp.workdate <=  ");

			query.append(" case ");
			query.append(" when p." + enddate + " is not null ");

			if (dbType == 2) {

				query.append(" then cast(convert(date, p." + enddate + ", 101) as date) ");
				query.append(" else cast(convert(date, c.enddate, 101) as date) ");
			} else if (dbType == 1) {

				query.append(" then to_date(to_char(p." + enddate + ", 'MM/DD/YYYY'),'MM/DD/YYYY') ");

				query.append(" else to_date(to_char(c.enddate, 'MM/DD/YYYY'),'MM/DD/YYYY') ");
			} else if (dbType == 3) {
				query.append(" then date(p." + enddate + ") ");
				query.append(" else date(c.enddate) ");
			}
			query.append(" end  ");
			query.append(" order by ShiftName, StartTime ");

			if (this.getSqlLogger().isInfoEnabled()) {
				this.getSqlLogger().info(query.toString());
			}
			stmt = this.connection.prepareStatement(query.toString());

			stmt.setLong(1, this.projectId);
			startTimeSql = System.currentTimeMillis();

			rs = stmt.executeQuery();

			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (this.debug) {
				this.debugPrintln("/*");
				this.debugPrintln("tuple TBoWorkperiod {");
				this.debugPrintln("     string starttime;");
				this.debugPrintln("     int durationsec;");
				this.debugPrintln("     string shiftname;");
				this.debugPrintln("     int patterndayseq;");
				this.debugPrintln("};");
				this.debugPrintln("{TBoWorkperiod} boWorkperiod = ...;");
				this.debugPrintln("*/");

				this.debugPrintln("boWorkperiod = {");
			}

			Date currentTime = new Date();

			// The buffer is in minutes and defaults to 30 when no input parameter info is set. It
			// is converted to seconds before it is compared with durations.
			int cassigntimebuffer = 30;

			if (this.inputParamInfo != null) {
				cassigntimebuffer = this.inputParamInfo.getCAssigntimeBuffer();
			}

			while (rs.next()) {

				Date startTime = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("StartTime"));

				startTime = DateUtility.convertDateToUserTimezone(startTime, this.inputProcessParameters
						.getUserInfo().getLocale(), this.inputProcessParameters.getUserInfo().getTimeZone());

				int durationSec = rs.getInt("DurationSec");

				// When work hours are not used, the duration comes from the shift's clock times
				// instead of wp.workhours, so the DurationSec column value is replaced.
				if (this.useworkhours == false) {
					Date start = rs.getTime("StartTime");
					Date end = rs.getTime("EndTime");

					durationSec = this.getDatesDiff(start, end);

					// shift ends on the next day
					if (DateUtility.compareTime(start, end) > 0) {
						// Durations are in seconds, so 86400 is one day. A shift from 22:00 to
						// 06:00 gives a diff of -57600, and adding 86400 yields 28800 (8 hours).
						durationSec += 86400;
					}
				}

				String shiftName = rs.getString("ShiftName");

				int patternDaySeq = 0;
				// A null or empty pattern day sequence is sent as -1.
				if (rs.getString("patternDaySeq") != null && !rs.getString("patternDaySeq").equals("")) {
					patternDaySeq = rs.getInt("patternDaySeq");

				} else {
					patternDaySeq = -1;
				}

				boolean insert = true;

				// Zero-length periods are never written to the model table or the debug output,
				// and they are not counted.
				if (durationSec == 0) {
					insert = false;
				}

				// A period that has already started is trimmed so the optimizer only sees time
				// from now plus the buffer onward. For example, a 28800 s shift that began 3600 s
				// ago with a 30 min buffer keeps 28800 - 3600 - 1800 = 23400 s and starts at now +
				// 30 min.
				if (startTime.before(currentTime)) {

					int timeDiffSec = this.getDatesDiff(startTime, currentTime);

					int cassigntimebufferSec = cassigntimebuffer * 60;

					// If the elapsed time plus the buffer uses up the whole period, no usable time
					// is left, so the row is dropped rather than written with a zero or negative
					// duration.
					if ((timeDiffSec + cassigntimebufferSec) >= durationSec) {

						insert = false;
					} else {
						durationSec = durationSec - timeDiffSec - cassigntimebufferSec;

						Calendar buffeddatetime = Calendar.getInstance();

						buffeddatetime.setTime(currentTime);

						buffeddatetime.add(Calendar.MINUTE, cassigntimebuffer);

						startTime = buffeddatetime.getTime();

					}
				}

				if (insert) {

					// With cloud solving, rows are not added to the scenario table, but they are
					// still counted and debug-printed.
					if (this.doCplexCloud == false) {

						IloTable workperiodDOTable = this.getScenarioRepositoryTable("app.BO_WORKPERIOD");

						IloRow row = workperiodDOTable.makeNewRow();
						row.setValue("STARTTIME", MXODMModelDateConverter.convertDateToString(startTime, Locale
								.getDefault()));
						row.setIntValue("DURATIONSEC", durationSec);
						row.setValue("SHIFTNAME", shiftName);
						row.setIntValue("PATTERNDAYSEQ", patternDaySeq);

						workperiodDOTable.addRow(row);

					}

					if (this.debug) {
						this.debugPrint("<");
						this.debugPrint("\""
								+ MXODMModelDateConverter.convertDateToString(startTime, Locale.getDefault()) + "\",");
						this.debugPrint(durationSec + ",");
						this.debugPrint("\"" + shiftName + "\",");
						this.debugPrint(Integer.valueOf(patternDaySeq));
						this.debugPrint(">");
						this.debugPrintln();
					}
					count++;
				}

			}
			if (this.debug) {
				this.debugPrintln("};");
				this.debugPrintln();
				this.debugPrintln();
			}

			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter,
						"WorkPeriod", this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}

			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection, String.valueOf(this.projectId),
					timeTaken, query.toString());

		} finally {
			// Close failures are ignored so that cleanup never masks an exception thrown by the
			// query or the row processing.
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
	 * Returns dtDate2 - dtDate1 in whole seconds, negative when dtDate2 is earlier. The long
	 * millisecond difference is divided as an integer, so fractions of a second are dropped before
	 * the double conversion.
	 */
	private int getDatesDiff(Date dtDate1, Date dtDate2) throws MXException, RemoteException {
		int diffseconds = 0;
		double diff = (dtDate2.getTime() - dtDate1.getTime()) / (1000); // in s
		diffseconds = new Double(diff).intValue();
		return diffseconds;
	}

	/**
	 * Loads one model task row per project activity whose object is an ASSIGNMENT, in activity id
	 * order. Service address codes and fallback work order ids are collected into
	 * ServiceAddressList and WOIDList. Both lists must be created before this runs, or the first
	 * row throws a NullPointerException. inputParamInfo must also be set.
	 */
	private void loadTask() throws Exception {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		long startTimeSql = 0, endTimeSql = 0, timeTaken = 0;

		MXLogger sqlLogger = getSqlLogger();

		int count = 0;

		try {
			// Project info is fetched once and cached. Element 0 is used as the org id for zone
			// lookups.
			if (this.projectInfo == null) {
				this.projectInfo = this.getProjectInfo();
			}

			String orgid = this.projectInfo[0];

			String query = "select a.id as TaskName, a.duration*60*60 as DurationSec, "
					+ "wo.sneconstraint as EarliestStartDate,  wo.fnlconstraint as LatestEndDate, wo.interruptible as isInterruptible, "
					+ "ag.craft as craft, ag.amcrewtype as amcrewtype, ag.appointment as islocked,  ag.scheduledate as agstartdate, ag.finishdate as agfinishdate, wo.wopriority as Priority, "
					+ "a.parentid as ParentTaskName, wo.assetnum as assetnum, wo.location as location, "
					+ "wo.wonum as wonum, wo.siteid as siteid, wo.intshift, wo.repairlocflag as repairlocflag, "
					+ "wo.schedstart as schedstart, wo.schedfinish as schedfinish, "
					+ "wo.aos as aos, wo.ams as ams, wo.los as los, wo.lms as lms, "
					+ "woa.saddresscode as sacode ,woa.latitudey as lat ,woa.longitudex as longit,wo.workorderid woid  from skdactivity a, skdproject p, woserviceaddress woa, "
					+ "assignment ag RIGHT OUTER JOIN workorder wo on wo.wonum =" + "ag.wonum and wo.siteid=ag.siteid  "
					+ "where p.skdprojectid=a.skdprojectid   and "
					+ "wo.wonum=woa.wonum and wo.siteid=woa.siteid  and " + " (a.objectid = ag.assignmentid and "
					+ " a.objectname='ASSIGNMENT') " + " and p.skdprojectid = ?  order by a.id ";

			if (this.getSqlLogger().isInfoEnabled()) {
				this.getSqlLogger().info(query);
			}
			stmt = this.connection.prepareStatement(query);

			stmt.setLong(1, this.projectId);
			startTimeSql = System.currentTimeMillis();

			rs = stmt.executeQuery();

			endTimeSql = System.currentTimeMillis();
			timeTaken = endTimeSql - startTimeSql;

			if (this.debug) {
				this.debugPrintln("/*");
				this.debugPrintln("tuple TBoTask {");
				this.debugPrintln("     string taskname;");
				this.debugPrintln("    int durationsec;");
				this.debugPrintln("    string earlieststartdate;");
				this.debugPrintln("    string latestenddate;");
				this.debugPrintln("    int isinterruptible;");
				this.debugPrintln("    string intshiftname;");
				this.debugPrintln("    int priority;");
				this.debugPrintln("    string parenttaskname;");
				this.debugPrintln("    string assetname;");
				this.debugPrintln("    int amsflag;");
				this.debugPrintln("    int aosflag;");
				this.debugPrintln("    string locationname;");
				this.debugPrintln("    int lmsflag;");
				this.debugPrintln("    int losflag;");
				this.debugPrintln("    string scheduledstartdate;");
				this.debugPrintln("    string scheduledenddate;");
				this.debugPrintln("    string serviceaddressid;");
				this.debugPrintln("    string zoneid;");
				this.debugPrintln("    string locationstart;");
				this.debugPrintln("    string locationend;");
				this.debugPrintln("};");
				this.debugPrintln("{TBoTask} boTask with isInterruptible in booleanValues, amsFlag in booleanValues, aosFlag in booleanValues, lmsFlag in booleanValues, losFlag in booleanValues = ...;");
				this.debugPrintln("*/");
				this.debugPrintln("boTask = {");

			}

			while (rs.next()) {
				String taskName = rs.getString("TaskName");
				int durationSec = rs.getInt("DurationSec");

				Date earliestStartDate = rs.getTimestamp("EarliestStartDate");

				Date latestEndDate = rs.getTimestamp("LatestEndDate");
				int islocked = rs.getInt("islocked");
				// A locked (appointment) assignment replaces the work order's SNE/FNL window with
				// the assignment's own start and finish. This happens only when both are present,
				// so a half-filled pair keeps the work order window.
				if (islocked == 1) {
					Date agstartdate = rs.getTimestamp("agstartdate");
					Date agfinishdate = rs.getTimestamp("agfinishdate");
					if (agstartdate != null && agfinishdate != null) {
						earliestStartDate = agstartdate;
						latestEndDate = agfinishdate;
					}
				}

				int isInterruptible = rs.getInt("isInterruptible");

				String intShiftName = rs.getString("intshift");

				int priority = rs.getInt("Priority");

				String parentTaskName = MXODMInputLoadUtil.checkNullString(rs.getString("ParentTaskName"));

				String assetNum = MXODMInputLoadUtil.checkNullString(rs.getString("assetnum"));

				String location = MXODMInputLoadUtil.checkNullString(rs.getString("location"));

				String siteid = rs.getString("siteid");
				String wonum = rs.getString("wonum");

				Date schedstart = rs.getTimestamp("schedstart");
				Date schedfinish = rs.getTimestamp("schedfinish");

				int aosflag = rs.getInt("aos");
				int amsflag = rs.getInt("ams");
				int losflag = rs.getInt("los");
				int lmsflag = rs.getInt("lms");

				String addresscode = MXODMInputLoadUtil.checkNullString(rs.getString("sacode"));

				float lat = rs.getFloat("lat");
				float longit = rs.getFloat("longit");

				long woid = rs.getLong("woid");

				// A real service address code is recorded once. Without one, a work order with
				// nonzero coordinates gets a synthetic address of "WO" plus its workorderid, for
				// example "WO1234", and the bare id is kept in WOIDList. If the coordinates are
				// zero, the address stays empty.
				if (addresscode != null && !addresscode.equals("")) {

					if (ServiceAddressList.contains(addresscode) == false) {
						ServiceAddressList.add(addresscode);
					}
				} else {
					if ((addresscode == null || addresscode.equalsIgnoreCase("")) && lat != 0 && longit != 0) {
						addresscode = ((new Long(woid)).toString());
						if (addresscode != null && !addresscode.equals("") && !WOIDList.contains(addresscode)) {
							WOIDList.add(addresscode);
						}
						addresscode = FlyWOServiceAddressPrefix + woid;
					}
				}

				String zoneid = "";

				String craft = rs.getString("craft");

				String crewtype = rs.getString("amcrewtype");

				String zonetype = "";

				// Craft takes precedence over crew type when choosing the zone type. If neither is
				// set, the zone type stays empty.
				if (craft != null && !craft.equals("")) {
					zonetype = this.getZoneType("CRAFT", craft, orgid);
				} else {
					if (crewtype != null && !crewtype.equals("")) {
						zonetype = this.getZoneType("AMCREWT", crewtype, orgid);
					}
				}

				// The asset's work zone is tried first, and the location's work zone is used only
				// when the asset yields none.
				if (assetNum != null && !assetNum.equals("")) {
					zoneid = this.getWorkZone("ASSET", assetNum, zonetype, orgid, siteid);
				}

				if ((zoneid == null || zoneid.equals("")) && location != null && !location.equals("")) {
					zoneid = this.getWorkZone("LOCATION", location, zonetype, orgid, siteid);
				}

				String locationstart = "";
				String locationend = "";

				// Location windows are looked up once per work order and site, keyed as
				// "wonum||siteid", and cached in woLocationWindowMap. Several activities on the
				// same work order therefore reuse one query result.
				if (this.inputParamInfo.getCLocationWindow() == 1) {

					String wonumsiteid = wonum + "||" + siteid;

					Date[] locationwindow = this.woLocationWindowMap.get(wonumsiteid);

					if (locationwindow == null) {
						locationwindow = this.populateReplocStartAndFinish(wonum, siteid);

						this.woLocationWindowMap.put(wonumsiteid, locationwindow);
					}

					Date locStart = locationwindow[0];
					Date locEnd = locationwindow[1];

					locationstart = MXODMModelDateConverter.convertDateToString(locStart, Locale.getDefault());
					locationend = MXODMModelDateConverter.convertDateToString(locEnd, Locale.getDefault());

				}
				if (this.doCplexCloud == false) {
					IloTable taskDOTable = this.getScenarioRepositoryTable("app.BO_TASK");

					IloRow row = taskDOTable.makeNewRow();
					row.setValue("TASKNAME", taskName);
					row.setIntValue("DURATIONSEC", durationSec);
					row.setValue("EARLIESTSTARTDATE", MXODMModelDateConverter.convertDateToString(earliestStartDate,
							Locale.getDefault()));
					row.setValue("LATESTENDDATE", MXODMModelDateConverter.convertDateToString(latestEndDate, Locale
							.getDefault()));
					row.setIntValue("ISINTERRUPTIBLE", isInterruptible);
					row.setValue("INTSHIFTNAME", intShiftName);
					row.setIntValue("PRIORITY", priority);
					row.setValue("PARENTTASKNAME", parentTaskName);
					row.setValue("ASSETNAME", assetNum);
					row.setIntValue("AMSFLAG", amsflag);
					row.setIntValue("AOSFLAG", aosflag);
					row.setIntValue("LMSFLAG", lmsflag);
					row.setIntValue("LOSFLAG", losflag);

					row.setValue("LOCATIONNAME", location);
					row.setValue("SCHEDULEDSTARTDATE", MXODMModelDateConverter.convertDateToString(schedstart, Locale
							.getDefault()));
					row.setValue("SCHEDULEDENDDATE", MXODMModelDateConverter.convertDateToString(schedfinish, Locale
							.getDefault()));
					row.setValue("SERVICEADDRESSID", addresscode);

					row.setValue("ZONEID", zoneid);

					row.setValue("LOCATIONSTART", locationstart);
					row.setValue("LOCATIONEND", locationend);

					taskDOTable.addRow(row);

				}

				if (this.debug) {
					this.debugPrint("<");
					this.debugPrint("\"" + taskName + "\",");
					this.debugPrint(durationSec + ",");
					this.debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(earliestStartDate, Locale.getDefault())
							+ "\",");
					this.debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(latestEndDate, Locale.getDefault()) + "\",");

					this.debugPrint(isInterruptible + ",");
					this.debugPrint("\"" + (intShiftName == null ? "" : intShiftName) + "\",");

					this.debugPrint(priority + ",");
					this.debugPrint("\"" + parentTaskName + "\",");

					this.debugPrint("\"" + assetNum + "\",");
					this.debugPrint(amsflag + ",");
					this.debugPrint(aosflag + ",");
					this.debugPrint("\"" + location + "\",");

					this.debugPrint(lmsflag + ",");
					this.debugPrint(losflag + ",");

					this.debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(schedstart, Locale.getDefault()) + "\",");
					this.debugPrint("\""
							+ MXODMModelDateConverter.convertDateToString(schedfinish, Locale.getDefault()) + "\",");

					this.debugPrint("\"" + addresscode + "\",");
					this.debugPrint("\"" + zoneid + "\",");

					this.debugPrint("\"" + locationstart + "\",");

					this.debugPrint("\"" + locationend + "\"");
					this.debugPrint(">");
					this.debugPrintln();
				}
				count++;
			}
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();
			if (sqlLogger.isInfoEnabled()) {
				Object[] params = { userInfo.getLoginUserName(), ConnUtil.getSPID(this.connection), adapter, "Task",
						this.projectId, count, timeTaken };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "inputdatarecordcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, this.connection, String.valueOf(this.projectId),
					timeTaken, query);

			// Work order tasks are appended after the activity rows, so the closing brace of the
			// debug block is printed only after both have been written.
			this.loadWOTask();

			if (this.debug) {
				this.debugPrintln("};");
				this.debugPrintln();
				this.debugPrintln();
			}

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
