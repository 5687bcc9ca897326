package com.ibm.tivoli.maximo.oslc.provider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** The REST tests' host: the dispatcher under /maximo/oslc/* on a Jetty at a free loopback port. */
public final class DispatcherJetty {
	/**
	 * The maxauth header value is the base64 of "user:password".
	 */
	public static final String AUTH = Base64.getEncoder().encodeToString("maxadmin:maxadmin".getBytes(StandardCharsets.UTF_8));

	private static Server jetty;

	/** Starts Jetty (the server is started first) and answers the base URL of /oslc. */
	public static String start() throws Exception {
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port.
		connector.setPort(0);
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/maximo");
		context.addServlet(OslcRequestDispatcher.class, "/oslc/*");
		jetty.setHandler(context);
		jetty.start();
		// getLocalPort gives the chosen port only after start().
		return "http://127.0.0.1:" + connector.getLocalPort() + "/maximo/oslc";
	}

	public static void stop() throws Exception {
		// Does nothing when Jetty is not running, so it can be called twice.
		if (jetty != null) {
			jetty.stop();
			jetty = null;
		}
	}

	/** A GET signed in as maxadmin: {status, body}. */
	public static Object[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("maxauth", AUTH);
		int status = c.getResponseCode();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// A status of 400 or above has its body in the error stream.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			in.transferTo(buf);
		}
		return new Object[] { status, buf.toString("UTF-8") };
	}

	/** A POST signed in as maxadmin with the given headers (name, value, ...) and body: {status, body}. */
	public static Object[] post(String url, byte[] body, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("maxauth", AUTH);
		// Headers come as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			c.setRequestProperty(headers[i], headers[i + 1]);
		}
		// Writing the body before getResponseCode sends the request.
		c.getOutputStream().write(body);
		int status = c.getResponseCode();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			// The error stream can be null when there is no body.
			if (in != null) {
				in.transferTo(buf);
			}
		}
		return new Object[] { status, buf.toString("UTF-8") };
	}
}
