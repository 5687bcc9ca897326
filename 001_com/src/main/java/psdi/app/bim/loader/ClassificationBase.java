package psdi.app.bim.loader;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Base of the classification loaders: keeps a classification's use-with rows (CLASSUSEWITH). */
public class ClassificationBase {

	/** Adds the use-with rows of the entries the classification lacks. */
	protected void fixupUseWith(MboRemote classStructMbo, Hashtable<String, UseWithEntry> useWithSet) throws RemoteException, MXException {
		// Each entry is checked and saved on its own; a failure leaves the entries before it
		// saved.
		for (UseWithEntry entry : useWithSet.values())
			fixupUseWith(classStructMbo, entry.getObjectValue(), entry.getObjectName());
	}

	/** Adds a use-with row for the object unless the classification has one; the number of rows added. */
	protected int fixupUseWith(MboRemote classStructMbo, String objectValue, String objectName) throws RemoteException, MXException {
		// The check is on classification and object name only. An existing row for the object
		// keeps its object value.
		SqlFormat sqlf = new SqlFormat(classStructMbo, "CLASSSTRUCTUREID=:1 and OBJECTNAME=:2");
		// Values are bound through SqlFormat, so they are formatted for the column and never
		// pasted into the clause as typed.
		sqlf.setObject(1, "CLASSUSEWITH", "CLASSSTRUCTUREID", classStructMbo.getString("CLASSSTRUCTUREID"));
		sqlf.setObject(2, "CLASSUSEWITH", "OBJECTNAME", objectName);
		MboSetRemote useWithSet = classStructMbo.getMboSet("$fixupUseWith", "CLASSUSEWITH", sqlf.format());
		if (!useWithSet.isEmpty())
			return 0;
		MboRemote useWith = useWithSet.add();
		useWith.setValue("CLASSSTRUCTUREID", classStructMbo.getString("CLASSSTRUCTUREID"));
		useWith.setValue("OBJECTNAME", objectName);
		useWith.setValue("OBJECTVALUE", objectValue);
		// Saved at once, apart from any save of the classification record.
		useWithSet.save();
		return 1;
	}

	/** The classification (CLASSSTRUCTURE row) of the id, or null. */
	public static MboRemote getClassStrctSet(String classStructId, UserInfo userInfo) throws RemoteException, MXException {
		SqlFormat sqlf = new SqlFormat(userInfo, "CLASSSTRUCTUREID=:1");
		sqlf.setObject(1, "CLASSSTRUCTURE", "CLASSSTRUCTUREID", classStructId);
		MboSetRemote set = MXServer.getMXServer().getMboSet("CLASSSTRUCTURE", userInfo);
		set.setWhere(sqlf.format());
		set.reset();
		// getMbo(0) gives null when no row matches.
		return set.getMbo(0);
	}
}
