// Stand-in for the framework's message bundle: "key=text" lines read from a stream.
package psdi.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each key to its last UTF-8 "key=text" line, skipping '#' lines.
 */
public class MessageBundle {
	private final Map<String, Message> messages = new HashMap<String, Message>();

	public void loadFromStream(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = r.readLine()) != null) {
			if (line.indexOf('=') > 0 && !line.startsWith("#")) {
				Message m = new Message(line);
				messages.put(m.getKey(), m);
			}
		}
	}

	public Message getMessage(String key) {
		return messages.get(key);
	}
}
