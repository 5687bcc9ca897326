// Stand-in for the system-variable service (maxservice MAXVARS): values of the MAXVARS table.
package psdi.server;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MaxVarService extends AppService implements MaxVarServiceRemote {
	public MaxVarService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	/** The variable's value (the first row of that name; the org or site is not used here), or null. */
	public String getString(String varName, String orgSite) throws MXException, RemoteException {
		String sql = "select varvalue from maxvars where varname = ?";
		try {
			Connection con = mxServer.getDBManager().getConnection(mxServer.getDBManager().getSystemConnectionKey());
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setString(1, varName);
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? rs.getString(1) : null;
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}

	/** A YORN variable: true when its value is 1, Y or true. */
	public boolean getBoolean(String varName, String orgSite) throws MXException, RemoteException {
		String v = getString(varName, orgSite);
		return v != null && (v.equals("1") || v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true"));
	}
}
