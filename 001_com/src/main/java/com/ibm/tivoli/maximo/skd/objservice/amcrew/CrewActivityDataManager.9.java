package com.ibm.tivoli.maximo.skd.objservice.amcrew;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivityFactory;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import ilog.views.gantt.IlvTimeInterval;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

// Reads work, non-work, other-assignment and other-crew-assignment rows from the
// database and adds them to a Gantt model as activities.
public class CrewActivityDataManager extends AbstractActivityDataManager {
	
	Date activityStart = null;
	Date activityEnd = null;

	public void loadWorkAndNonWorkActivities(MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException {
		
    	UserInfo userInfo = getUserInfo();
    	DBManager dbManager = null;
    	Connection connection = null;
    	
    	MXLogger sqlLogger = getSqlLogger();    	

    	Statement stmt1 = null;
    	ResultSet rs1 = null;
		try {
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && useWith.equals("CGRPASSIGN")) {
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
				MXServer mxServer = MXServer.getMXServer();
		    	// Get a JDBC Connection
		    	dbManager = mxServer.getDBManager();
		    	connection = dbManager.getConnection(userInfo.getConnectionKey());
		    	SKDAppService skdAppService = (SKDAppService)mxServer.lookup("SCHEDULER");
		    	MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();

		    	StringBuffer nonWorkQueryBuf = new StringBuffer();
		    	int dbType = mxServer.getDBPlatform();
		    	
		    	String modavailidStr="m.modavailid";
		    	String STRING_CONCATENATION_CHAR="||";
		    	if (dbType==2) {
		    		STRING_CONCATENATION_CHAR="+";
		    		modavailidStr = "CAST(m.modavailid AS varchar(20))";
		    	} else if (dbType==3) {
		    		modavailidStr = "strip(char(m.modavailid))";
		    	}
		    	nonWorkQueryBuf.append("select l.laborcode");
		    	nonWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append(modavailidStr + STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append("m.reasoncode" + STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	nonWorkQueryBuf.append("'Activity' as activityname, ");
		    	nonWorkQueryBuf.append("m.workdate as workdate, m.starttime as starttime, m.endtime as endtime, m.modavailid as objectid,m.reasoncode ");
		    	nonWorkQueryBuf.append("from modavail m, skdresource r, labor l ");
		    	nonWorkQueryBuf.append(" where l.laborid = r.objectid and r.skdprojectid = ");
		    	nonWorkQueryBuf.append(projectId);
		    	nonWorkQueryBuf.append(" and r.objectname = 'CRAFT' and r.refobjname = 'LABOR' and m.personid = l.personid ");
		    	stmt1 = connection.createStatement();
	    		if (sqlLogger.isInfoEnabled()) {
	    			sqlLogger.info(nonWorkQueryBuf.toString());
	    		}
	    		
	    		// activityStart and activityEnd are cached on the instance, so the model period is
	    		// computed once and reused by every loader on this object; the clamping and
	    		// overlap tests below depend on both being non-null.
	    		if (activityStart == null || activityEnd == null) {
	    			setActivityStartAndFinish();	    			
	    		}
	    		
		    	MXActivity generalActivity = null;
		    	
		    	rs1 = stmt1.executeQuery(nonWorkQueryBuf.toString());
		    	while (rs1.next()) {
		    		String activityName = rs1.getString("activityname");
		    		
		    		// Performance check - Don't bother to try and load the activity if it has already been loaded
		    		if (activityData.getActivityMap().get(activityName) == null) {
		
				    	Timestamp workDate = rs1.getTimestamp("workdate");
				    	Timestamp startTime = rs1.getTimestamp("starttime");
				    	Timestamp endTime = rs1.getTimestamp("endtime");
				    	long objectId = rs1.getLong("objectid");
				    	String reasonCode = rs1.getString("reasoncode");
				    	Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
				    	String internalReasonCode = translate.toInternalString("RSNCODE", reasonCode);
				    	
				    	Calendar cWorkDate = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	cWorkDate.setTime(workDate);
				    	
				    	Calendar cStartTime = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	cStartTime.setTime(startTime);
						
						Calendar cEndTime = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	cEndTime.setTime(endTime);
				    	
				    	// Start time of the day's work date combined with the row's start time of day
				    	Calendar cNewStartTime = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	cNewStartTime.setTime(workDate);
				    	
				    	// Calendar.HOUR is the 12-hour field, so AM_PM must be copied too (below)
				    	// or a 2 PM start would land at 2 AM on the work date.
				    	cNewStartTime.set(Calendar.HOUR, cStartTime.get(Calendar.HOUR));
				    	cNewStartTime.set(Calendar.MINUTE, cStartTime.get(Calendar.MINUTE));
				    	cNewStartTime.set(Calendar.SECOND, cStartTime.get(Calendar.SECOND));
				    	cNewStartTime.set(Calendar.MILLISECOND, cStartTime.get(Calendar.MILLISECOND));
				    	// Must stay paired with the HOUR copy above; together they rebuild the
				    	// full time of day on the work date.
				    	cNewStartTime.set(Calendar.AM_PM, cStartTime.get(Calendar.AM_PM));
				    	
				    	// End time of the day's work date combined with the row's end time of day
				    	Calendar cNewEndTime = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	cNewEndTime.setTime(workDate);
				    	
				    	cNewEndTime.set(Calendar.HOUR, cEndTime.get(Calendar.HOUR));
				    	cNewEndTime.set(Calendar.MINUTE, cEndTime.get(Calendar.MINUTE));
				    	cNewEndTime.set(Calendar.SECOND, cEndTime.get(Calendar.SECOND));
				    	cNewEndTime.set(Calendar.MILLISECOND, cEndTime.get(Calendar.MILLISECOND));
				    	cNewEndTime.set(Calendar.AM_PM, cEndTime.get(Calendar.AM_PM));
				    	
				    	// An end before the start means the period runs past midnight
				    	if (cNewEndTime.getTime().before(cNewStartTime.getTime())) {
				    		cNewEndTime.add(Calendar.DATE,1);
				    	}
				    	Date sDate = cNewStartTime.getTime();
				    	Date eDate = cNewEndTime.getTime();
		
				    	// Skip entries that ended before this time yesterday
				    	Calendar currentCal = Calendar.getInstance(userInfo.getTimeZone(), userInfo.getLocale());
				    	currentCal.setTime(new Date());
				    	// The cutoff is now minus one day; a row is kept only if its computed end
				    	// is after this moment.
				    	currentCal.add(Calendar.DATE, -1);
				    	Date cDate = currentCal.getTime();
				    	
				    	// Keeps a row only if it ends after the cutoff and touches the model
				    	// period: some date is not before activityStart and some date is not after
				    	// activityEnd.
				    	if (eDate.after(cDate) && 
				    		((!sDate.before(activityStart) || !eDate.before(activityStart)) && 
				    		(!sDate.after(activityEnd) || !eDate.after(activityEnd)))) {
						    		
				    		// Before we fire up the Gantt activity, we should make sure
				    		// that the start and end date are fully contained with the model period.
				    		if (sDate.before(activityStart)) {
				    			sDate = activityStart;
				    		}
				    		if (eDate.after(activityEnd)) {
				    			eDate = activityEnd;
				    		}
		    				// sDate and eDate are already clamped here, so the interval never
		    				// extends past the model period.
		    				generalActivity = activityFactory.createActivity(new IlvTimeInterval(sDate,eDate));
		    				generalActivity.setName(reasonCode);
		    				generalActivity.setID(activityName);
		    				generalActivity.setProperty("_PARENTID","ROOT");
		    				generalActivity.setProperty("_OBJECTNAME","MODAVAIL");
		    				generalActivity.setProperty("_REFOBJECTNAME","MODAVAIL");
		    				generalActivity.setProperty("_OBJECTID",Long.valueOf(objectId));
		    				generalActivity.setProperty("_INITIALIZED",Boolean.TRUE);
		    				// The "original" times recorded are the clamped ones, not the raw row
		    				// values.
		    				generalActivity.setProperty("_ORIGINALSTARTTIME",sDate);
		    				generalActivity.setProperty("_ORIGINALENDTIME",eDate);
		    				generalActivity.setProperty("_READONLY",Boolean.TRUE);
		    				generalActivity.setProperty("_DUMMY",Boolean.TRUE);
		    				
			    			// The reason code is compared in its internal form, so any synonym
			    			// mapped to NON-WORK or WORK sets the flag; other codes set neither
			    			// flag.
			    			if ("NON-WORK".equals(internalReasonCode)) {
			    				generalActivity.setProperty("_NONWORK", Boolean.TRUE);
			    			}
			    			else if ("WORK".equals(internalReasonCode)) {
			    				generalActivity.setProperty("_WORK", Boolean.TRUE);
			    			}
			    			
			    			generalActivity.setProperty("_HIDDEN",Boolean.TRUE);
			    			generalActivity.setProperty("_AUTHORIZED",Boolean.TRUE);
				
			    			generalActivity.setProperty("_PRESERVESTARTDATE",Boolean.TRUE);
				    		
			    			model.addActivity(generalActivity,model.getRootActivity());
		    			
				    		// Recording the ID here makes a later row or call with the same
				    		// activityname skip creation; the ID is laborcode, modavailid and
				    		// reasoncode joined by underscores with "Activity" appended.
				    		activityData.getActivityMap().put(activityName, generalActivity);
			    			
				    	}
		    		}
		    	} 
			}
    	} catch (Exception ex) {
    		// Any failure rolls back and is rethrown as a SchedulerException; an error from the
    		// rollback itself is swallowed so the original cause is kept.
    		try { if (connection!=null) connection.rollback(); } catch (Exception ee) { }
    		throw new SchedulerException("failedtoLoadActivity", ex);
    	} 
    	finally {
    		try { if (rs1!=null) rs1.close(); } catch (Exception exp) { }
    		try { if (stmt1!=null) stmt1.close(); } catch (Exception exp) { }
	    	// The connection is released through the DBManager by connection key, only when one
	    	// was obtained, which is only for CGRPASSIGN projects.
	    	if (connection!=null) {
	        	dbManager.freeConnection(userInfo.getConnectionKey());
	        }
    	}
		
	}

	/**
	 * Adds other labor assignments in the translated ASSIGNED or STARTED status that finish after
	 * the database's current time, for labor that is a resource of this project.
	 */
	private void loadOtherAssignmentActivities(MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException {
    	UserInfo userInfo = getUserInfo();
    	DBManager dbManager = null;
    	Connection connection = null;
    	
    	MXLogger sqlLogger = getSqlLogger();    	

    	Statement stmt1 = null;
    	ResultSet rs1 = null;
		try {
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && useWith.equals("CGRPASSIGN")) {
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
				MXServer mxServer = MXServer.getMXServer();
		    	// Get a JDBC Connection
		    	dbManager = mxServer.getDBManager();
		    	connection = dbManager.getConnection(userInfo.getConnectionKey());
		    	SKDAppService skdAppService = (SKDAppService)mxServer.lookup("SCHEDULER");
		    	MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();

		    	StringBuffer extraWorkQueryBuf = new StringBuffer();
		    	int dbType = mxServer.getDBPlatform();
		    	// The "current time" expression depends on the platform: the default is sysdate,
		    	// type 2 uses getdate() with + concatenation, and type 3 uses current timestamp.
		    	String dateStr = "sysdate";
		    	String aStr="a.assignmentid";
		    	String STRING_CONCATENATION_CHAR="||";
		    	if (dbType==2) {
		    		STRING_CONCATENATION_CHAR="+";
		    		aStr = "CAST(a.assignmentid AS varchar(20))";
		    		dateStr = "getdate()";
		    	} else if (dbType==3) {
		    		aStr = "strip(char(a.assignmentid))";
		    		dateStr = "current timestamp";
		    	}
		        String[] statuses = new String[]{ "ASSIGNED", "STARTED" };
		        Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
		        // Statuses are turned into their external values so the IN list matches what is
		        // stored in the status column.
		        String statusList = translate.toExternalList("ASSTAT",statuses);
		        
		    	extraWorkQueryBuf.append("select a.laborcode");
		    	extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("a.wonum");
		    	extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'Activity' as activityname, a.wonum as wonum , ");
		    	extraWorkQueryBuf.append(" a.scheduledate as starttime, a.finishdate as endtime, a.assignmentid as objectid ");
		    	extraWorkQueryBuf.append("from assignment a,skdresource r, labor l  ");
		    	extraWorkQueryBuf.append(" where a.laborcode = l.laborcode and l.laborid = r.objectid  and r.skdprojectid = ");
		    	extraWorkQueryBuf.append(projectId);
		    	extraWorkQueryBuf.append(" and a.status in (" + statusList + ") and a.finishdate > " + dateStr);
		    	stmt1 = connection.createStatement();
	    		if (sqlLogger.isInfoEnabled()) {
	    			sqlLogger.info(extraWorkQueryBuf.toString());
	    		}
	    		
		    	MXActivity generalActivity = null;
		    	
	    		if (activityStart == null || activityEnd == null) {
	    			setActivityStartAndFinish();	    			
	    		}
	    		
		    	rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
		    	while (rs1.next()) {
		    		String activityName = rs1.getString("activityname");
		    		String wonum = rs1.getString("wonum");
		    		
		    		// Performance check - Don't bother to try and load the activity if it has already been loaded
		    		if (activityData.getActivityMap().get(activityName) == null) {
		
				    	// These are not null-checked here, so a null scheduledate or finishdate
				    	// would raise an exception and fail the whole load.
				    	Date startTime = rs1.getTimestamp("starttime");
				    	Date endTime = rs1.getTimestamp("endtime");
				    	long objectId = rs1.getLong("objectid");
					
						// Only assignments that overlap the model period
						if (!endTime.before(activityStart) && !startTime.after(activityEnd)) {
						    // Now make sure that all times are in the model period
						    if (startTime.before(activityStart)) {
						        startTime = activityStart;
						    }
						    if (endTime.after(activityEnd)) {
						        endTime = activityEnd;
						    }
				    		generalActivity = activityFactory.createActivity(new IlvTimeInterval(startTime, endTime));
				    		generalActivity.setName(wonum);
				    		generalActivity.setID(activityName);
				    		generalActivity.setProperty("_PARENTID","ROOT");	    		
				    		generalActivity.setProperty("_OBJECTNAME","OTHERASSIGNMENT");
				    		generalActivity.setProperty("_REFOBJECTNAME","OTHERASSIGNMENT");
				    		generalActivity.setProperty("_OBJECTID",Long.valueOf(objectId));
				    		generalActivity.setProperty("_INITIALIZED",Boolean.TRUE);
				    		generalActivity.setProperty("_ORIGINALSTARTTIME",startTime);
				    		generalActivity.setProperty("_ORIGINALENDTIME",endTime);
				    		generalActivity.setProperty("_READONLY",Boolean.TRUE);
				    		generalActivity.setProperty("_DUMMY",Boolean.TRUE);
				
				    		generalActivity.setProperty("_HIDDEN",Boolean.TRUE);
				    		generalActivity.setProperty("_AUTHORIZED",Boolean.TRUE);
				
							generalActivity.setProperty("_PRESERVESTARTDATE",Boolean.TRUE);
				    		
							model.addActivity(generalActivity,model.getRootActivity());
					
				    		// The map key ends with assignmentid, so each assignment appears at
				    		// most once.
				    		activityData.getActivityMap().put(activityName, generalActivity);
				    	}
		    		}
		    	} 
			}
    	} catch (Exception ex) {
    		try { if (connection!=null) connection.rollback(); } catch (Exception ee) { }
    		throw new SchedulerException("failedtoLoadActivity", ex);
    	} 
    	finally {
    		try { if (rs1!=null) rs1.close(); } catch (Exception exp) { }
    		try { if (stmt1!=null) stmt1.close(); } catch (Exception exp) { }
	    	if (connection!=null) {
	        	dbManager.freeConnection(userInfo.getConnectionKey());
	        }
    	}
		
	}

	/**
	 * Adds crew memberships of project labor that are open-ended or end after now, excluding crews
	 * that already appear as AMCREW activities in this project.
	 */
	private void loadOtherCrewAssignmentActivities(MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException {
    	UserInfo userInfo = getUserInfo();
    	DBManager dbManager = null;
    	Connection connection = null;
    	
    	MXLogger sqlLogger = getSqlLogger();    	

    	Statement stmt1 = null;
    	ResultSet rs1 = null;
		try {
			String useWith = getProjectMbo().getString("USEWITH");
			if (useWith != null && useWith.equals("CGRPASSIGN")) {
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
				MXServer mxServer = MXServer.getMXServer();
		    	// Get a JDBC Connection
		    	dbManager = mxServer.getDBManager();
		    	connection = dbManager.getConnection(userInfo.getConnectionKey());
		    	SKDAppService skdAppService = (SKDAppService)mxServer.lookup("SCHEDULER");
		    	MXActivityFactory activityFactory = skdAppService.getNewMXActivityFactoryInstance();

		    	StringBuffer extraWorkQueryBuf = new StringBuffer();
		    	int dbType = mxServer.getDBPlatform();
		    	String dateStr = "sysdate";
		    	String aStr="a.amcrewlaborid";
		    	String STRING_CONCATENATION_CHAR="||";
		    	if (dbType==2) {
		    		STRING_CONCATENATION_CHAR="+";
		    		aStr = "CAST(a.amcrewlaborid AS varchar(20))";
		    		dateStr = "getdate()";
		    	} else if (dbType==3) {
		    		aStr = "strip(char(a.amcrewlaborid))";
		    		dateStr = "current timestamp";
		    	}
		        
		    	extraWorkQueryBuf.append("select a.laborcode");
		    	extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("a.amcrew");
		    	extraWorkQueryBuf.append(STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append(aStr + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'_'" + STRING_CONCATENATION_CHAR);
		    	extraWorkQueryBuf.append("'Activity' as activityname, a.amcrew as amcrew , ");
		    	extraWorkQueryBuf.append(" a.effectivedate as starttime, a.enddate as endtime, a.amcrewlaborid as objectid ");
		    	extraWorkQueryBuf.append("from amcrewlabor a,skdresource r, labor l  ");
		    	extraWorkQueryBuf.append(" where a.laborcode = l.laborcode and l.laborid = r.objectid  and r.skdprojectid = ");
		    	extraWorkQueryBuf.append(projectId);
		    	// The NOT IN subquery drops crews this project already schedules, so they are not
		    	// shown twice.
		    	extraWorkQueryBuf.append("  and (a.enddate is null or a.enddate > " + dateStr + ") and a.amcrew not in (select amcrew from amcrew a, skdactivity s ");
		    	extraWorkQueryBuf.append(" where s.skdprojectid =");
		    	extraWorkQueryBuf.append(projectId);
		    	extraWorkQueryBuf.append(" and s.objectid = a.amcrewid and objectname='AMCREW')");
		    	stmt1 = connection.createStatement();
	    		if (sqlLogger.isInfoEnabled()) {
	    			sqlLogger.info(extraWorkQueryBuf.toString());
	    		}
	    		
		    	MXActivity generalActivity = null;
		    	
	    		if (activityStart == null || activityEnd == null) {
	    			setActivityStartAndFinish();	    			
	    		}
	    		
		    	rs1 = stmt1.executeQuery(extraWorkQueryBuf.toString());
		    	while (rs1.next()) {
		    		String activityName = rs1.getString("activityname");
		    		String amcrew = rs1.getString("amcrew");
		    		
		    		// Performance check - Don't bother to try and load the activity if it has already been loaded
		    		if (activityData.getActivityMap().get(activityName) == null) {
		
				    	Date startTime = rs1.getTimestamp("starttime");
				    	Date endTime = rs1.getTimestamp("endtime");
				    	long objectId = rs1.getLong("objectid");
					
				    	// The slightly complicated conditional below checks that existing end dates 
				    	// are not before activityStart and that start dates are not after activityEnd
						if ((endTime == null || !endTime.before(activityStart)) && (startTime == null || !startTime.after(activityEnd))) {
						    // Now make sure that all times are in the model period
						    if (startTime == null || startTime.before(activityStart)) {
						        startTime = activityStart;
						    }
						    if (endTime == null || endTime.after(activityEnd)) {
						        endTime = activityEnd;
						    }
				    		generalActivity = activityFactory.createActivity(new IlvTimeInterval(startTime, endTime));
				    		generalActivity.setName(amcrew);
				    		generalActivity.setID(activityName);
				    		generalActivity.setProperty("_PARENTID","ROOT");	    		
				    		// _OBJECTNAME matches plain assignments so they are treated alike, and
				    		// _REFOBJECTNAME tells crew rows apart.
				    		generalActivity.setProperty("_OBJECTNAME","OTHERASSIGNMENT");
				    		generalActivity.setProperty("_REFOBJECTNAME","OTHERCREWASSIGNMENT");
				    		generalActivity.setProperty("_OBJECTID",Long.valueOf(objectId));
				    		generalActivity.setProperty("_INITIALIZED",Boolean.TRUE);
				    		generalActivity.setProperty("_ORIGINALSTARTTIME",startTime);
				    		generalActivity.setProperty("_ORIGINALENDTIME",endTime);
				    		generalActivity.setProperty("_READONLY",Boolean.TRUE);
				    		generalActivity.setProperty("_DUMMY",Boolean.TRUE);
				
				    		generalActivity.setProperty("_HIDDEN",Boolean.TRUE);
				    		generalActivity.setProperty("_AUTHORIZED",Boolean.TRUE);
				
							generalActivity.setProperty("_PRESERVESTARTDATE",Boolean.TRUE);
							generalActivity.setProperty("AMCREW",amcrew);
				    		
							// This call runs for every accepted row, recomputing the model period
							// even when it is already set.
							setActivityStartAndFinish();
							Long uid = (Long) generalActivity.getProperty("_OBJECTID");
							// should only have one object
							MboSetRemote crewLaborSetRemote = mxServer.getMboSet("AMCREWLABOR", getUserInfo());
							crewLaborSetRemote.setQbeExactMatch(true);
							crewLaborSetRemote.setQbe("AMCREWLABORID", uid.toString());
							crewLaborSetRemote.reset();
							MboRemote amcrewlabor = crewLaborSetRemote.getMbo(0);
							// When the labor record or its crew cannot be found, the set is closed
							// and the row is skipped without being added to the model or the map.
							if (amcrewlabor == null) {
								crewLaborSetRemote.close();
								crewLaborSetRemote.cleanup();
								continue;
							}
							MboRemote amcrewmbo = amcrewlabor.getMboSet("AMCREW").getMbo(0);
							if (amcrewmbo == null) {
								crewLaborSetRemote.close();
								crewLaborSetRemote.cleanup();
								continue;
							}

							// Segment data comes from the crew record and must be loaded before
							// the activity is added to the model.
							loadSegmentData(generalActivity, amcrewmbo, null);

							model.addActivity(generalActivity,model.getRootActivity());
					
				    		activityData.getActivityMap().put(activityName, generalActivity);
							// The set is closed only on paths that reach here or the skips above;
							// if an exception is thrown in between, the set is left open.
							crewLaborSetRemote.close();
							crewLaborSetRemote.cleanup();
				    	}
		    		}
		    	} 
			}
    	} catch (Exception ex) {
    		try { if (connection!=null) connection.rollback(); } catch (Exception ee) { }
    		throw new SchedulerException("failedtoLoadActivity", ex);
    	} 
    	finally {
    		try { if (rs1!=null) rs1.close(); } catch (Exception exp) { }
    		try { if (stmt1!=null) stmt1.close(); } catch (Exception exp) { }
	    	if (connection!=null) {
	        	dbManager.freeConnection(userInfo.getConnectionKey());
	        }
    	}
		
	}

}
