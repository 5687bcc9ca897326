/*
 * Remote view of an object structure record that RMI clients call; every operation can raise
 * MXException for business errors or RemoteException when the remote call itself fails.
 */
package psdi.iface.app.intobject;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** An object structure (maxobject MAXINTOBJECT). */
public interface MaxIntObjectRemote extends MboRemote {
	void createXML() throws MXException, RemoteException;

	void generateSchema() throws MXException, RemoteException;

	void handleAliasNP() throws MXException, RemoteException;

	void deleteApplicationEntries() throws MXException, RemoteException;

	void generateApplicationEntries(boolean fromSave) throws MXException, RemoteException;

	void addServiceOptions(MboSetRemote sigOptionSet) throws MXException, RemoteException;

	void handleIncludeExcludeNP() throws MXException, RemoteException;

	void handleAdvanceCfg() throws MXException, RemoteException;

	/**
	 * selected is a raw Vector, so the type of the chosen entries to copy is not fixed by this
	 * signature.
	 */
	void copySigOption(Vector selected) throws MXException, RemoteException;

	void validateDescription() throws MXException, RemoteException;
}
