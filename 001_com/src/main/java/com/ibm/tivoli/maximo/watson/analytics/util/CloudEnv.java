package com.ibm.tivoli.maximo.watson.analytics.util;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * HTTP clients for calls to cloud services.
 */
public class CloudEnv {

	private CloudEnv() {
	}

	/** A client with the system's proxy and timeout settings. */
	public static HttpClient createHTTPClient() {
		// createSystem reads the standard JVM networking properties, such as http.proxyHost.
		return HttpClients.createSystem();
	}

	/**
	 * A client that also speaks HTTPS with the JVM's default trust store. The given client is
	 * returned when no SSL context can be had.
	 */
	public static HttpClient createHTTPSSLClient(HttpClient client) {
		try {
			// The given client is answered only when the JVM has no default SSL context.
			return HttpClients.custom().useSystemProperties().setSSLContext(SSLContext.getDefault()).build();
		} catch (java.security.NoSuchAlgorithmException e) {
			return client;
		}
	}
}
