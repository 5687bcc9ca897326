/*
 * Starts one shared server and an embedded Jetty with the filter mapped in front of the report
 * viewer servlet, adds one report row, and sends plain HTTP GETs to the viewer's frameset address.
 * The tests check four things. A missing design gets a 500 SOAP fault that carries a message key
 * but not the report name. The same request in html format gets a plain message. A cancel request
 * gets the cancel fault, and a known report renders. Finally, findAndReplaceError replaces each
 * error_detail block of a page.
 */
package com.ibm.tivoli.maximo.report.birt.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.birt.report.servlet.ViewerServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.maximo.report.birt.logging.ReportLoggerFactory;

import psdi.server.DBManager;
import psdi.server.FreshServer;

/** The report request filter on /report/*, in front of the report viewer as web.xml maps them, on reports of the report table. */
public class ReportRequestFilterTest {
	/**
	 * Shared by every test of the class: started once in start and stopped once in stop.
	 */
	private static Server jetty;
	/**
	 * Ends with "__report=", so get only appends the report name and any further parameters.
	 */
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		DBManager db = FreshServer.start().getDBManager();
		// Gives asset_list.rptdesign the description "Asset list" that the successful request
		// expects in its page.
		db.getConnection(db.getSystemConnectionKey()).createStatement().execute("insert into report (reportname, description) values ('asset_list.rptdesign', 'Asset list')");
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port; getLocalPort reads it back only after
		// jetty.start(), which is why base is built last.
		connector.setPort(0);
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Same path as the servlet, on REQUEST dispatch, so each direct request passes through the
		// filter before the viewer.
		context.addFilter(ReportRequestFilter.class, "/report/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(ViewerServlet.class, "/report/*");
		jetty.setHandler(context);
		jetty.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/report/frameset?__report=";
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		FreshServer.stop();
	}

	/**
	 * Returns the status as an Integer and the body as a UTF-8 string, so tests can check either.
	 */
	private static Object[] get(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + query).openConnection();
		int status = c.getResponseCode();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// HttpURLConnection throws from getInputStream for error statuses, so the error stream is
		// read instead, as for the 500 of a missing design.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			in.transferTo(buf);
		}
		return new Object[] { status, buf.toString("UTF-8") };
	}

	@Test
	public void failingReportIsAnsweredWithTheSoapFault() throws Exception {
		Object[] r = get("nosuch.rptdesign");
		assertEquals(500, r[0]);
		String body = (String) r[1];
		assertTrue(body, body.contains("<soapenv:Fault><faultstring><![CDATA[reports#exceptionOnServer]]></faultstring>"));
		assertTrue(body, !body.contains("nosuch"));
		assertEquals("report design not found: nosuch.rptdesign", get("nosuch.rptdesign&__format=html")[1]);
	}

	@Test
	public void cancelledReportGetsTheCancelFaultAndAGoodOneItsOutput() throws Exception {
		Object[] r = get("asset_list.rptdesign&__cancel=1");
		assertTrue((String) r[1], ((String) r[1]).contains("<faultstring><![CDATA[reports#canceledbyadmin]]>"));
		r = get("asset_list.rptdesign&site=BEDFORD");
		assertEquals(200, r[0]);
		assertEquals("<html><body><h1>asset_list.rptdesign</h1><p>Asset list</p><ul><li>site = BEDFORD</li></ul></body></html>", r[1]);
	}

	@Test
	public void everyErrorDetailOfAPageIsReplaced() throws Exception {
		// Two escaped pre blocks with id error_detail; the first is repeated eight times, so
		// replacement must not depend on the length or count of traces.
		String page = "<p>&lt;pre id=&quot;error_detail&quot;&gt;" + "first trace, kept on the server ".repeat(8) + "&lt;/pre&gt;</p>"
				+ "<p>&lt;pre id=&quot;error_detail&quot;&gt;second trace, kept on the server&lt;/pre&gt;</p></html>";
		ReportRequestFilter filter = new ReportRequestFilter();
		// The filter is made with new and its init never runs, so its logger field is set by hand
		// before findAndReplaceError is called.
		filter.reportLogger = ReportLoggerFactory.getLogger("maximo.report.birt");
		String out = new String(filter.findAndReplaceError(page.getBytes("UTF-8")), "UTF-8");
		assertEquals("<p>&lt;pre id=&quot;error_detail&quot;&gt;reports#exceptionOnServer&lt;/pre&gt;</p>"
				+ "<p>&lt;pre id=&quot;error_detail&quot;&gt;reports#exceptionOnServer&lt;/pre&gt;</p></html>", out);
	}
}
