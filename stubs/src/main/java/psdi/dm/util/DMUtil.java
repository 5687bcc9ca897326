// Stand-in for the data-migration utilities: no migration (MEA) transaction runs on this server; package messages go to the
// migration logger and the set's long-operation message; no package staging/manifest store is held here.
package psdi.dm.util;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class DMUtil {
	public static boolean inMEATransaction() {
		return false;
	}

	public static boolean inMEATransaction(MXTransaction trans) {
		return false;
	}

	/** This system's name as a package source. */
	public static String getSourceName() {
		try {
			return psdi.server.MXServer.getMXServer().getName();
		} catch (RemoteException e) {
			return "";
		}
	}

	public static String getPackageName(String source, String pkgDefName) {
		return source + "_" + pkgDefName + "_" + System.currentTimeMillis();
	}

	public static MXLogger getDMLogger(UserInfo ui) {
		return MXLoggerFactory.getLogger("maximo.dm");
	}

	public static String getMessageText(UserInfo ui, String key, Object[] params) {
		try {
			return psdi.util.Resolver.getResolver().getMessage("dm", key).getMessage(params);
		} catch (Exception e) {
			return "dm#" + key;
		}
	}

	public static String writeToDMMessage(MboRemote mbo, String pkg, String type, String key, Throwable t, String detail,
			Object[] params, boolean log) {
		return writeToDMMessage(mbo, pkg, type, key, t, detail, params, log, null);
	}

	public static String writeToDMMessage(MboRemote mbo, String pkg, String type, String key, Throwable t, String detail,
			Object[] params, boolean log, UserInfo ui) {
		String msg = getMessageText(ui, key, params);
		if (log) {
			if ("ERROR".equalsIgnoreCase(type))
				getDMLogger(ui).error(pkg + ": " + msg, t);
			else
				getDMLogger(ui).info(pkg + ": " + msg);
		}
		return msg;
	}

	public static void writeLongOpMsg(MboSetRemote set, String msg) {
		getDMLogger(null).info(msg);
	}

	public static void writeLongOpMsg(UserInfo ui, MboSetRemote set, String msg) {
		getDMLogger(ui).info(msg);
	}

	public static void getNewDeployValues() {
	}

	public static Map<String, String> getDeployDefaultValueSet() {
		return new HashMap<String, String>();
	}

	public static byte[] getManifestFromStaging(UserInfo ui, String pkg) throws MXException, RemoteException {
		return null;
	}

	public static String getPkgFileName(MboRemote stage) throws MXException, RemoteException {
		return stage.getString("cmpsrcfilename");
	}

	public static void deletePreviewLogs(String pkg) {
	}

	public static LinkedHashMap<String, LinkedList<String>> getCfgObjsForGrp(MboRemote pkgDef) throws MXException, RemoteException {
		return new LinkedHashMap<String, LinkedList<String>>();
	}
}
