// Stand-in for the crew business object (amcrew table): its availability on a day is its modified-availability record
// (AMCREWMODAVAIL) of that work date, or none (crew shifts and calendars are not kept here).
package com.ibm.tivoli.maximo.amcrew.app;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class AMCrew extends Mbo implements AMCrewRemote {
	public AMCrew(MboSet ms) throws RemoteException {
		super(ms);
	}

	public MboRemote getAvailableMbo(Date workDate) throws MXException, RemoteException {
		if (workDate == null) {
			return null;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		MboSetRemote modavail = getMboSet("$AMCREWMODAVAIL_DAY", "AMCREWMODAVAIL", "amcrew = :amcrew and orgid = :orgid");
		modavail.reset();
		for (int i = 0; modavail.getMbo(i) != null; i++) {
			MboRemote m = modavail.getMbo(i);
			if (!m.isNull("WORKDATE") && day.format(m.getDate("WORKDATE")).equals(day.format(workDate))) {
				return m;
			}
		}
		return null;
	}

	// the work date the crew's availability and members are read for
	private Date crewDate;

	public void setCrewDate(Date crewDate) {
		this.crewDate = crewDate;
	}

	public Date getCrewDate() {
		return crewDate;
	}

	// the crew's availability records of that work date (its modified availability, when it has one)
	public java.util.List<MboRemote> getAvailableMboList(Date workDate) throws MXException, RemoteException {
		java.util.List<MboRemote> list = new java.util.ArrayList<MboRemote>();
		MboRemote avail = getAvailableMbo(workDate);
		if (avail != null) {
			list.add(avail);
		}
		return list;
	}
}
