// Stand-in for the framework's signature (security) service remote interface: its SIGNATURE cache.
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface SignatureServiceRemote extends psdi.server.AppServiceRemote {
	SignatureCache getSigCache() throws MXException, RemoteException;
}
