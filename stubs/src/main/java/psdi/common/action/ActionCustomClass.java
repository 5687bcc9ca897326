// Stand-in for the action framework's contract of a custom action class (an ACTION row of type CUSTOM names it).
package psdi.common.action;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface ActionCustomClass {
	void applyCustomAction(MboRemote mbo, Object[] params) throws MXException, RemoteException;
}
