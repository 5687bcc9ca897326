// Stand-in for the server framework's transaction: the sets enlisted in it are saved together.
package psdi.txn;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class MXTransaction {
	private final List<MboSetRemote> sets = new ArrayList<MboSetRemote>();

	public void add(MboSetRemote set) {
		if (!sets.contains(set)) {
			sets.add(set);
		}
	}

	public void remove(MboSetRemote set) {
		sets.remove(set);
	}

	/** Saves every enlisted set. */
	public void save() throws MXException, RemoteException {
		for (MboSetRemote set : new ArrayList<MboSetRemote>(sets)) {
			set.save();
		}
	}

	/**
	 * Saves the enlisted sets as one database transaction on their users' connections: every set is written, or, when one
	 * fails, none (the writes are rolled back and the failure is thrown).
	 */
	public void commit() throws MXException, RemoteException {
		List<java.sql.Connection> cons = new ArrayList<java.sql.Connection>();
		for (MboSetRemote set : sets) {
			java.sql.Connection con = psdi.server.MXServer.getMXServer().getDBManager().getConnection(set.getUserInfo().getConnectionKey());
			try {
				if (!cons.contains(con) && con.getAutoCommit()) { // a connection already in a transaction is the outer one's to commit
					cons.add(con);
				}
			} catch (java.sql.SQLException e) {
				throw new psdi.util.MXSystemException("system", "sql", e);
			}
		}
		try {
			for (java.sql.Connection con : cons) {
				con.setAutoCommit(false);
			}
			try {
				save();
				for (java.sql.Connection con : cons) {
					con.commit();
				}
			} catch (MXException | RemoteException | RuntimeException e) {
				for (java.sql.Connection con : cons) {
					con.rollback();
				}
				throw e;
			} finally {
				for (java.sql.Connection con : cons) {
					con.setAutoCommit(true);
				}
			}
		} catch (java.sql.SQLException e) {
			throw new psdi.util.MXSystemException("system", "sql", e);
		}
		sets.clear();
	}

	public void rollback() throws MXException, RemoteException {
		sets.clear();
	}

	// forgets the enlisted sets
	public void clear() {
		sets.clear();
	}

	// the transaction's id, for the log
	private static final java.util.concurrent.atomic.AtomicLong IDS = new java.util.concurrent.atomic.AtomicLong();
	private final long id = IDS.incrementAndGet();

	public long getID() {
		return id;
	}

	// the transaction's properties (e.g. INTEGRATION, INTLEVEL); none is set unless a caller sets it
	private final java.util.Map<String, Object> properties = new java.util.HashMap<String, Object>();

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public String getString(String name) {
		Object v = properties.get(name);
		return v == null ? null : v.toString();
	}

	public boolean getBoolean(String name) {
		Object v = properties.get(name);
		return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
	}

	// the place of an enlisted set (throws when it is not enlisted) and moving it to a place
	public int indexOf(MboSetRemote set) throws psdi.util.MXObjectNotFoundException {
		int i = sets.indexOf(set);
		if (i < 0) {
			throw new psdi.util.MXObjectNotFoundException("system", "notintransaction");
		}
		return i;
	}

	public void setIndexOf(MboSetRemote set, int index) {
		sets.remove(set);
		sets.add(Math.min(index, sets.size()), set);
	}
}
