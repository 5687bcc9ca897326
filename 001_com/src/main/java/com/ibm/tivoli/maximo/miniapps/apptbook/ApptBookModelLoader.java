/*
 * Reads the ASSIGNMENT set of the record passed to the constructor and keeps the rows flagged
 * APPOINTMENT that have both a SCHEDULEDATE and a FINISHDATE. loadAll passes the entry whose id
 * equals params[0] to the given model, and loadWithin returns the entries that overlap a window.
 * Both methods build the list again from the set on every call.
 */
package com.ibm.tivoli.maximo.miniapps.apptbook;

import com.ibm.tivoli.maximo.appt.model.ApptStatusModel;
import com.ibm.tivoli.maximo.appt.model.ModelLoader;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Reads the appointments of the application's record: its related ASSIGNMENT rows that are appointments
 * (APPOINTMENT set), each from SCHEDULEDATE to FINISHDATE, with its STATUS and LABORCODE.
 */
public class ApptBookModelLoader implements ModelLoader {
	private final MboRemote record;

	public ApptBookModelLoader(MboRemote record) {
		this.record = record;
	}

	private List<ApptStatusModel> appointments() throws MXException, RemoteException {
		List<ApptStatusModel> list = new ArrayList<ApptStatusModel>();
		MboSetRemote rows = record.getMboSet("ASSIGNMENT");
		// Resets the set first, so its rows are fetched again instead of reusing rows loaded
		// earlier.
		rows.reset();
		for (MboRemote a = rows.moveFirst(); a != null; a = rows.moveNext()) {
			Date start = a.getDate("SCHEDULEDATE");
			Date end = a.getDate("FINISHDATE");
			if (a.getBoolean("APPOINTMENT") && start != null && end != null) {
				list.add(new ApptStatusModel(a.getString("ASSIGNMENTID"), start, end, a.getString("STATUS"), a.getString("LABORCODE")));
			}
		}
		return list;
	}

	public void loadAll(ApptStatusModel model, String[] params) throws MXException, RemoteException {
		for (ApptStatusModel a : appointments()) {
			// With null or empty params, nothing is set on the model.
			if (params != null && params.length > 0 && a.getId().equals(params[0])) {
				model.set(a.getId(), a.getStart(), a.getEnd(), a.getStatus(), a.getDescription());
			}
		}
	}

	public Iterator<ApptStatusModel> loadWithin(Date start, Date end) throws MXException, RemoteException {
		List<ApptStatusModel> within = new ArrayList<ApptStatusModel>();
		for (ApptStatusModel a : appointments()) {
			// The overlap test is strict: an appointment from 09:00 to 10:00 against a window from
			// 10:00 to 11:00 is left out, because 10:00 is not after 10:00.
			if (a.getStart().before(end) && a.getEnd().after(start)) {
				within.add(a);
			}
		}
		return within.iterator();
	}
}
