// Stand-in for the integration framework's service: publish channels and web-service interactions (none run here).
package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

public class MicService extends AppService {
	public MicService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public void invokeChannel(String channelName, MboRemote mbo) throws MXException, RemoteException {
	}

	public void wsinteraction(String interactionName, MboRemote mbo) throws MXException, RemoteException {
	}
}
