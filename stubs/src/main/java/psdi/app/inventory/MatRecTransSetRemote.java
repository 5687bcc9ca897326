// Stand-in for the material receipt set's remote interface.
package psdi.app.inventory;

public interface MatRecTransSetRemote extends psdi.mbo.MboSetRemote {

	// approves the receipts of the set waiting for inspection (MatRecTransSet answers it)
	void approveReceipts(java.util.Date date) throws psdi.util.MXException, java.rmi.RemoteException;
}
