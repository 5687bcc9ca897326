package psdi.dm;

import java.rmi.RemoteException;

import psdi.dm.pkg.DMPackage;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A deployment package definition. Extracting a package's data serializes each configuration object (object structure)
 * of the definition's configuration groups, with its where clause, into the package's staging records.
 */
public class DMPackageDef extends Mbo implements DMPackageDefRemote {
	/** Records serialized into one staging record. */
	private static final int BATCH_SIZE = 1000;

	public DMPackageDef(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void cantPerformOnLocked() throws MXException, RemoteException {
	}

	/**
	 * Each object of the groups (DMPKGCFGGRPDEF, DMPKGCFGOBJDEF: cfgobject, whereclause) -> the records of its
	 * structure's main object that match the where clause -> CFGDATA staging records of the package (DMPackage.writeMosToXML,
	 * with the definition's XML action when it names one); then the package is CREATED and saved.
	 */
	public void extractPkgData(MboRemote pkg) throws MXException, RemoteException {
		// Runs the lock check before any staging record is written.
		cantPerformOnLocked();
		DMPackage dmPkg = (DMPackage) pkg;
		MboSetRemote groups = getMboSet("DMPKGCFGGRPDEF");
		MboRemote group;
		// getMbo answers null past the last record, which ends both loops.
		for (int g = 0; (group = groups.getMbo(g)) != null; g++) {
			MboSetRemote objects = group.getMboSet("DMPKGCFGOBJDEF");
			MboRemote object;
			for (int o = 0; (object = objects.getMbo(o)) != null; o++) {
				String mosName = object.getString("cfgobject");
				MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(mosName);
				// An unknown structure name stops the extraction before the package is marked
				// CREATED.
				if (mosInfo == null)
					throw new MXApplicationException("system", "unknownobject", new Object[] { mosName });
				MboSetRemote records = MXServer.getMXServer().getMboSet(mosInfo.getMainObjectName(), getUserInfo());
				try {
					// Without a where clause, every record of the main object is extracted.
					if (!object.isNull("whereclause"))
						records.setWhere(object.getString("whereclause"));
					// Each staging record holds at most BATCH_SIZE records. The last argument is
					// true when the definition names no XML action.
					dmPkg.writeMosToXML("CFGDATA", mosInfo.getDefClass(), mosName, records, false, BATCH_SIZE, isNull("xmlaction"));
				} finally {
					// Closed even when writing fails, so one record set is open at a time.
					records.close();
				}
			}
		}
		// The status changes only after every object of every group is written.
		dmPkg.changeMaxStatus("CREATED", "CREATED", MXServer.getMXServer().getDate(), null, NOACCESSCHECK);
		pkg.getThisMboSet().save();
	}
}
