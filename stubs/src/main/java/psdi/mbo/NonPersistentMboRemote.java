// Stand-in for the server framework's interface of a record that lives in memory only.
package psdi.mbo;

public interface NonPersistentMboRemote extends MboRemote {
	void validate() throws psdi.util.MXException, java.rmi.RemoteException;
}
