/*
 * Builds an in-memory Schedule for one scheduling project row. loadProject finds the SKDPROJECT
 * record by id, and createScheduleFromProject then runs a fixed chain of setters. The setters fill
 * in user info, project fields and dates, viewer properties, table columns, calendar info, actions
 * and gantt property info, then attach paging and resource managers. The scheduler service is
 * looked up lazily and kept in a field that the setters share. Many failures are only logged or
 * printed, so a Schedule can come back with some parts unset while loading still succeeds.
 */
package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.tivoli.maximo.skd.max.model.Column;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXResourcePropertyInfo;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceCache;
import com.ibm.tivoli.maximo.skd.util.AppUtil;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.Range;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.StringUtility;

public class ProjectManager implements IProjectManager {

	/**
	 * Filled on the first getScheduler call. setCalendarAndShiftInfo reads this field directly, so
	 * it depends on an earlier setter having already called getScheduler.
	 */
	SKDAppService scheduler = null;

    /**
     * Looks up the "SCHEDULER" service once and reuses it. If the lookup fails, the stack trace is
     * printed and null is returned; the field stays null, so the next call tries again.
     */
    SKDAppService getScheduler() {
    	if (scheduler == null) {
    		try {
    			scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
    		} catch (RemoteException | MXException e) {
    			e.printStackTrace();
    		}
    	}
    	return scheduler;
    }
	
	/**
	 * Returns null, after a warning, when no SKDPROJECT row has exactly this id. Otherwise it
	 * returns a fully populated Schedule.
	 */
	public Schedule loadProject(String projectId, IProjectManagerCallback  callback) throws RemoteException, MXException {
		MboRemote project = getProjectForId(projectId, callback);
		
		if (project == null) {
			Log.warn("No Project Could be Loaded for {}", projectId);
			return null;
		}
		
		Schedule schedule = createScheduleFromProject(project, callback);
		
		return schedule;
	}
	
	/**
	 * The order of these calls matters. setProjectDetails must come before
	 * setCalendarAndShiftInfo, which needs the project start/end range and the app service cache.
	 * setScheduleColumnInfo must come before setDataManager, whose paging spec lists every column
	 * added so far.
	 */
	Schedule createScheduleFromProject(MboRemote project, IProjectManagerCallback callback) throws RemoteException, MXException {
		Schedule schedule = new Schedule(project);
		
		setUserInfo(project, schedule, callback);
		setProjectDetails(project, schedule, callback);
		setSchedulerProperties(project, schedule, callback);
		setScheduleColumnInfo(project, schedule, callback);
		setCalendarAndShiftInfo(project, schedule, callback);
		setScheduleActions(project, schedule, callback);
		setGanttConfig(project, schedule, callback);
		setDataManager(project, schedule, callback);
		setResourceManager(project, schedule, callback);
		return schedule;
	}

	
	/**
	 * Wraps the database-backed resource manager in a caching layer. A RemoteException is printed
	 * and leaves the schedule with no resource manager.
	 */
	void setResourceManager(MboRemote project, Schedule schedule, IProjectManagerCallback callback) {
		try {
			schedule.setResourceManager(new CachedResourceManager(new ResourceMaxManager(MXServer.getMXServer())));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	void setDataManager(MboRemote project, Schedule schedule, IProjectManagerCallback callback) {
		try {
			ActivityMaxDataManager dm = new ActivityMaxDataManager(getMXServer());
			ConstraintMaxDataManager constraintDataManager = new ConstraintMaxDataManager(getMXServer());
			// The spec queries WORKORDER using the names of all columns already in the table
			// config. That includes the hidden internal columns added at the end of
			// setScheduleColumnInfo.
			DataSpec spec = new DataSpec("WORKORDER", schedule.getTableConfig().getAllColumnsNames(), null, null, 50);
			PagingManager pager = new PagingManager(schedule, dm, constraintDataManager, spec);
			schedule.setPagingManager(pager);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The schedule always receives a Properties object. If the scheduler call throws anything, the
	 * error is logged and the set is empty or partly filled.
	 */
	void setSchedulerProperties(MboRemote project, Schedule schedule, IProjectManagerCallback callback) throws MXException {
		Properties props = new Properties();
		
		try {
			props.putAll(getScheduler().getALLSKDViewerProperties());
			
			
			if (Log.isDebug()) {
				// Keys are sorted only so that the debug dump comes out in a stable, readable
				// order. This block runs only when debug logging is on.
				List keys = new ArrayList(props.keySet());
				Collections.sort(keys);
				
				for (Object k : keys) {
					Log.debug("SCHEDULER PROPERTY: {}={}",k, props.getProperty(String.valueOf(k)));
				}
			
			}
		} catch (Throwable t) {
			Log.error("Failed to load Scheduler Properties", t);
		}
		
		schedule.setProperties(props);
	}


	/**
	 * Adds one table column per activity property in iteration order, skipping HIGHLIGHTED. A
	 * column is visible if it is always visible, otherwise if showTable says so. Always-visible
	 * columns cannot be hidden.
	 */
	void setScheduleColumnInfo(MboRemote project, Schedule schedule, IProjectManagerCallback callback) throws RemoteException, MXException {
		GanttConfigInfo gi = getScheduler().getGanttConfigInfo(callback.getUserInfo(), project);
		Iterator<String> i = gi.getActivityPropertyNames();
		while (i.hasNext()) {
			MXActivityPropertyInfo pi = (MXActivityPropertyInfo) gi.getActivityPropertyInfo(i.next());
			
			if ("HIGHLIGHTED".equalsIgnoreCase(pi.getPropertyName())) {
				continue;
			}
			Log.debug("Adding Columns: {}", pi.getPropertyName());
			
			Column c = new Column();
			c.setId(pi.getPropertyName());
			c.setLabel(pi.getTitle());
			c.setType(pi.isInternal() ? Column.Type.Internal : Column.Type.Data);
			c.setDataType(pi.getDataType());
			c.setVisible(pi.isAlwaysVisible() ? true : pi.showTable());
			c.setCanHide(!pi.isAlwaysVisible());
			c.setCanGroup(pi.canBeGrouped());
		    c.setCanSort(pi.canBeSorted());
			// A zero or negative width keeps the column's default width instead of overriding it.
			if (pi.getWidth() > 0) {
				c.setWidth(pi.getWidth());
			}
			c.setCanFilter(pi.isFilterable());
			c.setCanPrint(true);
			// Only these three properties are editable, matched case-insensitively; for example,
			// "STARTTIME" and "pcphys" both qualify. All other columns keep their default edit
			// setting.
			if ("startTime".equalsIgnoreCase(pi.getPropertyName()) || "endTime".equalsIgnoreCase(pi.getPropertyName()) || "PCPHYS".equalsIgnoreCase(pi.getPropertyName()) ) {
				c.setCanEdit(true);
			}
			schedule.getTableConfig().addColumn(c);
		}
		
	    // add hidden ancillary columns used by the gantt
	    schedule.getTableConfig().addColumn(Column.internal("DUR", 9)).setVisible(false);
	    schedule.getTableConfig().addColumn(Column.internal("_TG_DESENDANTS")).setVisible(false);
		schedule.getTableConfig().addColumn(Column.internal("_GCAL")).setVisible(false);
	    schedule.getTableConfig().addColumn(Column.internal("_NWPARTS")).setVisible(false);
	    schedule.getTableConfig().addColumn(Column.internal("_TG_DESENDANTS_EnforceLeadLag")).setVisible(false);
	}


	/**
	 * Fetches the GanttConfigInfo again and copies every activity and resource property into the
	 * gantt config. Unlike the column step, HIGHLIGHTED is not skipped here.
	 */
	void setGanttConfig(MboRemote project, Schedule schedule, IProjectManagerCallback callback) throws RemoteException, MXException {
		GanttConfigInfo gi = getScheduler().getGanttConfigInfo(callback.getUserInfo(), project);
		Iterator<String> i = gi.getActivityPropertyNames();
		while (i.hasNext()) {
			MXActivityPropertyInfo pi = (MXActivityPropertyInfo) gi.getActivityPropertyInfo(i.next());
			Log.debug("Adding Activity property info: {}", pi.getPropertyName());
			schedule.getGanttConfig().addActivityPropertyInfo(pi);
		}
		
		Iterator<String> i1 = gi.getResourcePropertyNames();
		while (i1.hasNext()) {
			MXResourcePropertyInfo pi = (MXResourcePropertyInfo) gi.getResourcePropertyInfo(i1.next());
			Log.debug("Adding Resource property info: {}", pi.getPropertyName());
			schedule.getGanttConfig().addResourcePropertyInfo(pi);
		}
	}


	void setScheduleActions(MboRemote project, Schedule schedule, IProjectManagerCallback callback) throws RemoteException, MXException {
		// This local variable shadows the field, so this method does its own lookup and neither
		// uses nor fills the cached service.
		SKDAppService scheduler = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
	    UserInfo userInfo = callback.getUserInfo(); 
	    HashMap<String, HashMap<String, SKDActionInfo> > returnInfo = null;
	    String baseLang =  scheduler.getMaxVar().getString("BASELANGUAGE", "");
  	    String userLang = userInfo.getLangCode();
    
	    // Translated action titles are fetched only when both language codes are present and
	    // differ. For example, a base language of EN with a user language of FR triggers
	    // getActionTitle. When the languages match, or either is null, the untranslated action
	    // info for the project's usewith value is used.
	    if (baseLang != null && userLang != null) {
	    	if (!userLang.equalsIgnoreCase(baseLang)) {
	    		returnInfo = scheduler.getActionTitle(userInfo, scheduler.getSKDDD().getActionInfo(project.getString("usewith")), project.getString("usewith"));
	    	}
	    }
	    
	    if (returnInfo != null) {
	  	  schedule.setSkdActionInfo(returnInfo);
	    } else {
	  	  schedule.setSkdActionInfo(scheduler.getSKDDD().getActionInfo(project.getString("usewith")));
	    }
	    schedule.setSkdActionUidInfo(scheduler.getSKDDD().getUidActionInfo());
	}


	/**
	 * Skips the update when the project start/end range is null. MXException is printed rather
	 * than thrown. The info comes from the creator's user info and the cache that
	 * setProjectDetails created.
	 */
	void setCalendarAndShiftInfo(MboRemote project, Schedule schedule, IProjectManagerCallback callback) throws SchedulerException, RemoteException {
		Range<Date> calDates = schedule.getProjectStartEnd();
		if (calDates != null) {
			try {
				scheduler.updateCalendarInfoInProject(project, schedule.getCreatedUserInfo(), schedule, calDates.getStart(), calDates.getEnd(), schedule.getAppServiceCache(), false);
			} catch (MXException e) {
				e.printStackTrace();
			}
		}
	}

	
	void setProjectDetails(MboRemote project, Schedule schedule, IProjectManagerCallback callback) throws RemoteException, MXException {
		schedule.setProjectId(project.getString("skdprojectid"));
		// The service cache is keyed by the project id just set, so the id must be assigned first.
		schedule.setAppServiceCache(new SKDAppServiceCache(schedule.getProjectId()));
		schedule.setProjectName(project.getString("name"));
		schedule.setScenarioName(project.getString("scenarioname"));
		schedule.setDefaultScenario(project.getBoolean("dfltscenario"));
		// The scenario title is taken from the field metadata of the project's set, not from the
		// row's value.
		schedule.setLocalizedScenarioTitle(project.getThisMboSet().getMboSetInfo().getMboValueInfo("scenarioname").getTitle());
		schedule.setUseWith(project.getString("usewith"));
		// The translator turns the stored value into its internal form so that project type checks
		// do not depend on the language of the displayed value.
		schedule.setProjectType(((Mbo) project).getTranslator().toInternalString("projecttype", project.getString("projecttype")));
		schedule.setCalendarNum(project.getString("calnum"));
		schedule.setOrgId(project.getString("ORGID"));
		schedule.setAssignStartDate(project.getDate("startassigndate"));
		schedule.setViewType(project.getBoolean("viewtype"));
		schedule.setShowMaintOperFlag(((Mbo) project).getBoolean("showmaintoper"));
		schedule.setRollingProject(project.getBoolean("rolling"));
		schedule.setRestrictWorkToDates(project.getBoolean("daterestrict"));
		schedule.setProjectStartOffsetDays(project.getInt("sdayoffset"));
		schedule.setProjectEndOffsetDays(project.getInt("edayoffset"));
		// Any failure in translation or conversion, including an unrecognised method value, falls
		// back to PercentCompleteType.NONE.
		try {
			String method = ((Mbo) project).getTranslator().toInternalString("projecalcmethod", project.getString("projecalcmethod"));
			schedule.setPercentCompleteType(AppUtil.toPercentCompleteType(method));
		} catch (Throwable t) {
			schedule.setPercentCompleteType(IMXGanttModel.PercentCompleteType.NONE);
		}
		
		// Three ranges are filled: calendar dates and project dates from the scheduler service,
		// and actual dates from the activity rows. normalizeDates runs only after all three are
		// set.
		DateRange calDates = getScheduler().getCalendarDates(project);
		schedule.getCalendarStartEnd().set(calDates);
		
		Range<Date> projectDates = getScheduler().getProjectDates(project);
		schedule.getProjectStartEnd().set(projectDates);
		
		schedule.getActualProjectStartEnd().set(getDatesFromActualData(project, schedule, callback));
		
		schedule.normalizeDates();
	}

	/**
	 * Reads the earliest STARTTIME and latest ENDTIME of the project's SKDACTIVITY rows. An
	 * aggregate query with no GROUP BY returns a single row, so a project with no activities gives
	 * null for both values. Any exception is logged, and the range is returned in whatever state
	 * it reached.
	 */
	private DateRange getDatesFromActualData(MboRemote project, Schedule schedule, IProjectManagerCallback callback) throws RemoteException, MXException {
		Log.debug("Attempting to udpate project start/end from database for project {}", schedule.getProjectId());
		        
		// read the earliest start and latest end of the project's activities
		MXServer mxServer = MXServer.getMXServer();
		mxServer.getDBPlatform();
		DBManager dbManager = mxServer.getDBManager();
		Connection connection = dbManager.getConnection(callback.getUserInfo().getConnectionKey());
		DateRange range = new DateRange();
		try {
			PreparedStatement ps = connection.prepareStatement("select min(STARTTIME) as minstart, max(ENDTIME) as maxend from SKDACTIVITY where SKDPROJECTID = ?");
			ps.setString(1, schedule.getProjectId());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				range.set(rs.getTimestamp("minstart"), rs.getTimestamp("maxend"));
				Log.debug("Project {} Start/End updated to {}",schedule.getProjectId(), range);
			} else {
				Log.debug("Project {} Has no records from which to get start/end", schedule.getProjectId());
			}
			rs.close();
			ps.close();
		} catch (Throwable t) {
			Log.error("Failed to get start/end times for project: " + schedule.getProjectId(), t);
			
		} finally {
			// The connection is handed back through the same user connection key that was used to
			// get it, and this happens even when the query fails.
			if (connection != null) {
				dbManager.freeConnection(callback.getUserInfo().getConnectionKey());
			}
		}
		
		return range;
	}
	
	/**
	 * The current user is always set. The creator's UserInfo is looked up through the SECURITY
	 * service only when CREATEBY is non-empty; otherwise the created-user info is left untouched.
	 */
	void setUserInfo(MboRemote project, Schedule schedule, IProjectManagerCallback callback) throws RemoteException, MXException {
		schedule.setCurrentUserInfo(callback.getUserInfo());
		String createdByUserId = project.getString("CREATEBY");
		if (StringUtility.isEmpty(createdByUserId)) {
			return;
		}
		
		SecurityService securityService = (SecurityService) getMXServer().lookup("SECURITY");
		schedule.setCreatedUserInfo(securityService.getUserInfo(createdByUserId));
	}

	MboRemote getProjectForId(String projectId, IProjectManagerCallback callback) throws RemoteException, MXException {
		MboSetRemote projectSet = getMXServer().getMboSet("SKDPROJECT", callback.getUserInfo());
		// Exact QBE matching stops an id such as "P1" from also matching "P10". getMbo(0) yields
		// null when no row matches.
		projectSet.setQbeExactMatch(true);
		projectSet.setQbe("SKDPROJECTID", projectId);
		MboRemote project = projectSet.getMbo(0);
		if (project == null) {
			return null;
		}
		return project;
	}

	/**
	 * All MXServer access in this class except the scheduler lookups goes through this method.
	 */
	MXServer getMXServer() throws RemoteException {
		return MXServer.getMXServer();
	}
}
