// Stand-in for the e-mail listener's inbound mail business object interface .
package psdi.common.emailstner;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;

public interface InboundCommRemote extends MboRemote {
	String getAppName() throws RemoteException;

	String getUserName() throws RemoteException;

	void setAppName(String app) throws RemoteException;

	void setUserName(String user) throws RemoteException;
}
