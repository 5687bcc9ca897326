// Stand-in for the e-mail listener's inbound mail set (maxobject INBOUNDCOMM): its records are InboundComm.
package psdi.common.emailstner;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class InboundCommSet extends MboSet {
	public InboundCommSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new InboundComm(ms);
	}
}
