// Stand-in for the integration framework's iteration over a set's records (the set does the work).
package psdi.iface.mos;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public class MboSetIterator implements MboIterator {
	private final MboSetRemote mboSet;

	public MboSetIterator(MboSetRemote mboSet) {
		this.mboSet = mboSet;
	}

	public MboSetRemote getMboSet() { return mboSet; }
	public MboRemote get(int i) throws MXException, RemoteException { return mboSet.getMbo(i); }
	public MboRemote getMbo(int i) throws MXException, RemoteException { return mboSet.getMbo(i); }
	public int count() throws MXException, RemoteException { return mboSet.count(); }
	public boolean canSkipRows() { return false; }
	public void setSkipFirstNRows(int n) { }
	public void cleanup() throws MXException, RemoteException { }
	public void clear() throws MXException, RemoteException { }
	public void close() throws MXException, RemoteException { mboSet.close(); }
	public String getApp() throws MXException, RemoteException { return mboSet.getApp(); }
	public String getCompleteWhere() throws MXException, RemoteException { return mboSet.getCompleteWhere(); }
	public MboSetInfo getMboSetInfo() throws RemoteException { return mboSet.getMboSetInfo(); }
	public String getName() throws RemoteException { return mboSet.getName(); }
	public UserInfo getUserInfo() throws RemoteException { return mboSet.getUserInfo(); }
	public String getUserName() throws MXException, RemoteException { return mboSet.getUserInfo().getUserName(); }
	public void setDiscardable() { }
	public void setFlag(long flag, boolean value) throws RemoteException { }
}
