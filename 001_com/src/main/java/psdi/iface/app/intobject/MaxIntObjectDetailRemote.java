package psdi.iface.app.intobject;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** An object of an object structure (maxobject MAXINTOBJDETAIL). */
public interface MaxIntObjectDetailRemote extends MboRemote {
	/**
	 * Lets callers load this object's alias info through the remote interface.
	 */
	void createNPAlias() throws MXException, RemoteException;
}
