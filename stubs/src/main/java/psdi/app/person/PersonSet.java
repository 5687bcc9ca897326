// Stand-in for the person set (maxobject PERSON): its records are Person.
package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PersonSet extends MboSet {
	public PersonSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Person(ms);
	}
}
