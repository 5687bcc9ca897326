package com.ibm.tivoli.maximo.report.birt.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.server.FreshServer;

/** The report request filter on /report/*, in front of a report servlet that fails, is cancelled or succeeds. */
public class ReportRequestFilterTest {
	private static Server jetty;
	private static String base;

	/** Stands for the report engine's servlet. */
	public static class ReportServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String what = req.getPathInfo();
			if ("/fail".equals(what)) {
				resp.setStatus(500);
				resp.getOutputStream().write("engine stack trace".getBytes("UTF-8"));
			} else if ("/cancel".equals(what)) {
				req.setAttribute(ReportRequestFilter.ATTR_REPORT_CANCELLED, ReportRequestFilter.REPORT_CANCELLED_REASON_USER_INITIATED);
			} else {
				resp.getOutputStream().write("<html>report</html>".getBytes("UTF-8"));
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		FreshServer.start();
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addFilter(ReportRequestFilter.class, "/report/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(ReportServlet.class, "/report/*");
		jetty.setHandler(context);
		jetty.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/report";
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		FreshServer.stop();
	}

	private static Object[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		int status = c.getResponseCode();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			in.transferTo(buf);
		}
		return new Object[] { status, buf.toString("UTF-8") };
	}

	@Test
	public void failingReportIsAnsweredWithTheSoapFault() throws Exception {
		Object[] r = get("/fail");
		assertEquals(500, r[0]);
		String body = (String) r[1];
		assertTrue(body, body.contains("<soapenv:Fault><faultstring><![CDATA[reports#exceptionOnServer]]></faultstring>"));
		assertTrue(body, !body.contains("engine stack trace"));
	}

	@Test
	public void cancelledReportGetsTheCancelFaultAndAGoodOneItsOutput() throws Exception {
		Object[] r = get("/cancel");
		assertTrue((String) r[1], ((String) r[1]).contains("<faultstring><![CDATA[reports#canceledbyadmin]]>"));
		r = get("/ok");
		assertEquals(200, r[0]);
		assertEquals("<html>report</html>", r[1]);
	}
}
