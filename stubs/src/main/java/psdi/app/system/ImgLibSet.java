// Stand-in for the image library set (imglib table): the images attached to records.
package psdi.app.system;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class ImgLibSet extends MboSet {
	public ImgLibSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}

	// a new image belongs to the record that owns the set: refobject/refobjectid from the owner, as the image record does on add
	public psdi.mbo.MboRemote add(long accessModifier) throws MXException, RemoteException {
		psdi.mbo.MboRemote img = super.add(accessModifier);
		if (getOwner() != null) {
			img.setValue("refobject", getOwner().getName(), NOACCESSCHECK);
			img.setValue("refobjectid", getOwner().getUniqueIDValue(), NOACCESSCHECK);
		}
		return img;
	}
}
