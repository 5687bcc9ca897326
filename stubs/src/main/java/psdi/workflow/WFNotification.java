// Stand-in for the workflow notification business object (a node's e-mail, through a communication template).
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class WFNotification extends Mbo {
	public WFNotification(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** Adds the notification's own (free-form) communication template to its COMMTEMPLATE relationship. */
	public MboRemote createCommTemplate() throws MXException, RemoteException {
		return getMboSet("COMMTEMPLATE").add();
	}
}
