package psdi.dm.pkg;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A deployment error record (DMERROR): the failing record's XML and the error message. */
public interface DMError extends MboRemote {
	/**
	 * Sets the XML of the record that failed.
	 */
	void setXML(byte[] xml) throws MXException, RemoteException;

	/**
	 * Stores the message of the given failure on this error record.
	 */
	void setMessage(Throwable e) throws MXException, RemoteException;
}
