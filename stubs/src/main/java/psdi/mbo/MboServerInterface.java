// Stand-in for the server framework's interface that business-object sets are created on.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MboServerInterface {
	MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException;

	// (mbo3) the data dictionary (MXServer answers it)
	MaximoDD getMaximoDD();

	// (bim) the system-variable service (maxservice MAXVARS)
	default psdi.server.MaxVarServiceRemote getMaxVar() throws MXException, RemoteException {
		return (psdi.server.MaxVarServiceRemote) psdi.server.MXServer.getMXServer().lookup("MAXVARS");
	}
}
