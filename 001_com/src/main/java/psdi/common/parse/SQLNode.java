package psdi.common.parse;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.security.ConnectionKey;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

public class SQLNode extends BooleanTreeNodeAdapter implements FixedLoggers {
	private TreeNode tnTableName = null;
	private TreeNode tnWhereClause = null;


	/**
	 * Constructor that takes a Vector of its two operands. The first operand is a string representing the table
	 * name. The second operand is a where clause.
	 */
	public SQLNode(Vector operands) throws ParseException {
		// Exactly two operands are needed: the table name and then the where clause.
		if (operands.size() != 2)
			throw new ParseException("parse", "invalidNumArgs");

		tnTableName = (TreeNode) operands.get(0);
		tnWhereClause = (TreeNode) operands.get(1);
	}


	// implemented method
	protected String parentInfoString() {
		return "SQL(<table name>, <where clause>)";
	}


	protected String childrenInfoString() {
		return tnTableName.toString() + "\n" + tnWhereClause.toString();
	}


	/**
	 * get the node's value as a boolean. If the count of the query is greater than zero, then SQL() is true
	 */
	public boolean getBoolean(MboRemote mbo) throws MXException, RemoteException {
		String tableName = tnTableName.getString(mbo);
		String whereClause = tnWhereClause.getString(mbo);
		// Both parts are evaluated against the mbo and joined into the statement text as they are.
		String query = "select count(*) from " + tableName + " where " + whereClause;
		if (SQLLOGGER.isInfoEnabled())
			SQLLOGGER.info(query);

		MXServer mxServer = MXServer.getMXServer();
		ConnectionKey conKey;
		// With no mbo, the system user's connection key is used.
		if (mbo == null)
			conKey = mxServer.getSystemUserInfo().getConnectionKey();
		else
			conKey = mbo.getUserInfo().getConnectionKey();
		Statement stmt = null;
		ResultSet rs = null;

		try {
			Connection con = mxServer.getDBManager().getConnection(conKey);
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			// count(*) always yields exactly one row, so the result is not checked.
			rs.next();
			if (rs.getInt(1) <= 0)
				return false;
			else
				return true;
		} catch (SQLException e) {
			// Only the database error code is passed on as the message parameter.
			Object[] params = { (new Integer(e.getErrorCode())).toString() };
			MAXIMOLOGGER.error(e);
			throw new MXSystemException("system", "sql", params);
		} catch (Throwable e) {
			throw new MXSystemException("parse", "parseError", null, e);
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null) stmt.close();
			} catch (Exception e) {
			}
			// The connection is freed by the same key it was taken with, whatever the outcome.
			mxServer.getDBManager().freeConnection(conKey);
		}
	}


	/**
	 * 0 is the boolean type code.
	 */
	public int getNodeDataType() {
		return 0;
	}
}
