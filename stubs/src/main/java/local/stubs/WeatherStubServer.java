// Stand-in for an outside weather data service, listening on loopback: current conditions, daily and hourly forecasts,
// history and alerts for the place asked (geocode=lat,lon, or postalKey=code:country), computed from a climate model of
// latitude, season and hour; PUT /endpoints registers alert end points.
package local.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WeatherStubServer implements AutoCloseable {
	/** The port the shipped weather resources (jsonresource.url) point at. */
	public static final int DEFAULT_PORT = 8092;

	private final HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts on the given loopback port (0: a free one). */
	public WeatherStubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		WeatherStubServer s = new WeatherStubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("weather service on " + s.getBaseUrl());
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Requests received, as "METHOD path?query body". */
	public List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** Temperature (degrees C) at a place and time: warmer towards the equator, in the hemisphere's summer, in the afternoon. */
	public static double temperature(double lat, double lon, long epochSecond) {
		double day = epochSecond / 86400.0;
		double season = Math.cos(2 * Math.PI * (day % 365.25 - 200) / 365.25) * Math.signum(lat);
		double localHour = ((epochSecond % 86400) / 3600.0 + lon / 15 + 48) % 24;
		double diurnal = Math.cos(2 * Math.PI * (localHour - 15) / 24);
		return round(27 - 0.4 * Math.abs(lat) + 0.12 * Math.abs(lat) * season + 4 * diurnal);
	}

	private static int humidity(double lat, double lon, long epochSecond) {
		return (int) Math.round(65 - 1.5 * (temperature(lat, lon, epochSecond) - 15));
	}

	private static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}

	private static String phrase(double t) {
		return t >= 30 ? "Hot" : t >= 20 ? "Warm" : t >= 10 ? "Mild" : t >= 0 ? "Cool" : "Freezing";
	}

	private static JSONObject observation(double lat, double lon, long s, String timeName) {
		JSONObject o = new JSONObject();
		double t = temperature(lat, lon, s);
		o.put(timeName, s);
		o.put("temperature", t);
		o.put("relativeHumidity", humidity(lat, lon, s));
		o.put("phrase", phrase(t));
		return o;
	}

	private void handle(HttpExchange ex) throws IOException {
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		// Query parameters are read only for the place and the history dates, so an apiKey is
		// neither required nor checked here, unlike the hosted service, which refuses a request
		// without a valid key.
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0)
				q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		String path = ex.getRequestURI().getPath();
		int status = 200;
		Object reply;
		try {
			if (path.equals("/endpoints")) {
				reply = register(ex.getRequestMethod(), body);
			} else {
				double[] at = place(q);
				long now = System.currentTimeMillis() / 1000;
				if (path.equals("/v3/wx/observations/current")) {
					// Current conditions carry only the time, temperature, relative humidity and
					// phrase here, whereas the hosted service answers with many more fields.
					reply = observation(at[0], at[1], now, "validTimeUtc");
				} else if (path.startsWith("/v3/wx/forecast/daily/")) {
					reply = daily(at, count(path.substring(path.lastIndexOf('/') + 1), 24));
				} else if (path.startsWith("/v3/wx/forecast/hourly/")) {
					JSONObject h = new JSONObject();
					JSONArray times = new JSONArray(), temps = new JSONArray();
					for (int i = 1; i <= count(path.substring(path.lastIndexOf('/') + 1), 1); i++) {
						long s = (now / 3600 + i) * 3600;
						times.add(s);
						temps.add(temperature(at[0], at[1], s));
					}
					h.put("validTimeUtc", times);
					h.put("temperature", temps);
					reply = h;
				} else if (path.equals("/v3/wx/observations/history")) {
					long from = LocalDate.parse(q.get("startDate"), DateTimeFormatter.BASIC_ISO_DATE).toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC);
					long to = LocalDate.parse(q.get("endDate"), DateTimeFormatter.BASIC_ISO_DATE).toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC);
					JSONArray obs = new JSONArray();
					for (long s = from; s <= to + 82800; s += 3600)
						obs.add(observation(at[0], at[1], s, "valid_time_gmt"));
					JSONObject h = new JSONObject();
					h.put("observations", obs);
					reply = h;
				} else if (path.equals("/v3/alerts/headlines")) {
					reply = alerts(at);
				} else {
					throw new IllegalArgumentException("no such resource: " + path);
				}
			}
		} catch (RuntimeException e) {
			status = 400;
			JSONObject err = new JSONObject();
			err.put("error", String.valueOf(e.getMessage()));
			reply = err;
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** geocode=lat,lon; or postalKey=code:country, placed by the code's hash. */
	private static double[] place(Map<String, String> q) {
		String geo = q.get("geocode");
		if (geo != null && geo.matches("-?[0-9.]+,-?[0-9.]+")) {
			String[] ll = geo.split(",");
			return new double[] { Double.parseDouble(ll[0]), Double.parseDouble(ll[1]) };
		}
		String postal = q.get("postalKey");
		if (postal != null && postal.matches("[^:]+:.*")) {
			int h = Math.abs(postal.hashCode());
			return new double[] { h % 12000 / 100.0 - 60, h / 12000 % 36000 / 100.0 - 180 };
		}
		throw new IllegalArgumentException("no place: geocode=lat,lon or postalKey=code:country");
	}

	/** How many steps of perDay hours a span asks for: "7day" with 24 -> 7, "2day" with 1 -> 48, "48hour" or "48" -> 48. */
	private static int count(String spec, int perDay) {
		int n = Integer.parseInt(spec.replaceAll("[^0-9]", ""));
		return spec.endsWith("day") ? n * 24 / perDay : n;
	}

	private static JSONObject daily(double[] at, int days) {
		JSONArray dates = new JSONArray(), dow = new JSONArray(), max = new JSONArray(), min = new JSONArray(), text = new JSONArray();
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		for (int i = 0; i < days; i++) {
			LocalDate d = today.plusDays(i);
			long midnight = d.toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC) - (long) (at[1] / 15 * 3600);
			double hi = temperature(at[0], at[1], midnight + 15 * 3600), lo = temperature(at[0], at[1], midnight + 3 * 3600);
			dates.add(d.toString());
			dow.add(d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
			max.add(hi);
			min.add(lo);
			text.add(phrase(hi) + ", high " + hi + ", low " + lo);
		}
		JSONObject f = new JSONObject();
		f.put("validTimeLocal", dates);
		f.put("dayOfWeek", dow);
		f.put("temperatureMax", max);
		f.put("temperatureMin", min);
		f.put("narrative", text);
		return f;
	}

	/** A heat alert for a coming day over 35 degrees, a frost alert for one under -10 (the next three days). */
	private static JSONObject alerts(double[] at) {
		JSONObject f = daily(at, 3);
		JSONArray list = new JSONArray();
		for (int i = 0; i < 3; i++) {
			double hi = (Double) ((JSONArray) f.get("temperatureMax")).get(i), lo = (Double) ((JSONArray) f.get("temperatureMin")).get(i);
			if (hi > 35 || lo < -10) {
				JSONObject a = new JSONObject();
				a.put("eventDescription", hi > 35 ? "Heat Advisory" : "Frost Warning");
				a.put("validTimeLocal", ((JSONArray) f.get("validTimeLocal")).get(i));
				a.put("detailKey", at[0] + "," + at[1] + "," + ((JSONArray) f.get("validTimeLocal")).get(i));
				list.add(a);
			}
		}
		JSONObject r = new JSONObject();
		r.put("alerts", list);
		return r;
	}

	/** PUT /endpoints: a JSON array of {endpoint, username, password}, each endpoint an http(s) URL; answers their count. */
	private Object register(String method, String body) {
		if (!method.equals("PUT"))
			throw new IllegalArgumentException("endpoints are registered with PUT");
		JSONArray list;
		try {
			list = (JSONArray) JSON.parse(body);
		} catch (Exception e) {
			throw new IllegalArgumentException("not a JSON array of end points");
		}
		for (Object o : list) {
			Object url = o instanceof JSONObject ? ((JSONObject) o).get("endpoint") : null;
			if (!(url instanceof String) || !((String) url).matches("https?://.+"))
				throw new IllegalArgumentException("end point without an http URL: " + o);
		}
		JSONObject r = new JSONObject();
		r.put("registered", list.size());
		return r;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
