/*
 * Collects escalation status records whose status is the internal value for ERROR, adding one
 * resource per record to a single collection. Without multitenancy the records are read once. With
 * multitenancy, a current tenant context of 2 makes the code walk every active tenant
 * registration: it switches the tenant context before each read and restores the previous context
 * afterwards. Any other tenant context reads only that tenant. Each record yields objectName,
 * statusMemo, escalation and statusDate, plus tenantCode when multitenancy is enabled.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MXServerRemote;
import psdi.util.MXException;

public class EscalationResourceHandler extends BaseResourceHandler {
	public EscalationResourceHandler(BusResourceInfo resInfo, String contextURI) {
		super (resInfo, contextURI);
	}
	
	@Override
	public BusResource handleRequest(ResourceContext resCtx, BusRequest request) throws MXException, RemoteException {
		// The cast relies on createThisResource(true) returning a collection.
		BusResourceCollection mapc = (BusResourceCollection) createThisResource(true);
		handleforEscalation(mapc,request.getUserInfo());
		return mapc;
	}
	
	private void handleforEscalation(BusResourceCollection brc, UserInfo userInfo) throws MXException, RemoteException
	{
		MXServer msr = MXServer.getMXServer();

		// This flag stays true only when multitenancy is on and the current tenant context is 2.
		// Every other case reads a single tenant.
		boolean checkAllTenants = true;

		if(!msr.isMTEnabled())
		{
			checkAllTenants = false;
		}
		else
		{
			int currentTenantId = MXServer.getTenantContext();

			if(currentTenantId != 2)
			{
				checkAllTenants = false;
			}
		}

		if(!checkAllTenants)
		{
			String tenantCode = null;
			if (msr.isMTEnabled()) {
				MboSetRemote tenantRegSet = msr.getMboSet("tenantreg", userInfo);
				//load only the active tenants
				tenantRegSet.setWhere("tenantid="+MXServer.getTenantContext()+" and status in (select value from synonymdomain where domainid='TENANTSTATUS' and maxvalue='ACTIVE')");
				tenantRegSet.reset();

				// Only the first matching registration row is read, and its tenant code labels
				// every record found for the current tenant.
				tenantCode = tenantRegSet.getMbo(0).getString("tenantcode");

				handleforEscalationErrorLogForTenant(msr, brc, tenantCode);
			} else {
				// Without multitenancy, tenantCode stays null; the per-tenant method only uses it
				// in its multitenant branch.
				handleforEscalationErrorLogForTenant(msr, brc, tenantCode);
			}
		}
		else
		{
			// The caller's tenant context is saved here, so the finally block can put it back
			// after the loop has switched it.
			int oldTenantId = MXServer.getTenantContext();

			try
			{
				MboSetRemote tenantRegSet = msr.getMboSet("tenantreg", userInfo);
				//load only the active tenants
				tenantRegSet.setWhere("status in (select value from synonymdomain where domainid='TENANTSTATUS' and maxvalue='ACTIVE')");
				tenantRegSet.reset();

				int tenantIndex=0;
				MboRemote tenantReg = null;
				// getMbo returns null past the last row, which ends the loop. The post-increment
				// starts the scan at index 0.
				while ((tenantReg = tenantRegSet.getMbo(tenantIndex++)) != null) {
					// The context is switched before each read, so the ESCSTATUS query runs under
					// that tenant. The tenant code passed along labels the resulting rows.
					MXServer.setTenantContext(userInfo, tenantReg.getInt("tenantid"));

					handleforEscalationErrorLogForTenant(msr, brc, tenantReg.getString("tenantcode"));
				}
			}
			catch (MXException e)
			{
				//log error but continue...
				e.printStackTrace();

			}
			finally
			{
				// This restores the saved context even after an error. An MXException ends the
				// tenant loop, but rows already added stay in the collection and the method
				// returns normally.
				MXServer.setTenantContext(userInfo, oldTenantId);
			}
		}
	}

	private void handleforEscalationErrorLogForTenant(MXServerRemote msr, BusResourceCollection brc, String tenantCode) throws MXException, RemoteException
	{
		// The status set is opened with the system user's info, not the requesting user's.
		MboSetRemote escstatus = msr.getMboSet("ESCSTATUS",MXServer.getMXServer().getSystemUserInfo());
		// The external value ERROR of the ESCSTATUS domain is translated to its internal stored
		// value, so the filter matches whatever value the database actually holds.
		String error = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("ESCSTATUS", "ERROR");
		String where = "status = '"+error+"'";	
		SqlFormat sqlFormat = new SqlFormat(where);
		where = sqlFormat.format();
		escstatus.setWhere(where);
		escstatus.setFlag(39, true);
		// count() returns the number of matching rows, and the loop reads rows 0 to count-1,
		// adding one resource for each.
		int count = escstatus.count();
		for (int i=0; i<count;i++) {	
			BusResource br = new BusResource();
			brc.addResource(br);
			MboRemote mr = escstatus.getMbo(i);
			// The two branches differ only in whether the tenantCode property is set.
			if(!MXServer.isMTEnabled()){
				br.setProperty("spi:objectName",mr.getString("OBJECTNAME"));
				br.setProperty("spi:statusMemo",mr.getString("STATUSMEMO"));
				br.setProperty("spi:escalation",mr.getString("ESCALATION"));
				br.setProperty("spi:statusDate",mr.getDate("STATUSDATE"));
			}else{
				br.setProperty("spi:tenantCode",tenantCode);
				br.setProperty("spi:objectName",mr.getString("OBJECTNAME"));
				br.setProperty("spi:statusMemo",mr.getString("STATUSMEMO"));
				br.setProperty("spi:escalation",mr.getString("ESCALATION"));
				br.setProperty("spi:statusDate",mr.getDate("STATUSDATE"));
			}
		}
	}
}
