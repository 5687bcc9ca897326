/*
 * Copies a package into a target database over JDBC, replacing any earlier copy in one
 * transaction. It deletes the package's rows from dmpkgstaging and dmpackage, then inserts a new
 * dmpackage row and one dmpkgstaging row per local staging record in cfgdataorder order, then
 * commits. On failure it rolls back. SQL errors become an MXApplicationException naming the
 * target's targetname; other errors pass through unchanged.
 */
package psdi.dm.distribution;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Database distribution of a package: its staging records, and the package record (status CREATED), written into the
 * staging tables (dmpkgstaging, dmpackage) of the target's database (url: its JDBC URL; dbuser, dbpassword), replacing
 * what an earlier distribution of the package left there, in one transaction.
 */
public class DMStagingHandler {
	public void action(MboRemote pkg, MboRemote target) throws MXException, RemoteException {
		String name = pkg.getString("package");
		MboSetRemote staging = pkg.getMboSet("DMPKGSTAGING");
		staging.setOrderBy("cfgdataorder");
		staging.reset();
		try (Connection con = DriverManager.getConnection(target.getString("url"), target.getString("dbuser"), target.getString("dbpassword"))) {
			// With autocommit off, the deletes and inserts commit or roll back together, so a
			// failure never leaves the package deleted but not re-inserted.
			con.setAutoCommit(false);
			try {
				// Clearing rows under the same package name means a repeat distribution replaces
				// the earlier rows instead of adding duplicates.
				for (String table : new String[] { "dmpkgstaging", "dmpackage" }) {
					try (PreparedStatement ps = con.prepareStatement("delete from " + table + " where package = ?")) {
						ps.setString(1, name);
						ps.executeUpdate();
					}
				}
				try (PreparedStatement ps = con.prepareStatement("insert into dmpackage (dmpackageid, package, pkgdefname, source, status, progressstatus, "
						+ "statusdate, createby, createdate, contentid) values (?, ?, ?, ?, 'CREATED', 'CREATED', ?, ?, ?, ?)")) {
					ps.setLong(1, nextId(con, "dmpackage"));
					ps.setString(2, name);
					ps.setString(3, pkg.getString("pkgdefname"));
					ps.setString(4, pkg.getString("source"));
					// The statusdate is the moment of this distribution. The createdate is copied
					// from the source package, and stays null when the source has none.
					ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					ps.setString(6, pkg.getString("createby"));
					ps.setTimestamp(7, pkg.isNull("createdate") ? null : new Timestamp(pkg.getDate("createdate").getTime()));
					ps.setString(8, pkg.getString("contentid"));
					ps.executeUpdate();
				}
				// One id lookup covers every row, with the id raised per insert. If the table's
				// max id is 41, three staging records get ids 42, 43 and 44.
				long id = nextId(con, "dmpkgstaging");
				try (PreparedStatement ps = con.prepareStatement("insert into dmpkgstaging (dmpkgstagingid, package, type, cfgdataorder, content, cmpsrc, "
						+ "cfgobject, recordcount) values (?, ?, ?, ?, ?, ?, ?, ?)")) {
					MboRemote stage;
					for (int i = 0; (stage = staging.getMbo(i)) != null; i++) {
						ps.setLong(1, id++);
						ps.setString(2, name);
						ps.setString(3, stage.getString("type"));
						ps.setInt(4, stage.getInt("cfgdataorder"));
						// An empty content or cmpsrc is written as SQL null rather than as an
						// empty byte array.
						ps.setBytes(5, stage.isNull("content") ? null : stage.getBytes("content"));
						ps.setBytes(6, stage.isNull("cmpsrc") ? null : stage.getBytes("cmpsrc"));
						ps.setString(7, stage.getString("cfgobject"));
						ps.setInt(8, stage.getInt("recordcount"));
						ps.executeUpdate();
					}
				}
				con.commit();
			} catch (Exception e) {
				try {
					// A rollback failure is attached to the original exception as suppressed, so
					// the first cause is the one thrown.
					con.rollback();
				} catch (SQLException r) {
					e.addSuppressed(r);
				}
				throw e;
			}
		} catch (SQLException e) {
			throw new MXApplicationException("dm", "dmdisttargetFail", new Object[] { target.getString("targetname") }, e);
		}
	}

	private static long nextId(Connection con, String table) throws SQLException {
		// The id column is the table name plus "id". The coalesce makes an empty table start at 1.
		// The aggregate always yields one row, so next() is not checked.
		try (PreparedStatement ps = con.prepareStatement("select coalesce(max(" + table + "id), 0) + 1 from " + table); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}
}
