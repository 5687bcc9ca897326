// Stand-in for the company business object's set interface (COMPANIES).
package psdi.app.company;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface CompanySetRemote extends MboSetRemote {
	void setInsertCompanySet(String companySetId) throws MXException, RemoteException;
}
