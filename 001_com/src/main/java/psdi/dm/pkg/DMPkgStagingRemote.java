package psdi.dm.pkg;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** Remote interface of a package staging record (one batch of serialized configuration data). */
public interface DMPkgStagingRemote extends MboRemote {
	/**
	 * Fills every column of a staging record in one call.
	 */
	void fillRecord(String type, int cfgDataOrder, byte[] content, byte[] cmpSrc, String cfgObject, int recordCount) throws MXException, RemoteException;
}
