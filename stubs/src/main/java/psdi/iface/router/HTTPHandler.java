// Stand-in for the integration framework's HTTP end-point handler: sends the data (none with GET) to URL with HTTPMETHOD (and basic
// credentials USERNAME/PASSWORD) and answers the reply body.
package psdi.iface.router;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class HTTPHandler extends RouterHandler {
	public byte[] invoke(Map metaData, byte[] data) throws MXException {
		String url = (String) metaData.get("URL");
		// GETURLPROPS: query parameters added to the URL, URL-encoded
		if (metaData.get("GETURLPROPS") instanceof Map) {
			StringBuilder q = new StringBuilder();
			for (Object o : ((Map) metaData.get("GETURLPROPS")).entrySet()) {
				Map.Entry e = (Map.Entry) o;
				q.append(q.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(String.valueOf(e.getKey()), StandardCharsets.UTF_8))
						.append('=').append(java.net.URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
			}
			if (q.length() > 0) {
				url = url + (url.contains("?") ? "&" : "?") + q;
			}
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			String method = metaData.get("HTTPMETHOD") == null ? "POST" : (String) metaData.get("HTTPMETHOD");
			c.setRequestMethod(method);
			// HEADERPROPS: request headers
			if (metaData.get("HEADERPROPS") instanceof Map) {
				for (Object o : ((Map) metaData.get("HEADERPROPS")).entrySet()) {
					Map.Entry e = (Map.Entry) o;
					c.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				}
			}
			if (metaData.get("USERNAME") != null) {
				String up = metaData.get("USERNAME") + ":" + metaData.get("PASSWORD");
				c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(up.getBytes(StandardCharsets.UTF_8)));
			}
			if (data != null && !method.equals("GET")) { // a GET sends no body (the JDK would turn it into a POST)
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(data);
				}
			}
			int status = c.getResponseCode();
			// RESPONSE_HEADERS: the reply's status and status text for the caller
			if (metaData.get("RESPONSE_HEADERS") instanceof Map) {
				((Map) metaData.get("RESPONSE_HEADERS")).put("RESPONSE_STATUS", String.valueOf(status));
				((Map) metaData.get("RESPONSE_HEADERS")).put("RESPONSE_STATUS_TEXT", c.getResponseMessage());
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
				if (in != null) {
					in.transferTo(buf);
				}
			}
			if (status >= 400 && !Boolean.FALSE.equals(metaData.get("ERRORONSTATUS"))) {
				throw new MXApplicationException("iface", "httperror", new Object[] { url, String.valueOf(status) });
			}
			return buf.toByteArray();
		} catch (IOException e) {
			throw new MXApplicationException("iface", "httperror", new Object[] { url, e.getMessage() }, e);
		}
	}

	// the end point's URL property (none without an end point)
	public String getUrl() {
		return null;
	}
}
