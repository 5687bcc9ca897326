package com.ibm.tivoli.maximo.skd.app;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.skd.service.SKDAppService;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * A scheduler project's cost forecast, as its Calculate Cost actions run it: the project's SKDCOST set adds up SKDDEMO's
 * (101) task estimates and the transactions booked on its tasks (skd-seed.sql) per week, month and year; its SKDPMFOCOST
 * set adds up the job plan costs of its PMs' forecasts.
 */
public class SKDCostSetTest {
	private MXServer server;
	private UserInfo ui;

	@Before
	public void start() throws Exception {
		// The started server is kept for the service lookup and direct SQL below.
		server = FreshServer.start();
		ui = server.getSystemUserInfo();
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	private MboRemote project() throws Exception {
		MboSetRemote projects = server.getMboSet("SKDPROJECT", ui);
		projects.setWhere("skdprojectid = 101");
		return projects.getMbo(0);
	}

	/** The rows of a query, one line each, numbers without trailing zeros. */
	private String rows(String select) throws Exception {
		StringBuilder rows = new StringBuilder();
		try (Statement s = server.getDBManager().getConnection(ui.getConnectionKey()).createStatement(); ResultSet rs = s.executeQuery(select)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					Object value = rs.getObject(i);
					// Numbers go through BigDecimal without trailing zeros, so a stored 460.00
					// reads "460" whatever scale the column has; columns after the first get a
					// leading space.
					rows.append(i == 1 ? "" : " ").append(value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString() : value);
				}
				rows.append('\n');
			}
		}
		return rows.toString();
	}

	@Test
	public void workOrderCostsAreSummedPerWeekMonthAndYear() throws Exception {
		((SKDAppService) server.lookup("SCHEDULER")).getFutureModel(ui, "101").get();
		SKDCostSet costs = (SKDCostSet) project().getMboSet("SKDCOST");

		// populate writes the SKDCOST rows straight to the table; the assertions read them back
		// with SQL.
		costs.populate();

		// estimates 100+40+10 (5000-10) and 200+60+50 (5000-20); booked 90+12 and 180+55+45; all in week 50 (from 14 Dec 2026)
		assertEquals("DEC 2026 460 460 382\nYEAR 2026 460 460 382\nWEEK 2026 460 460 382\n",
				rows("select timeperiod, year, cesttotalcost, sesttotalcost, atotalcost from skdcost where skdprojectid = 101 order by period, timeperiod"));
		// The staging table is empty again once populate has finished.
		assertEquals("0\n", rows("select count(*) from skdcosttemp"));
	}

	@Test
	public void pmForecastCostsAreSummedPerWeekMonthAndYear() throws Exception {
		try (Statement s = server.getDBManager().getConnection(ui.getConnectionKey()).createStatement()) {
			// One PM with two forecasts in different months and years, so each forecast lands in
			// its own week, month and year.
			s.execute("insert into pm (pmid, pmuid, pmnum, siteid) values (5100, 5100, 'PM5100', 'BEDFORD')");
			s.execute("insert into pmforecast (pmnum, siteid, forecastseqno, forecastdate) values ('PM5100', 'BEDFORD', 1, TIMESTAMP '2026-12-16 08:00:00')");
			s.execute("insert into pmforecast (pmnum, siteid, forecastseqno, forecastdate) values ('PM5100', 'BEDFORD', 2, TIMESTAMP '2027-01-13 08:00:00')");
			s.execute("insert into pmforecastjp (pmforecastjpid, pmnum, siteid, forecastseqno, totallabhrs, totallabcost, totalmatcost, totaltoolcost, totalservcost) values (1, 'PM5100', 'BEDFORD', 1, 3, 120, 30, 5, 0)");
			s.execute("insert into pmforecastjp (pmforecastjpid, pmnum, siteid, forecastseqno, totallabhrs, totallabcost, totalmatcost, totaltoolcost, totalservcost) values (2, 'PM5100', 'BEDFORD', 2, 3, 120, 0, 5, 20)");
			// the PM's activity, as the project's PM data manager stages it
			s.execute("insert into skdactivity (skdprojectid, id, objectname, objectid) values (101, 'PM5100', 'PM', 5100)");
		}
		MboRemote project = project();
		SKDPMFOCostSet costs = (SKDPMFOCostSet) project.getMboSet("SKDPMFOCOST");

		costs.populate();

		// forecast 1 (Wed 16 Dec 2026): 120+30+5, forecast 2 (Wed 13 Jan 2027): 120+5+20; weeks start on Monday
		assertEquals("DEC 2026 null 3 155\nYEAR 2026 null 3 155\nWEEK 2026 14-DEC-26 08.00.00.000000000 AM 3 155\n"
				+ "JAN 2027 null 3 145\nYEAR 2027 null 3 145\nWEEK 2027 11-JAN-27 08.00.00.000000000 AM 3 145\n", rows("select timeperiod, year, startweekdate, totallabhrs, totalcost from skdpmfocost where skdprojectid = 101 order by year, period, timeperiod"));
		// The PM staging table is empty again once populate has finished.
		assertEquals("0\n", rows("select count(*) from skdpmfocosttemp"));
	}
}
