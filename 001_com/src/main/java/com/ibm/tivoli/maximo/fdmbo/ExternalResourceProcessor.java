/*
 * Looks up a resource's URL, end point name and type by name, fills the URL's {name} places from
 * properties of the current integration context, sends a GET through an end point handler and
 * turns the response bytes into JSON. The connection is freed before the HTTP call, so none is
 * held while the remote side answers.
 */
package com.ibm.tivoli.maximo.fdmbo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.json.java.JSONArtifact;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.weather.WeatherAPIService;

import psdi.iface.mic.IntegrationContext;
import psdi.iface.router.Router;
import psdi.iface.router.RouterHandler;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Reads one external JSON resource: its row in JSONRESOURCE gives the URL (with {property} places filled from the
 * current integration context, URL-encoded) and optionally the end point whose handler sends the GET. A resource of type
 * WEATHER counts the call through the WEATHER service.
 */
public class ExternalResourceProcessor {
	/**
	 * Matches a place such as {siteid}; group 1 is the property name, limited to letters, digits
	 * and underscore, so {site-id} is left in the URL as it stands.
	 */
	private static final Pattern PLACE = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

	private final String resourceName;
	private final UserInfo userInfo;

	public ExternalResourceProcessor(String resourceName, UserInfo userInfo) {
		this.resourceName = resourceName;
		this.userInfo = userInfo;
	}

	public JSONArtifact processResource() throws MXException, RemoteException {
		String url = null;
		String endPoint = null;
		String type = null;
		MXServer server = MXServer.getMXServer();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (PreparedStatement ps = con.prepareStatement("select url, endpointname, resourcetype from jsonresource where resourcename = ?")) {
			ps.setString(1, resourceName);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					throw new MXApplicationException("oslc", "noresource", new Object[] { resourceName });
				url = rs.getString(1);
				endPoint = rs.getString(2);
				type = rs.getString(3);
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new Object[] { String.valueOf(e.getErrorCode()) }, e);
		} finally {
			// Runs also when the row is missing or the query fails, so the system connection is
			// always given back.
			server.getDBManager().freeConnection(server.getDBManager().getSystemConnectionKey());
		}
		IntegrationContext ic = IntegrationContext.getCurrentContext();
		Map<String, Object> metaData = new HashMap<String, Object>();
		// A null URL leaves URL out of the handler metadata.
		if (url != null) {
			Matcher m = PLACE.matcher(url);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				// With no current context or no such property the place becomes empty text.
				String v = ic == null ? null : ic.getStringProperty(m.group(1));
				// Values are URL-encoded as UTF-8, so siteid A B turns /sites/{siteid} into
				// /sites/A+B; quoteReplacement keeps any $ or \ in the value from being read as a
				// group reference.
				m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : URLEncoder.encode(v, StandardCharsets.UTF_8)));
			}
			m.appendTail(sb);
			metaData.put("URL", sb.toString());
		}
		metaData.put("HTTPMETHOD", "GET");
		// Without an end point name the plain HTTP handler implementation sends the request.
		RouterHandler handler = endPoint == null ? Router.getHandlerImpl("HTTP") : Router.getHandler(endPoint);
		byte[] response = handler.invoke(metaData, null);
		// The call is logged only after invoke returns, so a request that throws is not counted.
		if ("WEATHER".equalsIgnoreCase(type)) {
			String product = ic == null ? null : ic.getStringProperty("productname");
			((WeatherAPIService) server.lookup("WEATHER")).logWeatherAPICall(product, resourceName, userInfo);
		}
		return OslcUtils.bytesToJSON(response);
	}
}
