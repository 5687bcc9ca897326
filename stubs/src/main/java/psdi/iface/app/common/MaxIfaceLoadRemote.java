// Stand-in for the integration framework's import/export record (psdi.iface.app.common).
package psdi.iface.app.common;

import java.io.InputStream;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface MaxIfaceLoadRemote extends MboRemote
{
	int importData(InputStream in) throws MXException, RemoteException;

	String exportData(MboSetRemote set, String appName) throws MXException, RemoteException;

	String exportData(MboRemote mbo, String appName) throws MXException, RemoteException;
}
