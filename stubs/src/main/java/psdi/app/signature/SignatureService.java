// Stand-in for the framework's signature (security) service: at its start it builds and registers the SIGNATURE cache.
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

public class SignatureService extends AppService implements SignatureServiceRemote { // implements
	public SignatureService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public void init() {
		super.init();
		try {
			SignatureCache cache = new SignatureCache();
			cache.init(mxServer);
			mxServer.addToMaximoCache(cache.getName(), cache);
			cache.reload();
		} catch (MXException e) {
			throw new IllegalStateException("SIGNATURE cache", e);
		}
	}

	// the SIGNATURE cache it registered
	public SignatureCache getSigCache() throws MXException, RemoteException {
		return (SignatureCache) mxServer.getFromMaximoCache("SIGNATURE");
	}
}
