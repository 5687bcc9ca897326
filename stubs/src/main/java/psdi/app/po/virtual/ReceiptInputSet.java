// Stand-in for the receipt input dialog set: remembers which purchase order relationship it was made from.
package psdi.app.po.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

public class ReceiptInputSet extends NonPersistentMboSet {
	private String relationshipFromPO;

	public ReceiptInputSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}

	public void setRelationshipStringFromPO(String relationship) {
		relationshipFromPO = relationship;
	}
}
