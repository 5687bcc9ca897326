// Stand-in for the server framework's remote interface of an in-memory set.
package psdi.mbo;

public interface NonPersistentMboSetRemote extends MboSetRemote {
	MboRemote setup() throws psdi.util.MXException, java.rmi.RemoteException;

	void execute() throws psdi.util.MXException, java.rmi.RemoteException;
}
