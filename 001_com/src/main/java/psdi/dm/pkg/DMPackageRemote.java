/*
 * Remote view of a deployment package. It adds one method, which sets the package's status and
 * progress status as of a given date, with a memo and access modifier.
 */
package psdi.dm.pkg;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** Remote interface of a deployment package. */
public interface DMPackageRemote extends MboRemote {
	void changeMaxStatus(String status, String progressStatus, Date asOfDate, String memo, long accessModifier) throws MXException, RemoteException;
}
