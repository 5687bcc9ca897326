/*
 * Records which work orders appeared in scheduler projects saved during the previous calendar
 * month. cronAction computes that month's first and last second, selects SKDPROJECT rows whose
 * savetime falls between them, and reads each project's WORKORDER activities. Each activity ID is
 * split into work order number, site and org, the work order's TASKID is looked up, and
 * saveSKDUsage inserts or updates a SKDUSAGE row keyed by those values. Queries run as the run-as
 * user, or the system user when there is none. Errors are logged, not thrown, and init must run
 * first because it sets the logger.
 */
package com.ibm.tivoli.maximo.skd.cron;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.SimpleCronTask;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/*
 * Scheduler Usage Module. Collects basic usage of the module: records on SKDUSAGE the work orders of the
 * scheduler projects saved during the previous month.
 */
public class SchedulerUsageCronTask extends SimpleCronTask {

	/**
	 * Maps each underscore-separated position of an activity ID to the key extractInfoFromId
	 * stores it under; positions past 3 have no entry and are ignored.
	 */
	private static HashMap<Integer, String> skdActivityIdDict = new HashMap<Integer, String>();

	static {
		// The Project Activity ID is formed with:
		// OBJECTTYPE_WONUM_SITEID_ORGID (example: WORKORDER_0_BEDFORD_EA)
		skdActivityIdDict.put(0, "OBJECTTYPE");
		skdActivityIdDict.put(1, "WONUM");
		skdActivityIdDict.put(2, "SITEID");
		skdActivityIdDict.put(3, "ORGID");
	}

	private MXLogger myLogger;

	public void init() throws MXException {
		super.init();
		myLogger = super.getCronTaskLogger();
		myLogger.info("SchedulerUsageCronTask init() called.");

	}

	public void cronAction() {
		// Does no work once the task is shutting down.
		if (isShutdown()) {
			return;
		}
		try {
			UserInfo userInfo = getUserInfo();
			String wonum = "";
			Integer taskId = null;
			Integer skdProjectId = null;
			String refObjName = "";
			String useWith = "";
			Date lastSaved = null;
			String skdProjectName = "";
			String siteId = "";
			String orgId = "";

			Date firstDayOfMonth = null;
			Date lastDayOfMonth = null;
			// Get first and last day of the previous month
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(MXServer.getMXServer().getDate());
			// Day 1 is set after stepping back, so from the 31st of a month whose predecessor has
			// 30 days, the clamped 30th still becomes the first of the previous month at 00:00:00.
			calendar.add(Calendar.MONTH, -1);

			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			firstDayOfMonth = new Date(calendar.getTimeInMillis());

			// getActualMaximum follows the month length, so a 30-day month ends on day 30 at
			// 23:59:59 and February on day 28 or 29.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			lastDayOfMonth = new Date(calendar.getTimeInMillis());

			StringBuilder sbLog = new StringBuilder();
			sbLog.append("SchedulerUsageCronTask - About to search data for SKDProject between ");
			sbLog.append(firstDayOfMonth);
			sbLog.append(" and ");
			sbLog.append(lastDayOfMonth);
			myLogger.info(sbLog.toString());
			MboSetRemote skdProjectSet = MXServer.getMXServer().getMboSet("SKDPROJECT", userInfo);
			SqlFormat sqlFmtProject = new SqlFormat("savetime between :1 and :2");
			sqlFmtProject.setDate(1, firstDayOfMonth);
			sqlFmtProject.setDate(2, lastDayOfMonth);
			// setWhere followed by reset reloads the set with the new filter before isEmpty and
			// count are read.
			skdProjectSet.setWhere(sqlFmtProject.format());
			skdProjectSet.reset();
			if (skdProjectSet != null && !skdProjectSet.isEmpty()) {
				MboRemote skdProject;
				sbLog = new StringBuilder();
				sbLog.append("SchedulerUsageCronTask - Found [");
				sbLog.append(skdProjectSet.count());
				sbLog.append("] SKD Project(s) to log on SKDUsage.");
				myLogger.info(sbLog.toString());
				for (int i = 0; i < skdProjectSet.count(); i++) {
					skdProject = (MboRemote) skdProjectSet.getMbo(i);
					skdProjectId = skdProject.getInt("SKDPROJECTID");
					skdProjectName = skdProject.getString("NAME");
					useWith = skdProject.getString("USEWITH");
					lastSaved = skdProject.getDate("SAVETIME");
					// load activities for skdProject
					MboSetRemote skdActivitySet = MXServer.getMXServer().getMboSet("SKDACTIVITY", userInfo);
					// Only WORKORDER activities are read, since their IDs carry the work order
					// number, site and org.
					SqlFormat sqlFmtActivity = new SqlFormat("skdprojectid=:1 and objectname = 'WORKORDER'");
					sqlFmtActivity.setInt(1, skdProjectId);
					skdActivitySet.setWhere(sqlFmtActivity.format());
					skdActivitySet.reset();
					if (skdActivitySet != null && !skdActivitySet.isEmpty()) {
						MboRemote skdActivity;
						sbLog = new StringBuilder();
						sbLog.append("SchedulerUsageCronTask - Found [");
						sbLog.append(skdActivitySet.count());
						sbLog.append("] activity(ies) for SKD Project [");
						sbLog.append(skdProjectName);
						sbLog.append("] to log on SKDUsage.");
						myLogger.info(sbLog.toString());

						for (int x = 0; x < skdActivitySet.count(); x++) {
							skdActivity = (MboRemote) skdActivitySet.getMbo(x);

							// A missing ID position leaves its key out of the map, so wonum, orgId
							// or siteId can become null.
							HashMap<String, String> infoFromId = extractInfoFromId(skdActivity.getString("ID"));
							wonum = infoFromId.get("WONUM");
							orgId = infoFromId.get("ORGID");
							siteId = infoFromId.get("SITEID");

							// taskId is null when the work order is not found or has no TASKID,
							// and saveSKDUsage then matches on "taskid is null".
							taskId = getTaskId(wonum, siteId, userInfo);

							// get the refobjname here
							refObjName = skdActivity.getString("REFOBJNAME");

							// save SKD Usage here
							saveSKDUsage(wonum, taskId, skdProjectId, orgId, siteId, refObjName, useWith, lastSaved);
						}
					} else {
						sbLog = new StringBuilder();
						sbLog.append("SchedulerUsageCronTask - No activites found for SKDProject [");
						sbLog.append(skdProjectName);
						sbLog.append("]");
						myLogger.info(sbLog.toString());
					}
					// Each project's activity set is closed once its activities are processed.
					skdActivitySet.close();
				}
			} else {
				sbLog = new StringBuilder();
				sbLog.append("SchedulerUsageCronTask - No data found on SKDProject between ");
				sbLog.append(firstDayOfMonth);
				sbLog.append(" and ");
				sbLog.append(lastDayOfMonth);
				myLogger.info(sbLog.toString());
			}
		} catch (RemoteException | MXException mxe) {
			myLogger.error(mxe.getMessage(), mxe);
		} finally {
			myLogger.info("SchedulerUsageCronTask ended.");
		}
	}

	private HashMap<String, String> extractInfoFromId(String skdActivityId) {
		HashMap<String, String> mapInfo = new HashMap<String, String>();
		if (skdActivityId != null) {
			// SKD Activity ID is formed by: ObjectName_Wonum_Siteid_Orgid
			String[] infoArray = skdActivityId.split("_");
			for (int i = 0; i < infoArray.length; i++) {
				if (skdActivityIdDict.containsKey(i)) {
					mapInfo.put(skdActivityIdDict.get(i), infoArray[i]);
				}
			}
		}
		return mapInfo;
	}

	private void saveSKDUsage(String wonum, Integer taskId, Integer skdProjectId, String orgId, String siteId, String refObjName, String useWith,
			Date lastSaved) throws RemoteException, MXException {
		try {
			MboSetRemote skdUsageSet = MXServer.getMXServer().getMboSet("SKDUSAGE", getUserInfo());
			SqlFormat sqlFmtUsage;
			// A null taskId needs "is null" because an SQL equality with null matches no row.
			if (taskId == null) {
				sqlFmtUsage = new SqlFormat("wonum =:1 and taskid is null and skdprojectid =:2 and orgid=:3 and siteid=:4");
				sqlFmtUsage.setObject(1, "SKDUSAGE", "wonum", wonum);
				sqlFmtUsage.setInt(2, skdProjectId);
				sqlFmtUsage.setObject(3, "SKDUSAGE", "orgid", orgId);
				sqlFmtUsage.setObject(4, "SKDUSAGE", "siteid", siteId);
			} else {
				sqlFmtUsage = new SqlFormat("wonum =:1 and taskid =:2 and skdprojectid =:3 and orgid=:4 and siteid=:5");
				sqlFmtUsage.setObject(1, "SKDUSAGE", "wonum", wonum);
				sqlFmtUsage.setInt(2, taskId);
				sqlFmtUsage.setInt(3, skdProjectId);
				sqlFmtUsage.setObject(4, "SKDUSAGE", "orgid", orgId);
				sqlFmtUsage.setObject(5, "SKDUSAGE", "siteid", siteId);
			}
			skdUsageSet.setWhere(sqlFmtUsage.format());
			skdUsageSet.reset();
			MboRemote skdUsage = null;
			// With no matching row, a new SKDUSAGE row is filled with every key value; otherwise
			// only LASTSAVED of the first match is updated, so rerunning over the same month adds
			// no second row for that key.
			if (skdUsageSet.isEmpty()) {
				skdUsage = skdUsageSet.add();
				skdUsage.setValue("WONUM", wonum);
				if (taskId == null) {
					skdUsage.setValueNull("TASKID");
				} else {
					skdUsage.setValue("TASKID", taskId.intValue());
				}
				skdUsage.setValue("SKDPROJECTID", skdProjectId.intValue());
				skdUsage.setValue("ORGID", orgId);
				skdUsage.setValue("SITEID", siteId);
				skdUsage.setValue("REFOBJNAME", refObjName);
				skdUsage.setValue("USEWITH", useWith);
				skdUsage.setValue("LASTSAVED", lastSaved);
				skdUsageSet.save();
			} else {
				skdUsage = skdUsageSet.getMbo(0);
				skdUsage.setValue("LASTSAVED", lastSaved);
				skdUsageSet.save();
			}
			skdUsageSet.close();
		} catch (RemoteException | MXException mxe) {
			myLogger.error(mxe.getMessage(), mxe);
		}
	}

	private Integer getTaskId(String wonum, String siteId, UserInfo userInfo) {
		Integer taskId = null;
		try {
			MboSetRemote workorderSet = MXServer.getMXServer().getMboSet("WORKORDER", userInfo);
			SqlFormat sqlFmtWorkorder = new SqlFormat("wonum=:1 and siteid=:2");
			sqlFmtWorkorder.setObject(1, "WORKORDER", "wonum", wonum);
			sqlFmtWorkorder.setObject(2, "WORKORDER", "siteid", siteId);
			workorderSet.setWhere(sqlFmtWorkorder.format());
			workorderSet.reset();
			// Only the first matching work order is used; an empty set gives null, which the check
			// below turns into a null taskId.
			MboRemote workorder = workorderSet.getMbo(0);
			if (workorder != null && !workorder.isNull("TASKID")) {
				taskId = workorder.getInt("TASKID");
			}
			workorderSet.close();
		} catch (RemoteException | MXException e) {
			myLogger.error(e.getMessage(), e);
		}
		return taskId;
	}

	/**
	 * Prefers the cron instance's run-as user and falls back to the system user; on any exception
	 * it logs and returns null.
	 */
	private UserInfo getUserInfo() {
		UserInfo userInfo = null;
		try {
			userInfo = getRunasUserInfo();
			if (userInfo == null) {
				userInfo = MXServer.getMXServer().getSystemUserInfo();
			}
		} catch (Exception e) {
			myLogger.error(e.getMessage(), e);
		}
		return userInfo;
	}

}
