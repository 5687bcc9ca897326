/*
 * Sets up the appointment book on work order 5000-10 and checks what two posted events write back.
 * Three assignment rows go into the database first, and a proxy ServletContext serves the shipped
 * web resources from the webapp directory. The session, the application bean over the work order
 * and the ApptBookMiniAppBean are then wired to a MiniAppControl. create_ui is posted with a
 * startDate and its layout is checked; get_root_data is posted next and must answer only the
 * flagged appointment inside that layout's window. Each event's answer is read from the shared
 * response body, which post empties first.
 */
package com.ibm.tivoli.maximo.miniapps.apptbook;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The appointment book over a work order (task 5000-10 of a fresh server): create_ui lays out the shipped ui.json for a
 * 7-day window that starts at the book's first appointment, and get_root_data answers the appointments of that window
 * (assignments flagged APPOINTMENT) as Gantt boxes; both posted through MiniAppControl.event_fetch.
 */
public class ApptBookMiniAppBeanTest {
	/**
	 * Receives everything the response writer prints; post empties it before each event, so each
	 * parse sees one answer only.
	 */
	private final StringWriter body = new StringWriter();

	/**
	 * Runs after each test so that every test starts its own server instead of inheriting one.
	 */
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void createUiAndRootDataShowTheRecordsAppointments() throws Exception {
		MXServer server = FreshServer.start();
		UserInfo ui = server.getSystemUserInfo();
		// Rows go in over plain JDBC on the system connection. The commit below is needed because
		// the MboSets opened later read through the server's own connections.
		try (Connection c = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
				PreparedStatement ps = c.prepareStatement("insert into assignment (assignmentid, wonum, siteid, orgid, laborcode, status,"
						+ " appointment, scheduledate, finishdate) values (?, '5000-10', 'BEDFORD', 'EAGLENA', ?, 'ASSIGNED', ?, ?, ?)")) {
			// Each row holds the assignment id, labor code, APPOINTMENT flag, start and finish.
			// Only 71 should come back: 72 has the flag at 0, and 73 lies weeks after the
			// seven-day window that 71 opens.
			Object[][] rows = { { 71, "WILSON", 1, "2026-12-15 09:00:00", "2026-12-15 11:00:00" },
					{ 72, "SMITH", 0, "2026-12-16 09:00:00", "2026-12-16 11:00:00" },
					{ 73, "WILSON", 1, "2027-01-10 09:00:00", "2027-01-10 11:00:00" } };
			for (Object[] r : rows) {
				ps.setInt(1, (Integer) r[0]);
				ps.setString(2, (String) r[1]);
				ps.setInt(3, (Integer) r[2]);
				ps.setTimestamp(4, Timestamp.valueOf((String) r[3]));
				ps.setTimestamp(5, Timestamp.valueOf((String) r[4]));
				ps.executeUpdate();
			}
			c.commit();
		}

		// The path is resolved against the working directory, so the test only finds ui.json when
		// it runs from the folder that holds 001_com.
		File webapp = new File("001_com/src/main/webapp");
		ServletContext ctx = MiniAppPage.proxy(ServletContext.class, (p, m, a) -> {
			// The requested resource path is normalized and looked up under webapp. Anything that
			// is not an existing file answers null, which is what getResourceAsStream returns for
			// a missing resource.
			File f = m.getName().equals("getResourceAsStream") ? new File(webapp, Paths.get((String) a[0]).normalize().toString()) : null;
			return f != null && f.isFile() ? new FileInputStream(f) : null;
		});
		// The HTTP session answers only getServletContext; every other call returns null.
		HttpSession http = MiniAppPage.proxy(HttpSession.class, (p, m, a) -> m.getName().equals("getServletContext") ? ctx : null);
		WebClientSession session = new WebClientSession();
		session.setUserInfo(ui);
		// The request carries no parameters, because event parameters travel in the WebClientEvent
		// that MiniAppPage.post builds.
		session.setRequest(MiniAppPage.request(http, null), MiniAppPage.response(body));
		MboSetRemote wos = server.getMboSet("WORKORDER", ui);
		wos.setWhere("wonum = '5000-10'");
		AppInstance app = new AppInstance();
		app.setId("apptbook");
		// The anonymous AppBean sets its protected fields in an instance initializer, so the
		// book's record is the single work order 5000-10.
		app.setDataBean(new AppBean() {
			{
				mboSetRemote = wos;
				clientSession = session;
			}
		});
		session.setCurrentApp(app);
		ApptBookMiniAppBean bean = new ApptBookMiniAppBean();
		// The bean must be registered under the same id the control's datasrc names before
		// MiniAppPage.control runs instantiatedatasrc. setCreator and setupBean follow only once
		// that control exists.
		app.addDataBean("apptbook_bean", bean);
		MiniAppControl control = MiniAppPage.control(session, app, "apptbook_bean");
		control.setProperty("appid", "apptbook");
		bean.setCreator(control);
		bean.setupBean(session);

		// startDate is noon on the day before appointment 71, so the window assertions show the
		// layout starting at the first appointment's day rather than at startDate.
		long today = Timestamp.valueOf("2026-12-14 12:00:00").getTime();
		JSONObject uiJson = JSONObject.parse(post(control, "create_ui", "startDate", String.valueOf(today)));
		JSONObject gantt = (JSONObject) ((JSONArray) uiJson.get("Cols")).get(0);
		assertEquals("12/15/2026", gantt.get("GanttChartMinStart"));
		// The end is seven days after the start, and the Gantt runs are laid out as boxes.
		assertEquals("12/22/2026", gantt.get("GanttChartMaxEnd"));
		assertEquals("Box", gantt.get("GanttRunTypes"));
		assertEquals("GTGDBYVOJAWSQB", ((JSONObject) uiJson.get("Cfg")).get("Code"));
		assertEquals("Dec 2026", ((JSONObject) ((JSONArray) uiJson.get("Head")).get(0)).get("Title"));
		assertEquals("Appointments", ((JSONObject) uiJson.get("Header")).get("name")); // the shipped label

		// Body's first element is the array of appointment rows.
		JSONArray rows = (JSONArray) ((JSONArray) JSONObject.parse(post(control, "get_root_data")).get("Body")).get(0);
		assertEquals(1, rows.size());
		JSONObject appt = (JSONObject) rows.get(0);
		assertEquals("71", appt.get("id"));
		// RUN is start~end~run type~label, using the same label the row's name carries.
		assertEquals("12/15/2026 09:00~12/15/2026 11:00~Box~" + appt.get("name"), appt.get("RUN"));
		assertEquals("WILSON (ASSIGNED)", appt.get("name")); // the shipped box label: description (status)
	}

	/**
	 * Every event must answer 1 from event_fetch; the helper returns only what that event wrote.
	 */
	private String post(MiniAppControl control, String name, String... values) throws Exception {
		body.getBuffer().setLength(0);
		assertEquals(1, MiniAppPage.post(control, name, values));
		return body.toString();
	}
}
