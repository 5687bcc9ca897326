// Stand-in for the person business object : a PERSON record.
package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class Person extends Mbo implements PersonRemote { // implements PersonRemote
	public Person(MboSet ms) throws RemoteException {
		super(ms);
	}

	// the internal value of the person's status (value list PERSONSTATUS)
	public String getInternalStatus() throws psdi.util.MXException, RemoteException {
		return getTranslator().toInternalString("PERSONSTATUS", getString("status"), this);
	}
}
