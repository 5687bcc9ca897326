// Stand-in for the e-mail listener's inbound mail business object (INBOUNDCOMM): a received mail, with the
// application and user it is processed for.
package psdi.common.emailstner;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class InboundComm extends Mbo implements InboundCommRemote {
	private String appName;
	private String userName;

	public InboundComm(MboSet ms) throws RemoteException {
		super(ms);
	}

	public String getAppName() {
		return appName;
	}

	public String getUserName() {
		return userName;
	}

	public void setAppName(String app) {
		appName = app;
	}

	public void setUserName(String user) {
		userName = user;
	}
}
