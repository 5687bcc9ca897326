// Stand-in for the integration framework's iteration over the records of a set.
package psdi.iface.mos;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MboIterator {
	MboRemote get(int i) throws MXException, RemoteException;
	MboRemote getMbo(int i) throws MXException, RemoteException;
	int count() throws MXException, RemoteException;
	boolean canSkipRows() throws MXException, RemoteException;
	void setSkipFirstNRows(int n) throws MXException, RemoteException;
	void cleanup() throws MXException, RemoteException;
	void clear() throws MXException, RemoteException;
	void close() throws MXException, RemoteException;
	String getApp() throws MXException, RemoteException;
	String getCompleteWhere() throws MXException, RemoteException;
	MboSetInfo getMboSetInfo() throws RemoteException;
	String getName() throws RemoteException;
	UserInfo getUserInfo() throws RemoteException;
	String getUserName() throws MXException, RemoteException;
	void setDiscardable() throws RemoteException;
	void setFlag(long flag, boolean value) throws RemoteException;
	MboSetRemote getMboSet();
}
