// Stand-in for the asset business object (ASSET): a plain record of its set.
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class Asset extends Mbo implements AssetRemote {
	public Asset(MboSet ms) throws RemoteException {
		super(ms);
	}
}
