// Stand-in for the integration framework's import/export set (psdi.iface.app.common).
package psdi.iface.app.common;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface MaxIfaceLoadSetRemote extends MboSetRemote
{
	void setImportExport(String pageId, String appName, String objectName, boolean list, int count) throws MXException, RemoteException;
}
