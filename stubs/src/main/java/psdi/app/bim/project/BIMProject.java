// Stand-in for the BIM project business object (BIMPROJECT): a plain record of its set.
package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class BIMProject extends Mbo implements BIMProjectRemote {
	public BIMProject(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** A set named by one of the project's relationships (its attachments, DOCLINKS) takes that relationship's where clause. */
	public MboSetRemote getMboSet(String name, String objectName, String relationship) throws MXException, RemoteException {
		String[] rel = relationship == null || !relationship.matches("\\w+") ? null : MXServer.getMXServer().getRelationship(getName(), relationship);
		return rel == null ? super.getMboSet(name, objectName, relationship) : super.getMboSet(name, rel[0], rel[1]);
	}
}
