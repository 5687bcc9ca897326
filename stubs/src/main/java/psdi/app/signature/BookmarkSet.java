// Stand-in for the bookmark set (bookmark table): the records users keep bookmarks on, by application.
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class BookmarkSet extends MboSet {
	public BookmarkSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Bookmark(ms); // its records are bookmarks (BookmarkHandler casts them)
	}
}
