// Stand-in for the person business object (mbo5): a PERSON record.
package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class Person extends Mbo {
	public Person(MboSet ms) throws RemoteException {
		super(ms);
	}
}
