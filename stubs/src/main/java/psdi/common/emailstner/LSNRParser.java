// Stand-in for the e-mail listener's value-list parser : the MSGBODY part between #MAXIMO_EMAIL_BEGIN and
// #MAXIMO_EMAIL_END holds entries NAME=VALUE separated by lines holding only ';'; LSNRAPPLIESTO names the object.
package psdi.common.emailstner;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class LSNRParser {
	private static Hashtable<String, String> entries(MboRemote inboundComm) throws MXException, RemoteException {
		String body = inboundComm.getString("MSGBODY");
		int b = body.indexOf("#MAXIMO_EMAIL_BEGIN");
		int e = body.indexOf("#MAXIMO_EMAIL_END");
		Hashtable<String, String> values = new Hashtable<String, String>();
		if (b < 0 || e <= b) {
			return values;
		}
		for (String entry : body.substring(b + "#MAXIMO_EMAIL_BEGIN".length(), e).split("(?m)^\\s*;\\s*$")) {
			int eq = entry.indexOf('=');
			if (eq > 0) {
				values.put(entry.substring(0, eq).trim().toUpperCase(Locale.ROOT), entry.substring(eq + 1).trim());
			}
		}
		return values;
	}

	public String getObjectName(MboRemote inboundComm, int format) throws MXException, RemoteException {
		return entries(inboundComm).get("LSNRAPPLIESTO");
	}

	public Hashtable<String, String> getAttributeValues(MboRemote inboundComm, int format) throws MXException, RemoteException {
		Hashtable<String, String> values = entries(inboundComm);
		values.remove("LSNRAPPLIESTO");
		return values;
	}

	/** The key attributes of the object the mail applies to (OBJECTNAME). */
	public String[] getPrimaryKeyCols(MboRemote inboundComm) throws MXException, RemoteException {
		return MXServer.getMXServer().getMboSet(inboundComm.getString("OBJECTNAME"), MXServer.getMXServer().getSystemUserInfo()).getKeyAttributes();
	}
}
