// Stand-in for the report application's utility class: keeps report hyperlink query strings under a key.
package psdi.app.report;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReportUtil {
	private static final Map<String, String> HYPERLINK_QUERIES = new ConcurrentHashMap<String, String>();

	/** Keeps the query string of a report hyperlink for the session and answers the key that stands for it. */
	public static String addToHyperlinkQueryUrl(String sessionId, String query) {
		String key = UUID.randomUUID().toString().replace("-", "");
		HYPERLINK_QUERIES.put(sessionId + "." + key, query);
		return key;
	}
}
