// Stand-in for the framework's saved query record (QUERY): a plain record of its set.
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class Query extends Mbo {
	public Query(MboSet ms) throws RemoteException {
		super(ms);
	}
}
