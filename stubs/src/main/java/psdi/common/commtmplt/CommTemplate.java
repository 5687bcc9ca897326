// Stand-in for the communication template business object: mails SUBJECT and MESSAGE from SENDFROM to its PERSON recipients.
package psdi.common.commtmplt;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class CommTemplate extends Mbo implements CommTemplateRemote {
	public CommTemplate(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** Sends the message (no substitution of the record's values here) to the e-mail address of each PERSON send-to. */
	public void sendMessage(MboRemote sendingMbo, MboRemote messageOwner) throws MXException, RemoteException {
		List<String> to = new ArrayList<String>();
		MboSetRemote sendTo = getMboSet("COMMTMPLT_TO");
		MboRemote row;
		for (int i = 0; (row = sendTo.getMbo(i)) != null; i++) {
			if (row.getBoolean("SENDTO") && row.getString("TYPE").equals("PERSON")) {
				MboRemote email = row.getMboSet("$email", "EMAIL", "personid = :personid").getMbo(0);
				if (email != null) {
					to.add(email.getString("EMAILADDRESS"));
				}
			}
		}
		if (!to.isEmpty()) {
			MXServer.sendEMail(to.toArray(new String[0]), getString("SENDFROM"), getString("SUBJECT"), getString("MESSAGE"));
		}
	}
}
