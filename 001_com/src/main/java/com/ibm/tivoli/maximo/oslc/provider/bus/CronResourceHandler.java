/*
 * Answers a request for the cron task collection by listing cron task instances with their
 * definition's class, active flag and last scheduler run times. handleRequest turns any
 * spi:taskName values in the where clause into a name filter and passes it to handleforCronTasks.
 * Under multitenancy with tenant context 2, that method reads the instances of each active tenant
 * in turn, switching the tenant context and restoring it afterwards. In every other case it reads
 * only the current context's instances.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class CronResourceHandler extends BaseResourceHandler {

	public CronResourceHandler(BusResourceInfo resInfo, String contextURI) {
		super(resInfo, contextURI);
	}

	public BusResource handleRequest(ResourceContext resCtx, BusRequest request) throws MXException , RemoteException {

		Map<String, String[]> where = request.getWhere();

		BusResourceCollection mapc = (BusResourceCollection) createThisResource(true);

		Set<String> set = null;
		// Related resources are added only when a where clause is present.
		if (where.size() > 0) {
			// If the where clause lacks spi:taskName, no task-name filter is applied.
			String[] qnames = where.get("spi:taskName");
			if (qnames != null) {
				set = new HashSet<String>();
				for (String qName : qnames) {
					set.add(qName);
				}
			}

			addRelatedResources(mapc, request);
		}

		// A null set means no task-name filter, so every instance is listed.
		handleforCronTasks(mapc, request.getUserInfo(), set);

		return mapc;
	}

	private void handleforCronTasks(BusResourceCollection brc,	UserInfo userInfo, Set<String> set) throws MXException, RemoteException {
		// All tenants are scanned only when multitenancy is enabled and the current tenant context
		// is 2.
		boolean checkAllTenants = true;
		if (!MXServer.isMTEnabled()) {
			checkAllTenants = false;
		}
		else {
			int currentTenantId = MXServer.getTenantContext();
			if (currentTenantId != 2) {
				checkAllTenants=  false;
			}
		}

		if (!checkAllTenants) {
			if (MXServer.isMTEnabled()) {
				MboSetRemote tenantRegSet = MXServer.getMXServer().getMboSet("tenantreg", userInfo);
				tenantRegSet.setWhere("tenantid="+MXServer.getTenantContext()+" and status in (select value from synonymdomain where domainid='TENANTSTATUS' and maxvalue='ACTIVE')");
				tenantRegSet.reset();
			}
			MboSetRemote ci = MXServer.getMXServer().getMboSet("CRONTASKINSTANCE", userInfo);
			MboSetRemote ts = MXServer.getMXServer().getMboSet("TASKSCHEDULER",userInfo);
			MboRemote def = null;
			// Caches each task name's definition class, so the crontaskdef lookup runs once per
			// task name rather than once per instance.
			Map<String, String> cronDefClazz = new HashMap<String, String>();
			int count = ci.count();
			for (int i = 0; i < count; i++) {
				MboRemote mr = ci.getMbo(i);
				if (set != null && !set.contains(mr.getString("CRONTASKNAME"))) {
					continue;
				}
				if (!cronDefClazz.containsKey(mr.getString("CRONTASKNAME"))) {
					def = mr.getMboSet("$$crontakdefinition", "crontaskdef", "crontaskname=:crontaskname").getMbo(0);
					cronDefClazz.put(mr.getString("CRONTASKNAME"), def.getString("classname"));
				}
				// The scheduler row is found by the task name and instance name joined with a dot.
				// Example: task TASKA with instance INST1 gives TASKA.INST1. SqlFormat formats
				// that value for the TASKNAME column.
				String task = mr.getString("CRONTASKNAME") + "."+ mr.getString("INSTANCENAME");
				SqlFormat sqlFormat = new SqlFormat("taskname = :1");
				sqlFormat.setObject(1, "TASKSCHEDULER", "TASKNAME", task);
				String where = sqlFormat.format();
				ts.setWhere(where);
				ts.reset();

				BusResource br = new BusResource();
				brc.addResource(br);
				// The class link is built by the bus member's createURI from a path that begins
				// with classinfo, followed by the definition's class name.
				br.setProperty("spi:cronClass", new BusResource(getBusMember().createURI(asPath("classinfo/"+cronDefClazz.get(mr.getString("CRONTASKNAME"))))));
				br.setProperty("spi:taskName", mr.getString("CRONTASKNAME"));
				br.setProperty("spi:instanceName",mr.getString("INSTANCENAME"));
				br.setProperty("spi:active",mr.getBoolean("ACTIVE"));
				// lastRun and lastEnd are null when no scheduler row matches.
				br.setProperty("spi:lastRun", ts.getMbo(0)!=null?ts.getMbo(0).getDate("LASTRUN"):null);
				br.setProperty("spi:lastEnd", ts.getMbo(0)!=null?ts.getMbo(0).getDate("LASTEND"):null);
			}
		} else {
			// The caller's tenant context is saved so the finally block can restore it after the
			// per-tenant switching.
			int oldTenantId = MXServer.getTenantContext();
			try {
				MboSetRemote tenantRegSet =	MXServer.getMXServer().getMboSet("tenantreg", userInfo);
				tenantRegSet.setWhere("status in (select value from synonymdomain where domainid='TENANTSTATUS' and maxvalue='ACTIVE')");
				tenantRegSet.reset();
				int tenantIndex = 0;
				MboRemote tenantReg = null;
				while ((tenantReg = tenantRegSet.getMbo(tenantIndex++)) != null) {
					// Each tenant gets its own mbo sets and class cache, created after the switch,
					// so all their reads use that tenant's context.
					MXServer.setTenantContext(userInfo, tenantReg.getInt("tenantid"));
					MboSetRemote ci = MXServer.getMXServer().getMboSet("CRONTASKINSTANCE", userInfo);
					MboSetRemote ts = MXServer.getMXServer().getMboSet("TASKSCHEDULER",	userInfo);
					MboRemote def = null;
					Map<String, String> cronDefClazz = new HashMap<String, String>();
					int count = ci.count();
					for (int i = 0; i < count; i++) {
						MboRemote mr = ci.getMbo(i);
						if (set != null	&& !set.contains(mr.getString("CRONTASKNAME"))) {
							continue;
						}
						BusResource br = new BusResource();
						brc.addResource(br);
						if (!cronDefClazz.containsKey(mr.getString("CRONTASKNAME"))) {
							def = mr.getMboSet("$$crontakdefinition", "crontaskdef","crontaskname=:crontaskname").getMbo(0);
							cronDefClazz.put(mr.getString("CRONTASKNAME"),def.getString("classname"));
						}
						String task = mr.getString("CRONTASKNAME") + "."+ mr.getString("INSTANCENAME");
						SqlFormat sqlFormat = new SqlFormat("taskname = :1");
						sqlFormat.setObject(1, "TASKSCHEDULER", "TASKNAME", task);
						String where = sqlFormat.format();
						ts.setWhere(where);
						ts.reset();
						// tenantCode is set only in this branch, so callers can tell which tenant
						// each instance belongs to.
						br.setProperty("spi:tenantCode",tenantReg.getString("tenantcode"));
						br.setProperty("spi:taskName", mr.getString("CRONTASKNAME"));
						br.setProperty("spi:instanceName",mr.getString("INSTANCENAME"));
						br.setProperty("spi:active",mr.getBoolean("ACTIVE"));
						br.setProperty("spi:lastRun", ts.getMbo(0)!=null?ts.getMbo(0).getDate("LASTRUN"):null);
						br.setProperty("spi:lastEnd", ts.getMbo(0)!=null?ts.getMbo(0).getDate("LASTEND"):null);
						br.setProperty("spi:cronClass", new BusResource(getBusMember().createURI(asPath("classinfo/"+cronDefClazz.get(mr.getString("CRONTASKNAME"))))));
					}
				}
			}
			catch (MXException e) {
				e.printStackTrace();
			} finally {
				MXServer.setTenantContext(userInfo, oldTenantId);
			}
		}

	}
}
