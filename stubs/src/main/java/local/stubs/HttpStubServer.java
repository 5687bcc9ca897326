// Stand-in for an outside HTTP/REST service, listening on loopback: answers each request path (without query) with the
// body set for it, and records the requests (method, path with query, body) it got.
package local.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpStubServer implements AutoCloseable {
	private final HttpServer server;
	private final Map<String, String[]> replies = new ConcurrentHashMap<String, String[]>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts on a free loopback port (or the given one when it is not 0). */
	public HttpStubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The body (and its content type) answered for a path. */
	public HttpStubServer reply(String path, String contentType, String body) {
		replies.put(path, new String[] { contentType, body });
		return this;
	}

	/** Requests received, as "METHOD path?query body". */
	public List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private void handle(HttpExchange ex) throws IOException {
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
		String[] r = replies.get(ex.getRequestURI().getPath());
		byte[] out = (r == null ? "not found" : r[1]).getBytes(StandardCharsets.UTF_8);
		if (r != null) {
			ex.getResponseHeaders().add("Content-Type", r[0]);
		}
		ex.sendResponseHeaders(r == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public void close() {
		server.stop(0);
	}
}
