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
		registerOnTopics(osName, listener, key);
	}

	// the listener hears the add and update of the structure's root object through the event topic tree, after commit
	private final Map<String, int[]> topicIds = new HashMap<String, int[]>();

	private void registerOnTopics(final String osName, final OSEventListener listener, String key) {
		String root;
		try (java.sql.PreparedStatement ps = psdi.server.MXServer.getMXServer().getDBManager()
				.getConnection(psdi.server.MXServer.getMXServer().getDBManager().getSystemConnectionKey())
				.prepareStatement("select objectname from maxintobjdetail where intobjectname = ? and parentobjname is null")) {
			ps.setString(1, osName.toUpperCase());
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return;
				}
				root = rs.getString(1).toLowerCase();
			}
		} catch (java.sql.SQLException | java.rmi.RemoteException e) {
			return;
		}
		psdi.server.event.EventListener el = new psdi.server.event.EventListener() {
			public boolean eventValidate(psdi.server.event.EventMessage em) {
				return true;
			}

			public void preSaveEventAction(psdi.server.event.EventMessage em) {
			}

			public void eventAction(psdi.server.event.EventMessage em) {
			}

			// the record is committed: a listener that fails (a notification that cannot be made) is logged, not the save's failure
			public void postCommitEventAction(psdi.server.event.EventMessage em) {
				try {
					listener.osEventAction(new OSEvent(osName, null, null, (psdi.mbo.MboRemote) em.getEventObject(), null),
							em.getEventName().endsWith(".add"));
				} catch (java.rmi.RemoteException | psdi.util.MXException e) {
					psdi.iface.mic.MicUtil.INTEGRATIONLOGGER.error("event listener " + key + " of " + osName + ": " + e.getMessage(), e);
				}
			}
		};
		psdi.server.event.EventTopicTree tree = psdi.server.MXServer.getEventTopicTree();
		topicIds.put(key, new int[] { tree.register("maximo." + root + ".add", el, true), tree.register("maximo." + root + ".update", el, true) });
		listeners.put(key, new Object[] { osName, listener, root });
	}

	public synchronized void unsubscribeOSEvents(String key) {
		Object[] l = listeners.remove(key);
		int[] ids = topicIds.remove(key);
		if (ids != null) {
			psdi.server.MXServer.getEventTopicTree().unregister("maximo." + l[2] + ".add", ids[0], true);
			psdi.server.MXServer.getEventTopicTree().unregister("maximo." + l[2] + ".update", ids[1], true);
		}
	}
}
