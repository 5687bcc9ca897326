// Stand-in for the integration framework service's remote interface (queue clean-up).
package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MicServiceRemote extends java.rmi.Remote {
	void deleteQueueData(String queueName, String selector, int count, UserInfo userInfo) throws MXException, RemoteException;
}
