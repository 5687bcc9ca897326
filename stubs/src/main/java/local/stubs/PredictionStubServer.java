// Stand-in for an outside failure-prediction service, listening on loopback: POST /pmex/events takes an asset's event
// data (CSV assetID,Timestamp,event,value); GET /pmex/<assetID>/failures.csv answers the asset's failures and the next
// predicted one (the last failure plus the mean time between its CORRECTIVE/EMERGENCY events), as the CSV
// assetID,Timestamp,DaysToFail_pred,is_fail.
package local.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PredictionStubServer implements AutoCloseable {
	/** The port the shipped end points PMONCLOUD_NEXTFAILDT and PMONCLOUD_EVENTDATA point at. */
	public static final int DEFAULT_PORT = 8093;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, TreeSet<LocalDateTime>> failures = new ConcurrentHashMap<String, TreeSet<LocalDateTime>>();

	/** Starts on the given loopback port (0: a free one). */
	public PredictionStubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/pmex/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		PredictionStubServer s = new PredictionStubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("prediction service on " + s.getBaseUrl());
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Requests received, as "METHOD path body". */
	public List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private void handle(HttpExchange ex) throws IOException {
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
		requests.add(method + " " + path + (body.isEmpty() ? "" : " " + body));
		int status = 200;
		String reply;
		if (path.equals("/pmex/events") && method.equals("POST")) {
			int n = 0;
			for (String line : body.split("\n")) {
				String[] f = line.trim().split(",");
				if (f.length >= 3 && (f[2].equals("CORRECTIVE") || f[2].equals("EMERGENCY"))) {
					failures.computeIfAbsent(f[0], k -> new TreeSet<LocalDateTime>()).add(LocalDateTime.parse(f[1], TIME));
					n++;
				}
			}
			reply = "failures recorded: " + n + "\n";
		} else if (path.matches("/pmex/[^/]+/failures\\.csv") && method.equals("GET")) {
			reply = predict(path.split("/")[2]);
		} else {
			status = path.endsWith("/failures.csv") || path.equals("/pmex/events") ? 405 : 404;
			reply = method + " " + path + " is not served\n";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/csv");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Each failure with the days to the predicted one; the predicted failure (two failures at least) as is_fail true, NaN. */
	private String predict(String asset) {
		List<LocalDateTime> past = new ArrayList<LocalDateTime>(failures.getOrDefault(asset, new TreeSet<LocalDateTime>()));
		StringBuilder csv = new StringBuilder("assetID,Timestamp,DaysToFail_pred,is_fail\n");
		if (past.size() < 2) {
			for (LocalDateTime t : past)
				csv.append(asset).append(',').append(TIME.format(t)).append(",NaN,false\n");
			return csv.toString();
		}
		Duration mean = Duration.between(past.get(0), past.get(past.size() - 1)).dividedBy(past.size() - 1);
		LocalDateTime next = past.get(past.size() - 1).plus(mean);
		for (LocalDateTime t : past)
			csv.append(asset).append(',').append(TIME.format(t)).append(',').append(Duration.between(t, next).toDays()).append(",false\n");
		return csv.append(asset).append(',').append(TIME.format(next)).append(",NaN,true\n").toString();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
