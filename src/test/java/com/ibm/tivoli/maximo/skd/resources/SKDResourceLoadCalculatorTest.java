package com.ibm.tivoli.maximo.skd.resources;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.app.SKDProject;
import com.ibm.tivoli.maximo.skd.model.IMXReservation;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.util.DateRangeWithValue;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * Labor hours of SKDDEMO (101) per craft and day, from the SCHEDULER service's model of the project: task 5000-10
 * (2 h of one mechanic) and 5000-20 (4 h of one electrician) tomorrow, on a DAY shift of 08:00-16:00 with two
 * mechanics and one electrician. The service does not load shift calendars, craft codes, craft availability nor the
 * planned hours of reservations (the property maps of its data managers), so the test gives its model those values.
 */
public class SKDResourceLoadCalculatorTest {
	@After
	public void stop() {
		FreshServer.stop();
	}

	private static Date day(int offset, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, offset);
		c.add(Calendar.HOUR_OF_DAY, hour);
		return c.getTime();
	}

	private MXServer server;

	@Before
	public void start() throws Exception {
		server = FreshServer.start();
	}

	/** Per craft, tomorrow's and the next day's available / planned hours. */
	private String laborHours() throws Exception {
		UserInfo ui = server.getSystemUserInfo();
		MXGanttModel model = ((SKDAppService) server.lookup("SCHEDULER")).getFutureModel(ui, "101").get();
		SKDCalendarInfo dayShift = new SKDCalendarInfo();
		dayShift.setPatternInfo(0, Timestamp.valueOf("1970-01-01 08:00:00"), Timestamp.valueOf("1970-01-01 16:00:00"), 8, false, 0, 0);
		ArrayList<Date> range = new ArrayList<Date>();
		range.add(day(1, 0));
		range.add(day(2, 0));
		dayShift.setPatternAppliedWorkDayList(range);
		HashMap<String, SKDCalendarInfo> shifts = new HashMap<String, SKDCalendarInfo>();
		shifts.put("DAY", dayShift);
		model.setWorkHourList(shifts);
		for (Object[] task : new Object[][] { { "5000-10", 8, 10 }, { "5000-20", 10, 14 } }) {
			MXActivity a = (MXActivity) model.getActivityForId("WORKORDER_" + task[0] + "_BEDFORD_EAGLENA");
			a.setTimeInterval(day(1, (Integer) task[1]), day(1, (Integer) task[2]));
			a.setProperty("_INTERRUPTIBLE", Boolean.FALSE);
		}
		for (Object[] craft : new Object[][] { { "MECH", 2, 2.0 }, { "ELECT", 1, 4.0 } }) {
			MXResource res = (MXResource) model.getResourceForId("CRAFT_" + craft[0] + "_EAGLENA");
			res.setProperty("CRAFT", craft[0]);
			HashMap<String, Integer> avail = new HashMap<String, Integer>();
			avail.put("DAY", (Integer) craft[1]);
			res.setProperty("_RESOURCEAVAILABILITY", avail);
			for (Iterator<?> it = model.reservationIteratorForResource(res); it.hasNext();) {
				IMXReservation r = (IMXReservation) it.next();
				r.setProperty("loadLaborHrs", craft[2]);
				r.setProperty("loadDataValue", 1.0);
			}
		}

		MboSetRemote projects = server.getMboSet("SKDPROJECT", ui);
		projects.setWhere("skdprojectid = 101");
		List<ListDataSets> result = new SKDResourceLoadCalculator((SKDProject) projects.getMbo(0)).calculateLaborHrs();

		StringBuilder hours = new StringBuilder();
		for (ListDataSets craft : result) {
			hours.append(craft.resourceName);
			for (int d = 1; d <= 2; d++) {
				String key = craft.listAvailDataSets.dailyShiftBucket.calculateKey(day(d, 8));
				DateRangeWithValue avail = craft.listAvailDataSets.dailyShiftBucket.get(key);
				DateRangeWithValue load = craft.listLoadDataSets.dailyShiftBucket.get(key);
				hours.append(' ').append(avail == null ? 0 : avail.getValue() / 60).append('/').append(load == null ? 0 : load.getValue() / 60);
			}
			hours.append("; ");
		}
		return hours.toString();
	}

	private void sql(String statement) throws Exception {
		try (Statement s = server.getDBManager().getConnection(server.getSystemUserInfo().getConnectionKey()).createStatement()) {
			s.executeUpdate(statement);
		}
	}

	@Test
	public void laborHoursPerCraftAndDayFromTheProjectModel() throws Exception {
		sql("insert into skdlaborhrs (skdlaborhrsid, skdprojectid, craft) values (1, 101, 'OLD')");

		assertEquals("ELECT 8.0/4.0 8.0/0.0; MECH 16.0/2.0 16.0/0.0; ", laborHours());
		// the project's former labor-hour rows are gone
		try (Statement s = server.getDBManager().getConnection(server.getSystemUserInfo().getConnectionKey()).createStatement();
				ResultSet rs = s.executeQuery("select count(*) from skdlaborhrs where skdprojectid = 101")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/** With the project's alternate availability on, its override rows replace the crafts' calendar availability. */
	@Test
	public void alternateAvailabilityReplacesTheCalendarsAndADatedRowWinsOverTheUndatedOne() throws Exception {
		sql("update skdproject set alternateavail = 1 where skdprojectid = 101");
		sql("insert into skdoverrideavail (skdoverrideavailid, projectname, orgid, shiftnum, craft, quantity) values (1, 'SKDDEMO', 'EAGLENA', 'DAY', 'MECH', 1)");
		sql("insert into skdoverrideavail (skdoverrideavailid, projectname, orgid, shiftnum, craft, quantity, startdate, enddate) values (2, 'SKDDEMO', 'EAGLENA', 'DAY', 'MECH', 3, "
				+ "TIMESTAMP '" + new Timestamp(day(1, 0).getTime()) + "', TIMESTAMP '" + new Timestamp(day(1, 23).getTime()) + "')");

		assertEquals("ELECT 0.0/4.0 0.0/0.0; MECH 24.0/2.0 8.0/0.0; ", laborHours());
	}
}
