// Stand-in for an outside text-to-speech service, listening on loopback: POST /v1/synthesize?voice=V&accept=F with a JSON
// body {"text": ...} and basic credentials answers audio bytes (the marker "AUDIO", the voice and the text).
package local.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.ibm.json.java.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SpeechStubServer implements AutoCloseable {
	private final HttpServer server;
	private final String user;
	private final String password;
	private volatile int calls;

	public SpeechStubServer(String user, String password) throws IOException {
		this(0, user, password);
	}

	/** Starts on the given loopback port (0: a free one). */
	public SpeechStubServer(int port, String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/v1/synthesize", this::synthesize);
		server.start();
	}

	/** [port [user password]]: by default where the shipped end point WATSONTTS points, with its credentials. */
	public static void main(String[] args) throws IOException {
		SpeechStubServer s = new SpeechStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091, args.length > 2 ? args[1] : "apikey",
				args.length > 2 ? args[2] : "local");
		System.out.println("speech service on " + s.getUrl());
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/synthesize";
	}

	public int getCallCount() {
		return calls;
	}

	private void synthesize(HttpExchange ex) throws IOException {
		calls++;
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		byte[] reply;
		int status;
		try (InputStream in = ex.getRequestBody()) {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (!"POST".equals(ex.getRequestMethod()) || !expected.equals(auth)) {
				status = 401;
				reply = "Unauthorized".getBytes(StandardCharsets.UTF_8);
			} else {
				String voice = "";
				String query = ex.getRequestURI().getRawQuery();
				for (String p : query == null ? new String[0] : query.split("&")) {
					if (p.startsWith("voice=")) {
						voice = URLDecoder.decode(p.substring(6), "UTF-8");
					}
				}
				JSONObject body = JSONObject.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				status = 200;
				// The reply is the plain text AUDIO|voice|text, not synthesized speech as the real
				// service returns.
				reply = ("AUDIO|" + voice + "|" + body.get("text")).getBytes(StandardCharsets.UTF_8);
				// The accept query parameter is ignored, so every success is typed audio/webm,
				// unlike the real service, which answers in the format named by accept.
				ex.getResponseHeaders().add("Content-Type", "audio/webm");
			}
		}
		ex.sendResponseHeaders(status, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	public void close() {
		server.stop(0);
	}
}
