package psdi.dm.pkg;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A package staging record: one batch of a configuration object's serialized records (table dmpkgstaging). */
public class DMPkgStaging extends Mbo implements DMPkgStagingRemote {
	public DMPkgStaging(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** The batch: its type (CFGDATA, DDMETADATA), its place in the package, the XML, the compiled source, the object and its record count. */
	public void fillRecord(String type, int cfgDataOrder, byte[] content, byte[] cmpSrc, String cfgObject, int recordCount) throws MXException, RemoteException {
		// The package name comes from the owner, so the record must be created under a package's
		// staging set.
		setValue("package", getOwner().getString("package"), NOACCESSCHECK);
		setValue("type", type, NOACCESSCHECK);
		setValue("cfgdataorder", cfgDataOrder, NOACCESSCHECK);
		// Both content and compiled source are stored. The zip builder takes content first and
		// falls back to cmpsrc.
		setValue("content", content, NOACCESSCHECK);
		setValue("cmpsrc", cmpSrc, NOACCESSCHECK);
		setValue("cfgobject", cfgObject, NOACCESSCHECK);
		setValue("recordcount", recordCount, NOACCESSCHECK);
	}
}
