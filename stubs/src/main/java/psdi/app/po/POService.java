// Stand-in for the purchase order service (maxservice PO): makes the receipt record (MATRECTRANS) of a PO line; returns
// are not provided here (refused).
package psdi.app.po;

import java.rmi.RemoteException;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class POService extends AppService implements POServiceRemote {
	public POService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	/**
	 * A new receipt of the line (PO number, line, revision, site) in the given set (or a new MATRECTRANS set): the line's
	 * item, cost and conversion, the quantity still to receive, status WINSP when the line needs inspection, else COMP.
	 */
	public MboRemote createReceipt(UserInfo ui, MboSetRemote receipts, String ponum, long polinenum, String revisionnum, String ownerSysId,
			String siteId) throws MXException, RemoteException {
		MboSetRemote lines = getMXServer().getMboSet("POLINE", ui);
		SqlFormat sqf = new SqlFormat(ui, "ponum = :1 and polinenum = :2 and revisionnum = :3 and siteid = :4");
		sqf.setObject(1, "POLINE", "PONUM", ponum);
		sqf.setLong(2, polinenum);
		sqf.setObject(3, "POLINE", "REVISIONNUM", revisionnum);
		sqf.setObject(4, "POLINE", "SITEID", siteId);
		lines.setWhere(sqf.format());
		lines.reset();
		MboRemote line = lines.getMbo(0);
		if (line == null) {
			throw new MXApplicationException("iface", "polinenotfound", new Object[] { ponum, String.valueOf(polinenum) });
		}
		if (receipts == null) {
			receipts = getMXServer().getMboSet("MATRECTRANS", ui);
		}
		MboRemote r = receipts.add();
		double conversion = line.isNull("conversion") ? 1 : line.getDouble("conversion");
		r.setValue("ponum", ponum, 11L);
		r.setValue("polinenum", polinenum, 11L);
		r.setValue("porevisionnum", line.getInt("revisionnum"), 11L);
		r.setValue("siteid", siteId, 11L);
		r.setValue("orgid", line.getString("orgid"), 11L);
		r.setValue("itemnum", line.getString("itemnum"), 11L);
		r.setValue("issuetype", "RECEIPT", 11L);
		r.setValue("status", line.getBoolean("inspectionrequired") ? "WINSP" : "COMP", 11L);
		r.setValue("transdate", getMXServer().getDate(), 11L);
		r.setValue("conversion", conversion, 11L);
		r.setValue("unitcost", line.getDouble("unitcost"), 11L);
		r.setValue("receiptquantity", line.getDouble("orderqty") - line.getDouble("receivedqty"), 11L);
		if (ownerSysId != null) {
			r.setValue("ownersysid", ownerSysId, 11L);
		}
		return r;
	}

	public MboRemote createReturn(UserInfo ui, MboSetRemote receipts, String ponum, long polinenum, String revisionnum, String ownerSysId,
			String siteId) throws MXException, RemoteException {
		throw new MXApplicationException("iface", "notsupported");
	}

	public MboRemote createReturn(UserInfo ui, MboSetRemote receipts, String ponum, long polinenum, String revisionnum, String ownerSysId,
			List assets, String siteId, boolean hasReference, MboRemote origReceipt, String toBin, String toLot) throws MXException, RemoteException {
		throw new MXApplicationException("iface", "notsupported");
	}
}
