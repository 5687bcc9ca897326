// Stand-in for the server framework's request correlator: collects labelled data about one request for its log line.
package psdi.util.logging;

import java.util.LinkedHashMap;
import java.util.Map;

public class MXCorrelator {
	private final Map<String, String> data = new LinkedHashMap<String, String>();

	public void addCorrelationData(String label, String dataItem) {
		data.put(label, dataItem);
	}

	public Map<String, String> getCorrelationData() {
		return data;
	}
}
