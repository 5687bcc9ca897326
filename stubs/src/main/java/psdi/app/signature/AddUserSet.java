// Stand-in for the framework's ADDUSER object (non-persistent): execute() adds a person and a user for each of its rows.
package psdi.app.signature;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.util.Locale;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class AddUserSet extends NonPersistentMboSet {
	public AddUserSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}

	/** Each row: USERNAME and PASSWORD (= PASSWORDCHECK) required; LOGINID, PERSONID, DISPLAYNAME, STATUS default from them. */
	public void execute() throws MXException, RemoteException {
		for (int i = 0; getMbo(i) != null; i++) {
			MboRemote row = getMbo(i);
			String user = row.getString("USERNAME");
			String password = row.getString("PASSWORD");
			if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
				throw new MXApplicationException("signature", "userandpasswordrequired");
			}
			if (!password.equals(row.getString("PASSWORDCHECK"))) {
				throw new MXApplicationException("signature", "passwordsdonotmatch");
			}
			String userId = user.toUpperCase(Locale.ROOT);
			String personId = row.isNull("PERSONID") ? userId : row.getString("PERSONID").toUpperCase(Locale.ROOT);
			MboSetRemote users = MXServer.getMXServer().getMboSet("MAXUSER", getUserInfo());
			users.setWhere(where("MAXUSER", "USERID", userId));
			if (!users.isEmpty()) {
				throw new MXApplicationException("signature", "userexists", new Object[] { userId });
			}
			MboSetRemote persons = MXServer.getMXServer().getMboSet("PERSON", getUserInfo());
			persons.setWhere(where("PERSON", "PERSONID", personId));
			if (persons.isEmpty()) {
				MboRemote p = persons.add();
				p.setValue("PERSONID", personId);
				p.setValue("DISPLAYNAME", row.isNull("DISPLAYNAME") ? user : row.getString("DISPLAYNAME"));
				persons.save();
			}
			MboRemote u = users.add();
			u.setValue("USERID", userId);
			u.setValue("LOGINID", row.isNull("LOGINID") ? user : row.getString("LOGINID"));
			u.setValue("PERSONID", personId);
			u.setValue("STATUS", row.isNull("STATUS") ? "ACTIVE" : row.getString("STATUS"));
			u.setValue("PASSWORD", sha256(password));
			users.save();
		}
	}

	/** attribute = value, the value bound as the object's attribute. */
	private static String where(String object, String attribute, String value) throws RemoteException {
		psdi.mbo.SqlFormat sf = new psdi.mbo.SqlFormat(attribute.toLowerCase() + " = :1");
		sf.setObject(1, object, attribute, value);
		return sf.format();
	}

	/** The password as the users table keeps it (SHA-256 hex, as the sign-in checks it). */
	private static String sha256(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
