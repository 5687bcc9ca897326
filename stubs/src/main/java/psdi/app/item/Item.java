// Stand-in for the item business object (values only).
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class Item extends Mbo implements ItemRemote {
	public Item(MboSet ms) throws RemoteException {
		super(ms);
	}
}
