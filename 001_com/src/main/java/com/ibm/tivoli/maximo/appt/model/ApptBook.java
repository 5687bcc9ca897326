package com.ibm.tivoli.maximo.appt.model;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * An appointment book: the appointments its {@link ModelLoader} gives for a date window, kept in order of their start.
 */
public class ApptBook {
	private final ModelLoader loader;
	private final List<ApptStatusModel> appointments = new ArrayList<ApptStatusModel>();
	private Date windowStart;

	public ApptBook(ModelLoader loader) {
		this.loader = loader;
	}

	/** Replaces the book's appointments with those of the window from start to end. */
	public void loadAppointments(Date start, Date end) throws MXException {
		// Clearing comes first, so after a loader failure the book holds none of the previous
		// window's appointments, only those read before the failure.
		appointments.clear();
		windowStart = start;
		try {
			for (Iterator<ApptStatusModel> it = loader.loadWithin(start, end); it.hasNext();) {
				appointments.add(it.next());
			}
		} catch (RemoteException e) {
			throw new MXSystemException("system", "remoteexception", e);
		}
		// The appointments are sorted after loading because getStart reads the first entry as the
		// earliest. An appointment with a null start makes this sort throw.
		appointments.sort(Comparator.comparing(ApptStatusModel::getStart));
	}

	/** The start of the book's first loaded appointment, or the loaded window's start when it has none. */
	public Date getStart() {
		return appointments.isEmpty() ? windowStart : appointments.get(0).getStart();
	}

	/**
	 * This is the live list, not a copy: a caller's changes alter the book and can break its start
	 * order.
	 */
	public List<ApptStatusModel> getAppointments() {
		return appointments;
	}
}
