// Stand-in for the availability calculator of person calendars : person availability records are not kept here.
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

	// the day of a date (00:00), and times of day laid on the base dates calendars store times on
	// (JAN1970: 1970-01-01, DEC1900: 1900-12-31, JAN1900: 1900-01-01, JAN1899: 1899-12-31)
	public Date getCalDate(Date date) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public Date getCalTime(Date date, String base) {
		java.util.Calendar t = java.util.Calendar.getInstance();
		t.setTime(date);
		java.util.Calendar c = baseDay(base);
		c.set(java.util.Calendar.HOUR_OF_DAY, t.get(java.util.Calendar.HOUR_OF_DAY));
		c.set(java.util.Calendar.MINUTE, t.get(java.util.Calendar.MINUTE));
		c.set(java.util.Calendar.SECOND, t.get(java.util.Calendar.SECOND));
		return c.getTime();
	}

	public Date getCalTime(String base, boolean startOfDay) {
		java.util.Calendar c = baseDay(base);
		if (!startOfDay) {
			c.set(java.util.Calendar.HOUR_OF_DAY, 23);
			c.set(java.util.Calendar.MINUTE, 59);
			c.set(java.util.Calendar.SECOND, 59);
		}
		return c.getTime();
	}

	private static java.util.Calendar baseDay(String base) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		if ("DEC1900".equals(base)) {
			c.set(1900, java.util.Calendar.DECEMBER, 31);
		} else if ("JAN1900".equals(base)) {
			c.set(1900, java.util.Calendar.JANUARY, 1);
		} else if ("JAN1899".equals(base)) {
			c.set(1899, java.util.Calendar.DECEMBER, 31);
		} else {
			c.set(1970, java.util.Calendar.JANUARY, 1);
		}
		return c;
	}
}
