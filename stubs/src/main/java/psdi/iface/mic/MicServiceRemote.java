// Stand-in for the integration framework service's remote interface (queue clean-up).
package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MicServiceRemote extends java.rmi.Remote {
	void deleteQueueData(String queueName, String selector, int count, UserInfo userInfo) throws MXException, RemoteException;
	// loads an XML message of object-structure records; not provided by this stand-in
	default void loadData(byte[] xml, UserInfo userInfo, String ifaceName, java.util.Map<String, String> defaults) throws MXException, RemoteException {
		throw new psdi.util.MXApplicationException("iface", "loaddatanotsupported");
	}
}
