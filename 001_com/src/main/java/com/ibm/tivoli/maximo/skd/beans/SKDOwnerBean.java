/*
 * Serves an owner-selection lookup for work orders and tickets. The person list is limited to the
 * parent's person group and active status. When the parent has a filter date, it is further
 * limited to people whose calendar shifts, and optionally modified availability, cover that
 * moment. Selecting a row applies that person and group as owner to every record id held by the
 * parent search bean, saving each record separately and turning failures into warnings. The dialog
 * then either refreshes the SCHEDACM model and closes, or sends dialogok.
 */
package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psdi.app.common.AvailCalc;
import psdi.app.person.PersonGroupViewSetRemote;
import psdi.app.ticket.TicketRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SKDOwnerBean extends DataBean {
	/**
	 * Work order loaded in initialize by the current event's unique id, reused for the eSig check.
	 */
	MboRemote mbo;
	/**
	 * Unique id of the triggering event, reused by selectrecord to refresh the model.
	 */
	long uniqueId;
	/**
	 * Set by applySelectOwner from the clicked row and read by selectrecord for the refresh.
	 */
	String selectedPersonID;
	String selectedPersonGroup;

	protected void initialize() throws MXException, RemoteException {
		super.initialize();
		UserInfo ui = app.getAppBean().getMbo().getUserInfo();
		uniqueId = clientSession.getCurrentEvent().getUniqueId();
		mbo = (WORemote) MXServer.getMXServer().getMboSet("WORKORDER", ui).getMboForUniqueId(uniqueId);
	}

	/**
	 * Strips a "LIST_" prefix ("list_owner" becomes "OWNER") and checks eSig access for the loaded
	 * work order through the app bean.
	 */
	public synchronized void checkESigAuthenticated(String option) throws MXException, RemoteException {
		String eSig = option.toUpperCase();
		if (eSig.indexOf("LIST_") > -1) {
			eSig = eSig.substring(option.indexOf("_") + 1, option.length());
		}
		((SKDProjectAppBean) app.getAppBean()).checkESigAccess(eSig, this.mbo);
	}

	/**
	 * Returns an "and (...)" clause or "" when the mbo has no filterdate, or when org or site
	 * stays empty after falling back to the insert organization and site.
	 */
	private String calcCalendarWhere(MboRemote mbo)
			throws MXException, RemoteException {
		Date filterDateTime = mbo.getDate("filterdate");
		if (filterDateTime != null) {
			String calOrgId = mbo.getString("orgid");
			if ((calOrgId == null) || (calOrgId.equals(""))) {
				calOrgId = mbo.getInsertOrganization();
			}
			boolean considerPersonAvail = false;
			String checkavailsiteid = mbo.getString("siteid");
			if ((checkavailsiteid == null) || (checkavailsiteid.equals(""))) {
				checkavailsiteid = mbo.getInsertSite();
			}
			if ((calOrgId == null) || (calOrgId.equals("")) || (checkavailsiteid == null)
					|| (checkavailsiteid.equals(""))) {
				return "";
			}
			// The OWNERCHECKAVAIL variable for the site decides whether modavail rows are also
			// tested.
			considerPersonAvail = ((Mbo) mbo).getMboServer().getMaxVar().getBoolean("OWNERCHECKAVAIL",
					checkavailsiteid);

			// External values for the WORK and NON-WORK reason codes are placed directly into the
			// IN lists below.
			String RSNCODEWork = ((Mbo) mbo).getTranslator().toExternalList("RSNCODE", "WORK", mbo);
			String RSNCODENonWork = ((Mbo) mbo).getTranslator().toExternalList("RSNCODE", "NON-WORK", mbo);
			// Binds: :1 org, :2 filter date, :3 the day before, and :4, :7, :10 and :13 the filter
			// time on four base dates, each followed by its start and end bounds. A shift matches
			// when it covers the time on the filter date, when an overnight shift (start at or
			// after end) from the day before ends between the time and the end bound, or when an
			// overnight shift on the filter date starts between the start bound and the time.
			String availsql = " and (exists (select c.personid from personcal c join workperiod w on c.calnum = w.calnum and c.shiftnum = w.shiftnum and c.orgid = w.orgid where w.orgid = :1 and persongroupview.personid = c.personid and ((w.workdate = :2 and (w.starttime <= :4 and w.endtime >= :4 or w.starttime <= :7 and w.endtime >= :7 or w.starttime <= :10 and w.endtime >= :10 or w.starttime <= :13 and w.endtime >= :13)) or (w.workdate = :3 and w.starttime >= w.endtime and (w.endtime >= :4 and w.endtime <= :6 or w.endtime >= :7 and w.endtime <= :9 or w.endtime >= :10 and w.endtime <= :12 or w.endtime >= :13 and w.endtime <= :15)) or (w.workdate = :2 and w.starttime >= w.endtime and (w.starttime <= :4 and w.starttime >= :5 or w.starttime <= :7 and w.starttime >= :8 or w.starttime <= :10 and w.starttime >= :11 or w.starttime <= :13 and w.starttime >= :14))) and w.workhours > 0";
			if (considerPersonAvail) {
				// With the check on, a calendar match also needs no overlapping non-work modavail
				// row, and a person with an overlapping work-reason modavail row matches as well.
				availsql = availsql
						+ " and (not exists (select personid from modavail m where m.personid = persongroupview.personid and m.reasoncode in ("
						+ RSNCODENonWork
						+ ") and ((m.workdate = :2 and (m.starttime <= :4 and m.endtime >= :4 or m.starttime <= :7 and m.endtime >= :7 or m.starttime <= :10 and m.endtime >= :10 or m.starttime <= :13 and m.endtime >= :13)) or (m.workdate = :3 and m.starttime >= m.endtime and (m.endtime >= :4 and m.endtime <= :6 or m.endtime >= :7 and m.endtime <= :9 or m.endtime >= :10 and m.endtime <= :12 or m.endtime >= :13 and m.endtime <= :15)) or (m.workdate = :2 and m.starttime >= m.endtime and (m.starttime <= :4 and m.starttime >= :5 or m.starttime <= :7 and m.starttime >= :8 or m.starttime <= :10 and m.starttime >= :11 or m.starttime <= :13 and m.starttime >= :14))) and m.workhours > 0 )))) or (exists (select personid from modavail m where m.personid = persongroupview.personid and m.reasoncode in ("
						+ RSNCODEWork
						+ ") and ((m.workdate = :2 and (m.starttime <= :4 and m.endtime >= :4 or m.starttime <= :7 and m.endtime >= :7 or m.starttime <= :10 and m.endtime >= :10 or m.starttime <= :13 and m.endtime >= :13)) or (m.workdate = :3 and m.starttime >= m.endtime and (m.endtime >= :4 and m.endtime <= :6 or m.endtime >= :7 and m.endtime <= :9 or m.endtime >= :10 and m.endtime <= :12 or m.endtime >= :13 and m.endtime <= :15)) or (m.workdate = :2 and m.starttime >= m.endtime and (m.starttime <= :4 and m.starttime >= :5 or m.starttime <= :7 and m.starttime >= :8 or m.starttime <= :10 and m.starttime >= :11 or m.starttime <= :13 and m.starttime >= :14))) and m.workhours > 0 ))";
			} else {
				// Without the check, only the open calendar clause is closed.
				availsql = availsql + "))";
			}

			AvailCalc availCalc = new AvailCalc();
			UserInfo userInfo = MXServer.getMXServer().getSystemUserInfo();

			Date DateOnly = availCalc.getCalDate(filterDateTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(filterDateTime);
			// This steps back one day to find overnight shifts begun on the previous date.
			cal.add(Calendar.DATE, -1);
			Date prevDate = availCalc.getCalDate(cal.getTime());
			// The filter time is expressed against four base dates, with their start and end
			// bounds, and each is bound to its own set of placeholders.
			Date JAN1970Time = availCalc.getCalTime(filterDateTime, "JAN1970");
			Date JAN1970StartTime = availCalc.getCalTime("JAN1970", true);
			Date JAN1970EndTime = availCalc.getCalTime("JAN1970", false);

			Date DEC1900Time = availCalc.getCalTime(filterDateTime, "DEC1900");
			Date DEC1900StartTime = availCalc.getCalTime("DEC1900", true);
			Date DEC1900EndTime = availCalc.getCalTime("DEC1900", false);

			Date JAN1900Time = availCalc.getCalTime(filterDateTime, "JAN1900");
			Date JAN1900StartTime = availCalc.getCalTime("JAN1900", true);
			Date JAN1900EndTime = availCalc.getCalTime("JAN1900", false);

			Date JAN1899Time = availCalc.getCalTime(filterDateTime, "JAN1899");
			Date JAN1899StartTime = availCalc.getCalTime("JAN1899", true);
			Date JAN1899EndTime = availCalc.getCalTime("JAN1899", false);

			// Placeholder numbers must stay in step with the SQL text above.
			SqlFormat sqf = new SqlFormat(userInfo, availsql);
			sqf.setObject(1, "ORGANIZATION", "ORGID", calOrgId);
			sqf.setDate(2, DateOnly);
			sqf.setDate(3, prevDate);
			sqf.setTimestamp(4, JAN1970Time);
			sqf.setTimestamp(5, JAN1970StartTime);
			sqf.setTimestamp(6, JAN1970EndTime);
			sqf.setTimestamp(7, DEC1900Time);
			sqf.setTimestamp(8, DEC1900StartTime);
			sqf.setTimestamp(9, DEC1900EndTime);
			sqf.setTimestamp(10, JAN1900Time);
			sqf.setTimestamp(11, JAN1900StartTime);
			sqf.setTimestamp(12, JAN1900EndTime);
			sqf.setTimestamp(13, JAN1899Time);
			sqf.setTimestamp(14, JAN1899StartTime);
			sqf.setTimestamp(15, JAN1899EndTime);

			String calendarWhere = sqf.format();
			return calendarWhere;
		}
		return "";
	}

	/**
	 * Narrows the lookup by QBE to the parent's person group, adds the status and calendar clause
	 * as the user where, then resets so the set queries again with these filters.
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException {
		MboSetRemote personset = super.getMboSetRemote();
		if (personset == null) {
			return personset;
		}
		if ((personset instanceof PersonGroupViewSetRemote)) {
			((PersonGroupViewSetRemote) personset).setIsLookup(true);
		}

		personset.setQbe("persongroup", getParent().getString("persongroup"));

		// The synonym list matches every person status that maps to ACTIVE.
		String rel = "status in (:&synonymlist&_personstatus[ACTIVE])";
		StringBuffer additionalWhere = new StringBuffer(rel);
		// The parent's first row supplies filterdate, orgid and siteid.
		additionalWhere.append(calcCalendarWhere(getParent().getMbo(0)));
		personset.setUserWhere(new SqlFormat(additionalWhere.toString()).format());

		personset.reset();
		personset.setTableDomainLookup(true);
		return personset;
	}

	/**
	 * Applies the owner first, so the refresher and dialog event run only after the records are
	 * saved.
	 */
	public int selectrecord() throws MXException, RemoteException {
		applySelectOwner();
		if (app.getId().equalsIgnoreCase("SCHEDACM")) {
			Map<String, Object> updatedProperties = new HashMap();
			updatedProperties.put("Changed", Integer.valueOf(1));
			updatedProperties.put("OWNER", selectedPersonID);
			updatedProperties.put("OWNERGROUP", selectedPersonGroup);

			// For SCHEDACM, the changed OWNER and OWNERGROUP are pushed to the model of the record
			// found by uniqueId.
			SKDRefreshModelFromDialogAction refresher = new SKDRefreshModelFromDialogAction(app, clientSession, uniqueId, false);
			refresher.refreshModel(updatedProperties);

			WebClientEvent closeEvt = new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession);
			WebClientRuntime.sendEvent(closeEvt);
		} else {
			WebClientEvent closeEvt = new WebClientEvent("dialogok", app.getCurrentPageId(), null, clientSession);
			WebClientRuntime.sendEvent(closeEvt);
		}
		return 1;
	}

	/**
	 * Each selected entry is a unique id string that is trimmed and parsed, loaded, checked for
	 * the OWNER option, given owner and group by type, and saved alone. An MXException on one
	 * record becomes an app-bean warning and the loop moves on.
	 */
	private void applySelectOwner() throws MXException, RemoteException {
		WebClientEvent event = app.getWebClientSession().getCurrentEvent();
		int row = getRowIndexFromEvent(event);
		selectedPersonID = getMbo(row).getString("personid");
		selectedPersonGroup = getMbo(row).getString("persongroup");
		String[] selectedRecords = ((SKDPersonSearchBean) (Object) getParent()).selectedRecords;
		MboSetRemote mboSet = MXServer.getMXServer().getMboSet("WORKORDER", getMbo().getUserInfo());
		MboRemote mbo = null;
		for (int i = 0; i < selectedRecords.length; i++) {
			try {
				long id = Long.parseLong(selectedRecords[i].trim());
				mbo = mboSet.getMboForUniqueId(id);
				mbo.sigOptionAccessAuthorized("OWNER");
				// TICKET is tested first, so a ticket-based record takes the ticket path.
				if (mbo.isBasedOn("TICKET")) {
					((TicketRemote) mbo).applyOwner(selectedPersonID);
					((TicketRemote) mbo).applyAssignedOwnerGroup(selectedPersonGroup);
				} else if (mbo.isBasedOn("WORKORDER")) {
					((WORemote) mbo).applyOwner(selectedPersonID);
					((WORemote) mbo).applyAssignedOwnerGroup(selectedPersonGroup);
				}
				mbo.getThisMboSet().save();
			} catch (MXException e) {
				app.getAppBean().getMboSet().addWarning(e);
			}
		}
		// Warnings come from the set of the last record loaded and are then shown to the user.
		if (mbo != null) {
			clientSession.addMXWarnings(mbo.getThisMboSet().getWarnings());
		}
		clientSession.handleMXWarnings(false);
	}
}
