package com.ibm.tivoli.maximo.skd.resources;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.app.SKDProject;
import com.ibm.tivoli.maximo.util.DateRangeWithValue;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * Labor hours of SKDDEMO (101) per craft and day, from the SCHEDULER service's model of the project as it loads it: task
 * 5000-10 (2 h of one mechanic) and 5000-20 (4 h of one electrician) scheduled tomorrow, on the project's DAY shift of
 * 08:00-16:00 with two mechanics and one electrician (skd-seed.sql).
 */
public class SKDResourceLoadCalculatorTest {
	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Midnight today, moved by offset days, plus hour hours. For example, day(1, 8) is tomorrow at
	 * 08:00.
	 */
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
		// The project runs for seven days from midnight today, so tomorrow and the day after both
		// fall inside it.
		sql("update skdproject set startdate = TIMESTAMP '" + new Timestamp(day(0, 0).getTime()) + "', enddate = TIMESTAMP '" + new Timestamp(day(7, 0).getTime()) + "' where skdprojectid = 101");
		// Each entry is the work order id, then its start and finish hour tomorrow: 5010 gets
		// 08-10 (2 h) and 5020 gets 10-14 (4 h).
		for (Object[] task : new Object[][] { { 5010, 8, 10 }, { 5020, 10, 14 } }) {
			sql("update workorder set schedstart = TIMESTAMP '" + new Timestamp(day(1, (Integer) task[1]).getTime()) + "', schedfinish = TIMESTAMP '"
					+ new Timestamp(day(1, (Integer) task[2]).getTime()) + "' where workorderid = " + task[0]);
		}
	}

	/** Per craft, tomorrow's and the next day's available / planned hours. */
	private String laborHours() throws Exception {
		UserInfo ui = server.getSystemUserInfo();
		MboSetRemote projects = server.getMboSet("SKDPROJECT", ui);
		projects.setWhere("skdprojectid = 101");
		List<ListDataSets> result = new SKDResourceLoadCalculator((SKDProject) projects.getMbo(0)).calculateLaborHrs();

		StringBuilder hours = new StringBuilder();
		for (ListDataSets craft : result) {
			if (craft.resourceName == null) // not a craft: skd-seed adds a rotating tool and cost types
				continue;
			hours.append(craft.resourceName);
			for (int d = 1; d <= 2; d++) {
				// Both buckets are looked up by the key of 08:00 on day d, the start of the DAY
				// shift.
				String key = craft.listAvailDataSets.dailyShiftBucket.calculateKey(day(d, 8));
				DateRangeWithValue avail = craft.listAvailDataSets.dailyShiftBucket.get(key);
				DateRangeWithValue load = craft.listLoadDataSets.dailyShiftBucket.get(key);
				// Bucket values are minutes, shown here as hours. The int 0 widens to double, so
				// an empty bucket prints 0.0.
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
		// A stale row under a craft the project lacks. The calculation is expected to remove it.
		sql("insert into skdlaborhrs (skdlaborhrsid, skdprojectid, craft) values (1, 101, 'OLD')");

		// One electrician and two mechanics on an 8 h shift give 8 h and 16 h. Loads are 4 h and 2
		// h tomorrow, and none the day after.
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

		// MECH takes the dated row tomorrow (3 × 8 = 24 h) and the undated row the day after (1 ×
		// 8 = 8 h). ELECT has no override row, so it shows 0.0.
		assertEquals("ELECT 0.0/4.0 0.0/0.0; MECH 24.0/2.0 8.0/0.0; ", laborHours());
	}
}
