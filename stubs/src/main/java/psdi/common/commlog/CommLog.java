// Stand-in for the communication log business object: mails its SUBJECT and MESSAGE from SENDFROM to SENDTO (comma list).
package psdi.common.commlog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class CommLog extends Mbo implements CommLogRemote {
	public CommLog(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void sendMessage() throws MXException, RemoteException {
		MXServer.sendEMail(getString("SENDTO").split("\\s*,\\s*"), getString("SENDFROM"), getString("SUBJECT"), getString("MESSAGE"));
	}
}
