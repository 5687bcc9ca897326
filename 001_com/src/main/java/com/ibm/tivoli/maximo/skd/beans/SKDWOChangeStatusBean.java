/*
 * Backs a status-change dialog that applies one new status, date and memo to several work orders
 * picked in a scheduler view. getMboSetRemote reads the "selection", "uniqueid" and "objectname"
 * request parameters, stores the split id list and the owning record in fields, and returns that
 * record's WOCHANGESTATUS set. getList and execute read those fields, so getMboSetRemote must run
 * first. getList trims the status value list to what the app bean allows, and execute changes and
 * saves each work order in turn. It then refreshes the scheduling model or saves the app, and can
 * hand a report over the changed work orders to the session.
 */
package com.ibm.tivoli.maximo.skd.beans;

import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;
import com.ibm.tivoli.maximo.skd.app.SKDProjectRemote;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import psdi.app.workorder.WORemote;
import psdi.app.workorder.virtual.WOChangeStatusSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SKDWOChangeStatusBean extends DataBean {

	String selection = "";
	/**
	 * Work order unique ids taken from the "selection" parameter by getMboSetRemote; entries can
	 * keep spaces, which execute trims before parsing.
	 */
	String selectedRecords[] = null;
	/**
	 * The owning record found by uniqueid; getList and checkESigAuthenticated pass it to the app
	 * bean's access checks.
	 */
	MboRemote mbo = null;

	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException {
		long uniqueid = -1;
		String objectname = "";
		selection = clientSession.getRequestParameter("selection");
		// Drops the enclosing first and last characters, so "[101, 102]" becomes "101, 102" and
		// splits into "101" and " 102".
		selection = selection.substring(1, selection.length() - 1);
		selectedRecords = selection.split(",");
		// When the parameters are absent, uniqueid stays -1 and objectname stays empty.
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("uniqueid"))) {
			uniqueid = Long.parseLong(clientSession.getRequestParameter("uniqueid"));
		}
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("objectname"))) {
			objectname = clientSession.getRequestParameter("objectname");
		}
		MboSetRemote womsr = null;
		womsr = MXServer.getMXServer().getMboSet(objectname, clientSession.getUserInfo());
		if (womsr != null) {
			mbo = womsr.getMboForUniqueId(uniqueid);
		} // endif
		// The dialog's rows are the WOCHANGESTATUS children of the owning record.
		MboSetRemote woChangeStatus = mbo.getMboSet("WOCHANGESTATUS");
		return woChangeStatus;
	}

	/**
	 * Returns the value list, removing the statuses the user has no access to.
	 */
	public synchronized MboSetRemote getList(int nRow, String attribute) throws MXException, RemoteException {
		MboSetRemote values;
		// Reads this app's MAXAPPS row for its originalapp value, so an app derived from SCHEDULER
		// is handled like SCHEDULER.
		SqlFormat sqlf = new SqlFormat(getMbo().getUserInfo(), "app = :1");
		sqlf.setObject(1, "MAXAPPS", "APP", app.getId());
		MboSetRemote mboSet = getMbo().getMboSet("$MAXAPP", "MAXAPPS", sqlf.format());
		String originalAppName = mboSet.getMbo(0).getString("originalapp");
		String appName = app.getId();
		// The default list is kept off the list tab when neither the app nor its original is
		// SCHEDULER, or when at most one record is selected; otherwise only STATUS switches to the
		// owner's status list.
		if (app.onListTab() == false && ((!originalAppName.equalsIgnoreCase("SCHEDULER") && !appName.equalsIgnoreCase("SCHEDULER"))
				|| selectedRecords.length <= 1)) {
			values = super.getList(nRow, attribute);
		}
		else if (!attribute.equalsIgnoreCase("STATUS")) {
			values = super.getList(nRow, attribute);
		} else {
			// use the status list of the owning record
			StatefulMbo owner = (StatefulMbo) getMbo().getOwner();
			values = owner.getStatusList();
		}

		// Counts rows by fetching until getMbo returns null.
		int numStatus = 0;
		while (values.getMbo(numStatus) != null) {
			numStatus++;
		} // end while
		// Walks backwards so that removing a row leaves the indexes still to be checked in place.
		for (int i = numStatus - 1; i >= 0; i--) {
			MboRemote statum = (MboRemote) values.getMbo(i);
			try {
				((SKDProjectAppBean) app.getAppBean()).checkActionAccess(statum.getString("value"), mbo);
			} catch (MXException me) {
				// A status the app bean rejects for the owning record is dropped from the list.
				values.remove(statum);
			} // end try-catch
		} // end for
		return values;
	}// getList()

	/**
	 * Checks the authorization of the electronic signature dialog option that launched it.
	 */
	public synchronized void checkESigAuthenticated(String option) throws MXException, RemoteException {
		String eSig = option.toUpperCase();
		// An option such as "LIST_X" is cut to the text after the first underscore, "X", before
		// the access check.
		if (eSig.indexOf("LIST_") > -1) {
			eSig = eSig.substring(option.indexOf("_") + 1, option.length());
		}
		((SKDProjectAppBean) app.getAppBean()).checkESigAccess(eSig, mbo);
	}

	public int execute() throws MXException, RemoteException {
		ArrayList<Long> WOList = new ArrayList<Long>();
		MboRemote woMbo = null;
		// One WORKORDER set under the dialog's user serves both the status loop and the later
		// report pass.
		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", getMbo().getUserInfo());
		for (int i = 0; i < selectedRecords.length; i++) {
			try {
				long id = Long.parseLong((selectedRecords[i]).trim());
				WOList.add(id);
				woMbo = woSet.getMboForUniqueId(id);
				// Interactive mode is turned off around the change and save. If either throws, the
				// finally block turns it back on.
				woMbo.getUserInfo().setInteractive(false);
				((WORemote) woMbo).changeStatus(getMbo().getString("status"), getMbo().getDate("asofdate"), getMbo()
						.getString("memo"));

				// Each work order's own set is saved inside the loop, so it is committed on its
				// own and a later failure leaves earlier ones saved.
				woMbo.getThisMboSet().save();
				woMbo.getUserInfo().setInteractive(true);
				// In SCHEDACM and SCHEDMAX the matching model activity gets the new STATUS and
				// _INTERNALSTATUS, both directly and through refreshModel with a Changed flag.
				if (app.getId().equalsIgnoreCase("SCHEDACM") || app.getId().equalsIgnoreCase("SCHEDMAX")) {
					Map<String, Object> updatedProperties = new HashMap<String, Object>();
					SKDRefreshModelFromDialogAction refresher = new SKDRefreshModelFromDialogAction(app, clientSession, id, true);
					IMXActivity activity = refresher.getSelectedActivity();
					updatedProperties.put("Changed", 1);

					updatedProperties.put("STATUS", this.getString("STATUS"));
					updatedProperties.put("_INTERNALSTATUS", this.getString("STATUS"));
					activity.setProperty("STATUS", this.getString("STATUS"));
					activity.setProperty("_INTERNALSTATUS", this.getString("STATUS"));

					refresher.refreshModel(updatedProperties);
				}
			} catch (MXException e) {
				// report the failed status change as a warning and go on with the next record
				app.getAppBean().getMboSet().addWarning(e);
			} finally {
				if (woMbo != null) {
					woMbo.getUserInfo().setInteractive(true);
				}
			}
		}
		// After the loop, SCHEDACM updates the project data, SCHEDMAX does nothing more, and any
		// other app saves through its app bean.
		if (app.getId().equalsIgnoreCase("SCHEDACM") || app.getId().equalsIgnoreCase("SCHEDMAX")) {
			if (!app.getId().equalsIgnoreCase("SCHEDMAX")) {
				SKDProjectRemote skdProject = (SKDProjectRemote) this.app.getAppBean().getMbo();
				skdProject.updateProjectData();
			}
		} else
			((SKDProjectAppBean) app.getAppBean()).SAVE();

		// The success message is added only when no record produced a warning.
		boolean containsWarnings = app.getAppBean().getMboSet().hasWarnings();
		if (!containsWarnings) {
			MXApplicationException[] exe = new MXApplicationException[1];
			exe[0] = new MXApplicationException("workorder", "StatusChangeSuccess");

			Utility.addMXWarnings(sessionContext, exe);
		}

		if (getBoolean("PRINTREPORT")) {
			ArrayList<Long> WOPrintList = new ArrayList<Long>();
			// Work orders whose change failed, as recorded by the dialog's set, are kept out of
			// the report.
			ArrayList failedWOList = ((WOChangeStatusSetRemote) this.getMboSet()).getFailedWOChangeStatusRecord();
			for (int i = 0; i < selectedRecords.length; i++) {
				long id = Long.parseLong((selectedRecords[i]).trim());
				MboRemote wo = woSet.getMboForUniqueId(id);
				// A task work order is reported by itself; any other is replaced by the non-task
				// work orders that WOANCESTOR lists under it at the same site.
				SqlFormat sqf = new SqlFormat(
						"wonum in (select wonum from woancestor where ancestor=:1 and siteid =:2) and siteid=:2 and istask=0");
				sqf.setObject(1, "WORKORDER", "WONUM", wo.getString("wonum"));
				sqf.setObject(2, "WORKORDER", "SITEID", wo.getString("siteid"));
				MboSetRemote workorderSet = wo.getMboSet("$workorder" + id, "WORKORDER", sqf.format());
				if (!failedWOList.contains(wo.getLong("workorderid"))) {
					if (wo.getBoolean("istask")) {
						WOPrintList.add(new Long(wo.getLong("workorderid")));
					} else {
						for (int x = 0; workorderSet.getMbo(x) != null; x++) {
							WOPrintList.add(new Long(workorderSet.getMbo(x).getLong("workorderid")));
						}
					}
				}

			}
			String sql = "";
			// Joins the ids with commas, so 101, 102 and 205 give "101,102,205" for the IN clause.
			for (int x = 0; x < WOPrintList.size(); x++) {
				Long woid = WOPrintList.get(x);
				if (sql.equals("")) {
					sql = "" + woid + "";
				} else
					sql = sql + "," + woid + "";
			}
			((WOChangeStatusSetRemote) this.getMboSet()).clearFailedWOChangeStatusRecord();
			if (WOPrintList.size() == 0) {
				return 1;
			}
			// In async mode the report parameters are stored on the dialog's set; otherwise a
			// RUNREPORTBYNAME event with the same app, report name and where clause is queued on
			// the session.
			if (getBoolean("async")) {
				ReportParameterData parameterData = new ReportParameterData();
				parameterData.addParameter("appname", sessionContext.getCurrentApp().getApp());
				parameterData.addParameter("reportname", this.getString("reportname"));
				parameterData.addParameter("where", "workorder.workorderid in (" + sql + ") ");
				((WOChangeStatusSetRemote) this.getMbo().getThisMboSet()).setReportParameterData(parameterData);

			} else {
				Hashtable<String, String> reportInfo = new Hashtable<String, String>();
				reportInfo.put("appname", sessionContext.getCurrentApp().getApp());
				reportInfo.put("reportname", this.getString("reportname"));
				reportInfo.put("whereclause", "workorder.workorderid in (" + sql + ") ");
				sessionContext.queueEvent(new WebClientEvent("RUNREPORTBYNAME", "mainrec", reportInfo, sessionContext));
			}
		}
		return 1;
	}

}
