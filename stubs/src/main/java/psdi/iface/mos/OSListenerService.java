// Stand-in for the integration framework's object structure event service: keeps the subscribed listeners by key.
package psdi.iface.mos;

import java.util.HashMap;
import java.util.Map;

public class OSListenerService {
	private static final OSListenerService INSTANCE = new OSListenerService();
	private final Map<String, Object[]> listeners = new HashMap<String, Object[]>();

	public static OSListenerService getInstance() {
		return INSTANCE;
	}

	public synchronized void subscribeOSEvents(String osName, OSEventListener listener, String key) {
		subscribeOSEvents(osName, listener, key, false);
	}

	public synchronized void subscribeOSEvents(String osName, OSEventListener listener, String key, boolean enforceRelations) {
		listeners.put(key, new Object[] { osName, listener });
	}

	public synchronized void unsubscribeOSEvents(String key) {
		listeners.remove(key);
	}
}
