/*
 * Remote interface of an inspection form that offers a status change and a way to start a
 * revision.
 */
package psdi.app.inspection;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface InspectionFormRemote extends MboRemote {
	void changeFormStatus(String status) throws MXException, RemoteException;

	MboRemote initRevision() throws MXException, RemoteException;
}
