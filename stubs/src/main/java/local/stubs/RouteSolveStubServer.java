// Stand-in for an outside route-solve web service, listening on loopback: GET <base>/solve?stops=<features JSON>&f=json
// answers the travel time between the two stops (great-circle distance at a fixed speed) as directions[0].summary.totalTime
// in minutes; stops it cannot read get an error object {message, details}. A token service is not served.
package local.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RouteSolveStubServer implements AutoCloseable {
	/** Speed used for every route, km/h. */
	public static final double SPEED_KMH = 60.0;
	private static final double EARTH_RADIUS_KM = 6371.0;

	private final HttpServer server;
	private final AtomicInteger solves = new AtomicInteger();

	public RouteSolveStubServer() throws IOException {
		this(0);
	}

	/** Starts on the given loopback port (0: a free one). */
	public RouteSolveStubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** [port] (default 8094): prints the route URL a map configuration's SPATIALDISTANCEMATRIX takes. */
	public static void main(String[] args) throws IOException {
		RouteSolveStubServer s = new RouteSolveStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
		System.out.println("route service on " + s.getRouteUrl());
	}

	/** The route service URL (what the map configuration's SPATIALDISTANCEMATRIX holds). */
	public String getRouteUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/arcgis/rest/services/Route/NAServer/Route";
	}

	public int getSolveCount() {
		return solves.get();
	}

	/** Minutes to drive between two points (longitude x, latitude y, degrees). */
	public static double minutesBetween(double x1, double y1, double x2, double y2) {
		double p1 = Math.toRadians(y1), p2 = Math.toRadians(y2);
		double dp = p2 - p1, dl = Math.toRadians(x2 - x1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		double km = 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return km / SPEED_KMH * 60.0;
	}

	private void handle(HttpExchange ex) throws IOException {
		JSONObject reply = new JSONObject();
		String stops = null;
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String p : query.split("&")) {
				int i = p.indexOf('=');
				if (i > 0 && p.substring(0, i).equals("stops")) {
					stops = URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8);
				}
			}
		}
		try {
			if (!ex.getRequestURI().getPath().endsWith("/solve") || stops == null) {
				throw new IllegalArgumentException("no stops");
			}
			// Only the first two features are read, and any further stops are ignored, unlike a
			// route solve, which visits every stop given.
			JSONArray features = (JSONArray) JSONObject.parse(stops).get("features");
			JSONObject g1 = (JSONObject) ((JSONObject) features.get(0)).get("geometry");
			JSONObject g2 = (JSONObject) ((JSONObject) features.get(1)).get("geometry");
			double minutes = minutesBetween(((Number) g1.get("x")).doubleValue(), ((Number) g1.get("y")).doubleValue(),
					((Number) g2.get("x")).doubleValue(), ((Number) g2.get("y")).doubleValue());
			JSONObject summary = new JSONObject();
			summary.put("totalTime", minutes);
			JSONObject direction = new JSONObject();
			direction.put("summary", summary);
			JSONArray directions = new JSONArray();
			directions.add(direction);
			reply.put("directions", directions);
			solves.incrementAndGet();
		} catch (Exception e) {
			JSONObject error = new JSONObject();
			error.put("message", "Unable to complete operation.");
			JSONArray details = new JSONArray();
			details.add("Stops are not valid: " + e.getMessage());
			error.put("details", details);
			reply.put("error", error);
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
