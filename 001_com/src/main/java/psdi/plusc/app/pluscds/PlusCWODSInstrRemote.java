/*
 * Remote interface of an instrument record, adding one call that returns a points set for an
 * integer calPointType.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusCWODSInstrRemote extends MboRemote {
	MboSetRemote getPointsMboSet(int calPointType) throws RemoteException, MXException;
}
