// Stand-in for the purchase order service's remote interface.
package psdi.app.po;

public interface POServiceRemote extends java.rmi.Remote {

	// a receipt of a PO line, and returns
	psdi.mbo.MboRemote createReceipt(psdi.security.UserInfo ui, psdi.mbo.MboSetRemote receipts, String ponum, long polinenum, String revisionnum,
			String ownerSysId, String siteId) throws psdi.util.MXException, java.rmi.RemoteException;

	psdi.mbo.MboRemote createReturn(psdi.security.UserInfo ui, psdi.mbo.MboSetRemote receipts, String ponum, long polinenum, String revisionnum,
			String ownerSysId, String siteId) throws psdi.util.MXException, java.rmi.RemoteException;

	psdi.mbo.MboRemote createReturn(psdi.security.UserInfo ui, psdi.mbo.MboSetRemote receipts, String ponum, long polinenum, String revisionnum,
			String ownerSysId, java.util.List assets, String siteId, boolean hasReference, psdi.mbo.MboRemote origReceipt, String toBin,
			String toLot) throws psdi.util.MXException, java.rmi.RemoteException;
}
