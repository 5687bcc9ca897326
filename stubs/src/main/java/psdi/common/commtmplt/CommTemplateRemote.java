// Stand-in for the communication template business object's interface.
package psdi.common.commtmplt;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface CommTemplateRemote extends MboRemote {
	void sendMessage(MboRemote sendingMbo, MboRemote messageOwner) throws MXException, RemoteException;
}
