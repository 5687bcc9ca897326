// Stand-in for the framework's bookmark cache: whether a user bookmarked a record (bookmark table).
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class BookmarkCache {
	private static final BookmarkCache INSTANCE = new BookmarkCache();

	public static BookmarkCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Always false in this stub, unlike the real cache, which checks stored bookmarks.
	 */
	public boolean isBookMarked(String app, String userName, Long id) throws MXException, RemoteException {
		return false;
	}
}
