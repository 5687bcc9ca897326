// Stand-in for the server framework's remote service interface.
package psdi.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AppServiceRemote extends Remote {
	String getName() throws RemoteException;

	default String getSchemaOwner() throws RemoteException {
		return MXServer.getMXServer().getConfig().getProperty("mxe.db.schemaowner", "MAXIMO");
	}
}
