// Stand-in for the integration framework's publish-channel event filter: an event of a record whose owner is a record of
// the same object (a self-referencing object structure) is skipped when skipEventForHierarchy says so.
package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class MaximoEventFilter {
	protected final PublishInfo pubInfo;

	public MaximoEventFilter(PublishInfo pubInfo) throws MXException {
		this.pubInfo = pubInfo;
	}

	public PublishInfo getPublishInfo() {
		return pubInfo;
	}

	/** True when the event of the record is not to be published. */
	public boolean filterEvent(MboRemote mbo) throws MXException, RemoteException {
		MboRemote owner = mbo.getOwner();
		if (owner != null && owner.getName().equals(mbo.getName())) {
			return skipEventForHierarchy(mbo);
		}
		return false;
	}

	protected boolean skipEventForHierarchy(MboRemote moMbo) throws MXException, RemoteException {
		return false;
	}
}
