// Stand-in for the framework's purchasing record (purchase order, requisition, quotation, contract): what they share.
package psdi.app.common.purchasing;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import psdi.app.currency.CurrencyServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXException;

public abstract class PurchasingMbo extends StatefulMbo {
	public PurchasingMbo(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** Whether invoice management is on for the record's organization (system variable INVOICEMGT). */
	public boolean getInvoiceMgtMaxVar() throws MXException, RemoteException {
		return ((MaxVarServiceRemote) MXServer.getMXServer().lookup("MAXVARS")).getBoolean("INVOICEMGT", getString("orgid"));
	}

	/** The rate from the record's currency to its organization's base currency on the date. */
	public double getExchangeRate(Date date) throws MXException, RemoteException {
		CurrencyServiceRemote currency = (CurrencyServiceRemote) MXServer.getMXServer().lookup("CURRENCY");
		String orgId = getString("orgid");
		return currency.getCurrencyExchangeRate(getUserInfo(), getString("currencycode"), currency.getBaseCurrency1(orgId, getUserInfo()), date, orgId);
	}

	/** Framework hook when a related set is made (nothing to do here). */
	public void initRelationship(String relationName, MboSetRemote mboSet) throws MXException, RemoteException {
	}

	/** Framework hook when an attribute's flags are first asked for (nothing to do here). */
	public void initFieldFlagsOnMbo(String attrName) throws MXException {
	}

	// Consignment items, contract copies and item status checks are not rebuilt: none found, nothing copied.
	public Vector checkConsignmentItems(MboSetRemote set, String storeloc) throws MXException, RemoteException {
		return new Vector();
	}

	public Vector showConsVendorWarningMessage(MboSetRemote set, Vector items, String storeloc) throws MXException, RemoteException {
		return items;
	}

	public void setShowconswarningFlag(boolean flag) {
	}

	public boolean checkInvalidItemStatus(MboSetRemote set) throws MXException, RemoteException {
		return false;
	}

	public MboRemote createContractHeader(String contractNum, String description, String contractType) throws MXException, RemoteException {
		return null;
	}

	public void compareCopyTerms(MboRemote from) throws MXException, RemoteException {
	}

	public MboRemote checkContractType(MboRemote contract) throws MXException, RemoteException {
		return contract;
	}
}
