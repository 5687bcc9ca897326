/*
 * Drives the compressor project's optimization and roll dialogs from code, as a web client would.
 * start seeds the project, builds a session for the system user, and builds an AppInstance whose
 * data bean holds the SKDPROJECT set filtered to the project's id. Each dialog is an anonymous
 * subclass whose initializer puts that application and session into its fields. Results are read
 * back with CompressorProject.query from the project, run, cron task and work order tables. The
 * server is stopped after each test.
 */
package com.ibm.tivoli.maximo.skd.app;

import static com.ibm.tivoli.maximo.skd.service.CompressorProject.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.tivoli.maximo.skd.beans.SKDOptimDataBean;
import com.ibm.tivoli.maximo.skd.beans.SKDRollDataBean;
import com.ibm.tivoli.maximo.skd.service.CompressorProject;

import java.sql.Timestamp;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The compressor project's optimization and roll, from their dialogs: the optimizer engine stand-in places each task at
 * its earliest start on the DAY shift (08:00-16:00 every day), after its predecessors.
 */
public class SKDProjectOptimizationTest {
	private WebClientSession session;
	private AppInstance application;

	@Before
	public void start() throws Exception {
		CompressorProject.start();
		session = new WebClientSession();
		session.setUserInfo(MXServer.getMXServer().getSystemUserInfo());
		// The set is final so the anonymous AppBean's initializer can capture it.
		final MboSetRemote projects = MXServer.getMXServer().getMboSet("SKDPROJECT", session.getUserInfo());
		projects.setWhere("skdprojectid = " + CompressorProject.ID);
		application = new AppInstance();
		// The instance initializer of the anonymous subclass sets the inherited mboSetRemote and
		// clientSession fields directly.
		application.setDataBean(new AppBean() {
			{
				mboSetRemote = projects;
				clientSession = session;
			}
		});
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Builds an optimization dialog bound to this test's application and session, and sets its
	 * schedule type before any action is called.
	 */
	private SKDOptimDataBean optimizationDialog(String scheduleType) throws Exception {
		SKDOptimDataBean dialog = new SKDOptimDataBean() {
			{
				app = application;
				clientSession = session;
				sessionContext = session;
			}
		};
		dialog.getMbo().setValue("scheduletype", scheduleType);
		return dialog;
	}

	@Test
	public void runFromTheDialogStagesAResultThatCommitWrites() throws Exception {
		// the optimization leaves out the work periods already past: the project moves to the week from tomorrow
		CompressorProject.sql("update skdproject set startdate = dateadd('DAY', 1, current_date), enddate = dateadd('DAY', 8, current_date) where skdprojectid = 201");
		// Tomorrow's date and the next day's, each followed by a space, are prefixes for the
		// expected times below.
		String day1 = LocalDate.now().plusDays(1) + " ", day2 = LocalDate.now().plusDays(2) + " ";
		// The immediate run only stages its result: the run is PROCESSED and the activity is
		// flagged as modified, while the work orders change only at commit.
		optimizationDialog("immediate").runoptmz();
		assertEquals("PROCESSED", query("select status from skdodmerun where skdprojectid = 201"));
		assertEquals(1, ((Number) query("select modified from skdactivity where skdprojectid = 201 and id = 'WORKORDER_6000-20_BEDFORD_EAGLENA'")).intValue());

		// The commit writes the modified activities' times back to the work orders.
		CompressorProject.service().commitModifiedModelChanges(MXServer.getMXServer().getSystemUserInfo(), CompressorProject.ID);
		String[][] expected = { { "6010", day1 + "08:00:00", day1 + "11:00:00" }, // 3 h from the first shift
				{ "6020", day1 + "11:00:00", day2 + "13:00:00" }, // after 6000-10, 10 h in two slices
				{ "6030", day1 + "11:00:00", day1 + "13:00:00" }, // starts with 6000-20
				{ "6000", day1 + "08:00:00", day2 + "13:00:00" } }; // spans its tasks
		// Each work order is checked for both schedstart and schedfinish, with its id as the
		// failure message.
		for (String[] wo : expected) {
			assertEquals(wo[0], Timestamp.valueOf(wo[1]), query("select schedstart from workorder where workorderid = " + wo[0]));
			assertEquals(wo[0], Timestamp.valueOf(wo[2]), query("select schedfinish from workorder where workorderid = " + wo[0]));
		}
	}

	@Test
	public void scheduledRunIsAnInstanceOfTheShippedCronTask() throws Exception {
		// Saving a recurring schedule creates an instance of the SKDPROJECTRUN cron task named
		// OPTIMIZE201, which holds the project id as a parameter.
		optimizationDialog("recurring").saveoptmz();
		assertEquals("201", query("select value from crontaskparam where crontaskname = 'SKDPROJECTRUN' and instancename = 'OPTIMIZE201' and parameter = 'SKDPROJECTID'"));

		MXServer.getMXServer().destroy(); // the server starts the instances of its cron task tables
		MXServer.start(FreshServer.shippedProperties());
		// cronAction runs the instance directly rather than waiting for its schedule, and the run
		// status shows that it optimized project 201.
		MXServer.getMXServer().getCronTask("SKDPROJECTRUN", "OPTIMIZE201").cronAction();
		assertEquals("PROCESSED", query("select status from skdodmerun where skdprojectid = 201"));

		// Saving with the immediate type removes the recurring instance, so no crontaskinstance
		// remains.
		optimizationDialog("immediate").saveoptmz();
		assertNull(query("select instancename from crontaskinstance where crontaskname = 'SKDPROJECTRUN'"));
	}

	@Test
	public void rollMovesTheProjectOnByItsLength() throws Exception {
		SKDRollDataBean dialog = new SKDRollDataBean() {
			{
				app = application;
				clientSession = session;
				sessionContext = session;
			}
		};
		dialog.getMbo().setValue("scheduletype", "immediate");
		// The roll moves both the start and the end forward by the project's seven-day length, as
		// the two asserted values show.
		dialog.runroll();
		assertEquals(Timestamp.valueOf("2026-12-21 00:00:00"), query("select startdate from skdproject where skdprojectid = 201"));
		assertEquals(Timestamp.valueOf("2026-12-28 00:00:00"), query("select enddate from skdproject where skdprojectid = 201"));
	}
}
