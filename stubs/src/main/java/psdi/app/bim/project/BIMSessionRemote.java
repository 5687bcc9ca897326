// Stand-in for the BIM project session business object's interface (an import, update or merge of a model file).
package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface BIMSessionRemote extends MboRemote {
	int getSessionType() throws MXException, RemoteException;

	/** How an export writes external ids and objects: 1 IFC, 2 the record's own, 3 both (EXPORTIDTYPE). */
	int getExportIdType() throws MXException, RemoteException;
}
