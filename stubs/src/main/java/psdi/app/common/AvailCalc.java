// Stand-in for the availability calculator of person calendars (skd3): person availability records are not kept here.
package psdi.app.common;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import psdi.app.person.PersonCalRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class AvailCalc {
	/** The person's availability records (modified availability, work periods) of that day: none here. */
	public List<MboRemote> checkAvailableMboList(Date date, PersonCalRemote personCal) throws MXException, RemoteException {
		return new ArrayList<MboRemote>();
	}
}
