// Stand-in for the person group view set's remote interface (psdi.app.person): the persons of groups, as a lookup list.
package psdi.app.person;

public interface PersonGroupViewSetRemote extends psdi.mbo.MboSetRemote {
	void setIsLookup(boolean lookup) throws psdi.util.MXException, java.rmi.RemoteException;
}
