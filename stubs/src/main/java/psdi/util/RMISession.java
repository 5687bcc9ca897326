// Stand-in for the framework's RMI client session: signs in to the server bound in the registry of "host:port//name".
package psdi.util;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import psdi.mbo.MboSetRemote;
import psdi.server.RMIBinding;

/**
 * Parses host as "host[:port][/name]", defaulting to localhost, 1099 and MXServer, and signs in
 * through the registry's RemoteServer; getMboSet needs connect first.
 */
public class RMISession extends MXSession {
	private RMIBinding.RemoteSession remote;

	public void connect() throws MXException {
		String h = host == null ? "localhost" : host;
		String name = "MXServer";
		int slash = h.indexOf('/');
		if (slash >= 0) {
			name = h.substring(slash).replaceAll("^/+", "");
			h = h.substring(0, slash);
		}
		int port = 1099;
		int colon = h.indexOf(':');
		if (colon >= 0) {
			port = Integer.parseInt(h.substring(colon + 1));
			h = h.substring(0, colon);
		}
		try {
			RMIBinding.RemoteServer server = (RMIBinding.RemoteServer) LocateRegistry.getRegistry(h, port).lookup(name);
			remote = server.connect(userName, password);
		} catch (NotBoundException | RemoteException e) {
			throw new MXSystemException("system", "notboundexception", new Object[] { h + ":" + port + "/" + name }, e);
		}
	}

	public MboSetRemote getMboSet(String objectName) throws MXException, RemoteException {
		if (remote == null) {
			throw new MXSystemException("system", "notconnected");
		}
		return remote.getMboSet(objectName);
	}

	public void disconnect() throws MXException {
		if (remote != null) {
			try {
				remote.disconnect();
			} catch (RemoteException e) {
			}
			remote = null;
		}
	}
}
