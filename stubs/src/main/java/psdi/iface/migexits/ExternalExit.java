// Stand-in for the integration framework's external-system exit: by default data passes both ways unchanged.
package psdi.iface.migexits;

import java.rmi.RemoteException;
import java.sql.Connection;

import psdi.iface.mic.StructureData;
import psdi.security.UserInfo;
import psdi.util.MXException;

public class ExternalExit {
	protected String ifaceType;
	protected String ifaceName;
	protected String messageType;
	protected String extSystem;
	protected String mosName;
	protected UserInfo userInfo;
	protected Connection conn;

	/** What the message is: interface type and name, message type, external system, object structure, user and connection. */
	public void setExitContext(String ifaceType, String ifaceName, String messageType, String extSystem, String mosName, UserInfo userInfo, Connection conn) {
		this.ifaceType = ifaceType;
		this.ifaceName = ifaceName;
		this.messageType = messageType;
		this.extSystem = extSystem;
		this.mosName = mosName;
		this.userInfo = userInfo;
		this.conn = conn;
	}

	/** Inbound: external data to internal data. */
	public StructureData setDataIn(StructureData userExitData) throws MXException, RemoteException {
		return userExitData;
	}

	/** Outbound: internal data to external data. */
	public StructureData setDataOut(StructureData userExitData) throws MXException, RemoteException {
		return userExitData;
	}
}
