/*
 * Starts a fresh server and wires a WorkViewBean into an app whose main bean is the demo project.
 * It then builds a model with one PM that is marked for reforecast and holds a single two-hour
 * segment. A PMReforecastResult that moves segment 1 of object 1001 is passed to
 * processActionResponse. The test checks the segment's new start and end, and that the bean's
 * scheduler service bean shows model changes for project 101.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.miniapps.scheduler.WorkViewBean;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastResult;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastSegmentInfo;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;

import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The work view's PM reforecast answer on a project of a fresh server (SKDDEMO, 101): a returned
 * segment starts at its new date and ends its hours later, and the changed PM reaches the user's
 * scheduler service bean as a change of the project.
 */
public class PMReforecastModelActionTest
{
	/**
	 * Milliseconds per hour.
	 */
	private static final long H = 3600000L;

	private static final long T0 = 1797235200000L; // Mon 14 Dec 2026 08:00 UTC

	@After
	public void stop()
	{
		FreshServer.stop();
	}

	@Test
	public void returnedSegmentMovesAndTheChangeReachesTheServiceBean() throws Exception
	{
		MXServer server = FreshServer.start();
		final WebClientSession session = new WebClientSession();
		session.setUserInfo(server.getSystemUserInfo());
		// The HTTP session is backed by an empty attribute map, and no response writer is given.
		session.setRequest(MiniAppPage.request(MiniAppPage.httpSession(new HashMap<String, Object>()), null), null);
		AppInstance app = new AppInstance();
		app.setDataBean(MiniAppPage.demoProjectBean(session));
		session.setCurrentApp(app);
		WorkViewBean bean = new WorkViewBean();
		app.addDataBean("workview", bean);
		// setupBean runs after the bean is added to the app and the app is made current.
		bean.setupBean(session);

		MXGanttModel model = new MXGanttModel();
		MXActivity root = new MXActivity("ROOT", "Project", new Date(T0), new Date(T0 + 30 * 24 * H));
		model.setRootActivity(root);
		MXActivity pm = new MXActivity("PM_1001", "Pump inspection", new Date(T0), new Date(T0 + 2 * H));
		// The result below addresses this PM by the same key, 1001, in addSegment(1001, 1, …).
		pm.setProperty("_OBJECTID", Long.valueOf(1001));
		// The PM is set up for reforecast, with not all of its segments movable; isEnabled is
		// expected to be true for this set-up.
		pm.setProperty("REFORECAST", Boolean.TRUE);
		pm.setProperty("ALLSEGMENTSMOVABLE", Boolean.FALSE);
		pm.setProperty("_PMFORECAST-SEGMENTSTARTSEQ", "1");
		pm.setProperty("_PMFORECAST-SEGMENTCOUNT", Integer.valueOf(1));
		// Segment 1 of the PM: two hours, from T0 to T0+2h, marked to be regenerated.
		SKDSegmentInfo segment = new SKDSegmentInfo(pm, 1);
		segment.setDurationDurationAsDouble(2);
		segment.setStartDate(new Date(T0));
		segment.setEndDate(new Date(T0 + 2 * H));
		segment.setRegenerate(true);
		Map<Integer, MXActivity> segments = new HashMap<Integer, MXActivity>();
		// The map key 1 matches the segment sequence, the start sequence "1" and the count of 1.
		segments.put(1, segment);
		pm.setSegmentInfoMap(segments);
		model.addActivity(pm, root);

		PMReforecastModelAction action = new PMReforecastModelAction();
		assertTrue(action.isEnabled(pm));
		// the answer: the segment moves to Tuesday 10:00
		Date t1 = new Date(T0 + 26 * H);
		PMReforecastResult result = new PMReforecastResult();
		result.addSegment(1001, 1, new PMReforecastSegmentInfo(t1, false, true));
		// Applies the result to the model through the view bean and the app bean.
		action.processActionResponse(result, model, bean, app.getAppBean());

		assertEquals(t1, segment.getStartTime());
		// The new end is the new start plus the segment's 2 hours: T0+26h+2h = T0+28h.
		assertEquals(new Date(t1.getTime() + 2 * H), segment.getEndTime());
		SKDAppServiceBeanRemote serviceBean = bean.getSKDAppServiceBean();
		assertTrue(serviceBean.hasModelChanges());
		// The change is tied to the current project, 101.
		assertEquals("101", serviceBean.getCurrentProjectid());
	}
}
