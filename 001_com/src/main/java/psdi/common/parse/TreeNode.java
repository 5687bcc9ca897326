package psdi.common.parse;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A node of a parsed expression. Data types: -1 unknown, 0 boolean, 1 string, 2 double, 3 date.
 * A node answers the value of its own type; asked for another, it refuses.
 */
public abstract class TreeNode {
	public abstract int getNodeDataType();

	/**
	 * By default the record does not affect the type; subclasses may override this.
	 */
	public int getNodeDataType(MboRemote mbo) throws MXException, RemoteException {
		return getNodeDataType();
	}

	public boolean getBoolean(MboRemote mbo) throws MXException, RemoteException {
		throw new ParseException("parse", "invalidType");
	}

	public String getString(MboRemote mbo) throws MXException, RemoteException {
		throw new ParseException("parse", "invalidType");
	}

	public double getDouble(MboRemote mbo) throws MXException, RemoteException {
		throw new ParseException("parse", "invalidType");
	}

	public int getInt(MboRemote mbo) throws MXException, RemoteException {
		// Truncates toward zero: 2.9 gives 2 and -2.9 gives -2. A node that refuses a double
		// refuses an int too.
		return (int) getDouble(mbo);
	}

	public Date getDate(MboRemote mbo) throws MXException, RemoteException {
		throw new ParseException("parse", "invalidType");
	}

	protected abstract String parentInfoString();

	protected String childrenInfoString() {
		return "";
	}

	public String toString() {
		String children = childrenInfoString();
		// Children, when there are any, follow on a new line; a leaf prints only itself.
		return children.isEmpty() ? parentInfoString() : parentInfoString() + "\n" + children;
	}
}
