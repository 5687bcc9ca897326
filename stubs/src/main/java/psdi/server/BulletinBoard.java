// Stand-in for the server's bulletin board: messages posted by the running thread for the code it calls, until removed.
package psdi.server;

import java.util.HashSet;
import java.util.Set;

import psdi.security.UserInfo;

public class BulletinBoard {
	private final ThreadLocal<Set<String>> posted = ThreadLocal.withInitial(HashSet::new);

	public void post(String message) {
		posted.get().add(message.toUpperCase());
	}

	public void post(String message, UserInfo userInfo) {
		post(message);
	}

	public boolean isPosted(String message) {
		return posted.get().contains(message.toUpperCase());
	}

	public boolean isPosted(String message, UserInfo userInfo) {
		return isPosted(message);
	}

	public void remove(String message) {
		posted.get().remove(message.toUpperCase());
	}

	public void remove(String message, UserInfo userInfo) {
		remove(message);
	}
}
