// Stand-in for the service receipt set (maxobject SERVRECTRANS).
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class ServRecTransSet extends MboSet {
	public ServRecTransSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		// Records here are plain Mbo objects, unlike the framework's set, which gives its service
		// receipt class.
		return new Mbo(ms);
	}
}
