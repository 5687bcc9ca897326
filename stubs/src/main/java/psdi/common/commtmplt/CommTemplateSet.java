// Stand-in for the communication template business object's set (maxobject COMMTEMPLATE names it).
package psdi.common.commtmplt;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class CommTemplateSet extends MboSet {
	public CommTemplateSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new CommTemplate(ms);
	}
}
