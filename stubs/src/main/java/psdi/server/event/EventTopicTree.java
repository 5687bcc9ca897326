// Stand-in for the server framework's event topic tree: listeners register on topic names such as
// maximo.asset.update and are called, in registration order, when a record fires that topic.
package psdi.server.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import psdi.util.MXException;

public class EventTopicTree {
	private final Map<String, Map<Integer, EventListener>> topics = new LinkedHashMap<String, Map<Integer, EventListener>>();
	private int nextId;

	/** Registers a listener on a topic and answers the id to unregister it with. */
	public synchronized int register(String topicName, EventListener listener, boolean local) {
		int id = ++nextId;
		topics.computeIfAbsent(topicName.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<Integer, EventListener>()).put(id, listener);
		return id;
	}

	public synchronized void unregister(String topicName, int id, boolean local) {
		Map<Integer, EventListener> m = topics.get(topicName.toLowerCase(Locale.ROOT));
		if (m != null) {
			m.remove(id);
		}
	}

	public synchronized boolean hasListeners(String topicName) {
		Map<Integer, EventListener> m = topics.get(topicName.toLowerCase(Locale.ROOT));
		return m != null && !m.isEmpty();
	}

	private synchronized List<EventListener> listeners(String topicName) {
		Map<Integer, EventListener> m = topics.get(topicName.toLowerCase(Locale.ROOT));
		return m == null ? new ArrayList<EventListener>() : new ArrayList<EventListener>(m.values());
	}

	/** Fires a topic for an object: validate, then the pre-save and the event actions of each listener. */
	public void fire(String topicName, Object eventObject) throws MXException {
		EventMessage em = new EventMessage(topicName.toLowerCase(Locale.ROOT), eventObject);
		List<EventListener> list = listeners(topicName);
		for (EventListener l : list) {
			if (!l.eventValidate(em)) {
				return;
			}
		}
		for (EventListener l : list) {
			l.preSaveEventAction(em);
		}
		for (EventListener l : list) {
			l.eventAction(em);
		}
	}

	/** Fires the after-commit step of a topic. */
	public void firePostCommit(String topicName, Object eventObject) throws MXException {
		EventMessage em = new EventMessage(topicName.toLowerCase(Locale.ROOT), eventObject);
		for (EventListener l : listeners(topicName)) {
			l.postCommitEventAction(em);
		}
	}

	public synchronized void clear() {
		topics.clear();
	}
}
