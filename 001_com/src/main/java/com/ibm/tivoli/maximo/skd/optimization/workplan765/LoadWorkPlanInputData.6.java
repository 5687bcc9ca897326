package com.ibm.tivoli.maximo.skd.optimization.workplan765;

import com.ibm.tivoli.maximo.optimization.util.MXODMModelDateConverter;
import com.ibm.tivoli.maximo.skd.optimization.LoadODMAppInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.ConnUtil;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import psdi.app.common.DateUtility;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

public class LoadWorkPlanInputData extends LoadODMAppInputData {
	/**
	 * Repair location window (start, finish) per "wonum||siteid"
	 */
	HashMap<String, Date[]> woLocationWindowMap = new HashMap<>();

	/**
	 * Earliest start time of the loaded work periods
	 */
	Date workPeriodDate = null;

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
			// The activity duration is stored in hours and converted to seconds; for example 1.5 h
			// becomes 5400.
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
			// Ordering by activity id keeps the task rows, and the debug dump, in a stable order.
			queryBuilder.append("order by a.id ");
			stmt =  connection.prepareStatement(queryBuilder.toString()); // statement object		
			stmt.setLong(1, this.projectId);

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBuilder.toString());
			}

			// Only query execution is timed; row processing is not included in timeTaken.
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
				Translate translate =  MXServer.getMXServer().getMaximoDD().getTranslator();
				String internalStatus = translate.toInternalString("WOSTATUS",woStatus, siteID, orgID);
				// Status is compared in its internal form because the stored value is a synonym
				// that can differ by site and organization. Only completed, cancelled and closed
				// orders get start and end dates from their actuals; when only one actual is
				// present it is used for both. startDate and endDate are not used further in this
				// method.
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
				// Repair location windows are looked up once per work order and site, then cached.
				// Several tasks for the same order reuse the cached window.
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
				// Rows go to the scenario repository table only when not running on CPLEX Cloud.
				// The debug dump and the count still cover every row.
				if (!this.doCplexCloud) {
					IloTable taskDOTable = this.getScenarioRepositoryTable("app.TASKDO");
					IloRow row = taskDOTable.makeNewRow();
					row.setValue("TASKNAME",taskName);
					row.setValue("DURATIONSEC",durationSec);
					row.setValue("INTSHIFTNAME",intShiftName);
					// When the schedule window option is off, the constraint dates are cleared
					// here too, so the debug output below matches the empty values written to the
					// row.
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
					// Null shift and parent names print as empty strings so the debug output stays
					// valid model data. Asset and location names print as they are, including
					// null.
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
			// Each close has its own try, so a failure closing the result set still lets the
			// statement close. Close errors are ignored so they do not hide an exception from the
			// body.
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

		PreparedStatement stmt = null; 
		ResultSet rs = null;			
		long startTimeSql = 0;
		long endTimeSql = 0;		
		MXLogger sqlLogger = this.getSqlLogger();
		int count = 0;

		MXServer mxServer = MXServer.getMXServer();
		int dbType = mxServer.getDBPlatform();
		Date mxServerCurrentDate = mxServer.getDate();
		int cAssigntimeBuffer = this.inputParamInfo.getCAssigntimeBuffer();	
		// Only dbType 2 uses '+' for string concatenation; the other platforms use '||'.
		String STRING_CONCATENATION_CHAR = "||";
		if (dbType == 2) {								
			STRING_CONCATENATION_CHAR = "+";							
		}
		try {

			StringBuilder query = new StringBuilder();
			// Each platform builds the start instant from the work date and the start time in its
			// own SQL dialect. For any dbType other than 1, 2 or 3 the query stays empty until the
			// between clause is appended, and prepareStatement would get invalid SQL.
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
			// With a capacity plan the window ends at the plan end date, bound as the second
			// parameter below, instead of the project end date. The placeholder and its
			// setTimestamp must change together.
			if (this.inputParamInfo.getCapacityPlan() == 1) {
				query.append(" between p.startdateacm and ? ");
			} else {
				query.append(" between p.startdateacm and p.enddateacm ");
			}
			// The ShiftName and StartTime aliases are shared by all three dialects, so this
			// ordering works on every platform.
			query.append(" order by ShiftName, StartTime ");
			stmt =  connection.prepareStatement(query.toString()); 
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
				// Work date and shift start time come from separate columns and are merged into
				// one instant, then shifted into the requesting user's time zone before any
				// comparison with the server clock.
				Date startTime = DateUtility.combineDate(rs.getDate("workdate"), rs.getTime("StartTime"));
				startTime = DateUtility.convertDateToUserTimezone(startTime,inputProcessParameters.getUserInfo().getLocale(), inputProcessParameters.getUserInfo().getTimeZone());			
				int durationSec = rs.getInt("DurationSec");				
				// When work hours are not used, the length comes from the shift clock times and
				// the workhours column is ignored.
				if (!this.useworkhours) {
					Date	start =  rs.getTime("StartTime");
					Date	end =  rs.getTime("EndTime");
					durationSec = this.getDatesDiff(start, end);
					// A start time later than the end time means the shift runs past midnight, so
					// one day (86400 s) is added. Example: 22:00 to 06:00 gives -57600 s plus
					// 86400 s, which is 28800 s.
					if (DateUtility.compareTime(start, end) > 0) {
						durationSec = durationSec + 86400;
					}					
				}
				String shiftName = rs.getString("ShiftName");								
				int patternDaySeq = 0;
				// A missing or empty pattern day sequence is sent as -1, so it stays distinct from
				// a real sequence of 0.
				if (rs.getString("patternDaySeq") != null && !rs.getString("patternDaySeq").equals("")) {
					patternDaySeq = rs.getInt("patternDaySeq");
				} else {
					patternDaySeq = -1;
				}

				Boolean shouldInsert = true;				
				if (startTime.before(mxServerCurrentDate)) {					
					int timeDiffSec = this.getDatesDiff(startTime, mxServerCurrentDate);
					int cassigntimebufferSec = cAssigntimeBuffer * 60;
					// A period that started in the past is dropped when the time already elapsed
					// plus the assignment buffer covers its whole length. Example: duration 28800
					// s, started 25000 s ago, buffer 60 min (3600 s): 28600 < 28800, so it is kept
					// with 200 s left.
					if ((timeDiffSec + cassigntimebufferSec) >= durationSec) {
						shouldInsert = false;
					} else {
						//reset the start time and end time. according to cAssigntimeBuffer
						durationSec = durationSec - timeDiffSec - cassigntimebufferSec;
						Calendar buffeddatetime = Calendar.getInstance();						
						buffeddatetime.setTime(mxServerCurrentDate);
						buffeddatetime.add(Calendar.MINUTE, cAssigntimeBuffer);
						startTime = buffeddatetime.getTime();
					}
				}

				if (this.inputParamInfo.getCapacityPlan() == 1) {
					Calendar calStartTime = Calendar.getInstance();					
					Calendar calEndDate = Calendar.getInstance();				
					calStartTime.setTime(startTime);	
					calEndDate.setTime(this.inputParamInfo.getVEndDate());					
					// The period is cut short only when it starts on the same calendar day as the
					// capacity plan end date. A period on an earlier day keeps its full length,
					// even if it would run past that date.
					Boolean sameDay = (calStartTime.get(Calendar.YEAR) == calEndDate.get(Calendar.YEAR)) && (calStartTime.get(Calendar.DAY_OF_YEAR) == calEndDate.get(Calendar.DAY_OF_YEAR));		
					if (sameDay) {
						// This can only shorten the duration, never lengthen it. If the end date
						// is earlier than the start, the result is negative and replaces the
						// duration.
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
					// Keeps the earliest start of the inserted periods. This is stored as a copy,
					// so later changes to startTime cannot alter it.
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

	
}
