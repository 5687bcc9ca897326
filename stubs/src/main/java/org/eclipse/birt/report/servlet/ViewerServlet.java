// Stand-in for the report engine's viewer servlet (the engine is not rebuilt): a report the report table holds is answered
// with a plain page naming it and the parameters it was given; an unknown report is an engine error (status 500);
// __cancel=1 cancels the run as its user would.
package org.eclipse.birt.report.servlet;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.tivoli.maximo.report.birt.servlet.ReportRequestFilter;

import psdi.server.DBManager;
import psdi.server.MXServer;

public class ViewerServlet extends HttpServlet {
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String name = req.getParameter("__report");
		String description = null;
		boolean found = false;
		DBManager db = MXServer.getMXServer().getDBManager();
		try (PreparedStatement ps = db.getConnection(db.getSystemConnectionKey()).prepareStatement("select description from report where reportname = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					found = true;
					description = rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
		resp.setContentType("text/html; charset=UTF-8");
		if (!found) {
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			resp.getOutputStream().write(("report design not found: " + name).getBytes("UTF-8"));
			return;
		}
		if ("1".equals(req.getParameter("__cancel"))) {
			req.setAttribute(ReportRequestFilter.ATTR_REPORT_CANCELLED, ReportRequestFilter.REPORT_CANCELLED_REASON_USER_INITIATED);
			return;
		}
		StringBuilder page = new StringBuilder("<html><body><h1>").append(escape(name)).append("</h1><p>").append(escape(description)).append("</p><ul>");
		for (Map.Entry<String, String[]> p : req.getParameterMap().entrySet()) {
			if (!p.getKey().equals("__report")) {
				page.append("<li>").append(escape(p.getKey())).append(" = ").append(escape(String.join(",", p.getValue()))).append("</li>");
			}
		}
		resp.getOutputStream().write(page.append("</ul></body></html>").toString().getBytes("UTF-8"));
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
