// Stand-in for the server framework's interface that business-object sets are created on.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MboServerInterface {
	MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException;

	// the data dictionary (MXServer answers it)
	MaximoDD getMaximoDD();

	// the system-variable service (maxservice MAXVARS)
	default psdi.server.MaxVarServiceRemote getMaxVar() throws MXException, RemoteException {
		return (psdi.server.MaxVarServiceRemote) psdi.server.MXServer.getMXServer().lookup("MAXVARS");
	}

	// a database connection of a user's connection key, and its release
	default java.sql.Connection getDBConnection(psdi.security.ConnectionKey key) throws java.sql.SQLException, RemoteException {
		return psdi.server.MXServer.getMXServer().getDBManager().getConnection(key);
	}

	default void freeDBConnection(psdi.security.ConnectionKey key) {
		try {
			psdi.server.MXServer.getMXServer().getDBManager().freeConnection(key);
		} catch (RemoteException e) {
		}
	}
}
