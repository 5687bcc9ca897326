// Stand-in for the business-object framework's attribute listener: validates and acts on a value set.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MboValueListener {
	void validate() throws MXException, RemoteException;

	void action() throws MXException, RemoteException;
}
