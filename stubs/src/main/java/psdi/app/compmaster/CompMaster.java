// Stand-in for the company master business object (COMPMASTER): companies made from it take its COMPANY and NAME.
package psdi.app.compmaster;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class CompMaster extends Mbo implements CompMasterRemote {
	public CompMaster(MboSet ms) throws RemoteException {
		super(ms);
	}

	public MboSetRemote createCompaniesForOrgs(MboSetRemote orgSet) throws MXException, RemoteException {
		MboSetRemote companies = MXServer.getMXServer().getMboSet("COMPANIES", getUserInfo());
		companies.setWhere("1=2");
		for (Object o : orgSet.getSelection()) {
			MboRemote company = companies.add();
			company.setValue("COMPANY", getString("COMPANY"));
			company.setValue("NAME", getString("NAME"));
			company.setValue("ORGID", ((MboRemote) o).getString("ORGID"));
		}
		return companies;
	}
}
