// Stand-in for the company business object's set (COMPANIES): plain records; the company set new companies take is
// not applied.
package psdi.app.company;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class CompanySet extends MboSet implements CompanySetRemote {
	public CompanySet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}

	public void setInsertCompanySet(String companySetId) {
	}
}
