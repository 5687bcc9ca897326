/*
 * Supplies the scheduler dashboard with SKDPROJECT records the current user created or that are
 * public, limited to default scenarios, and fails with ganttviewer_scheddash_filter when the
 * parent bean has no record or nothing matches.
 */
package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.ResultsBean;

public class SKDSchedulerDashboardBean extends ResultsBean{

	private MboSetRemote skdProject;
	@Override
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		if (this.getParent().getMbo()==null)
		{
			throw new MXApplicationException("scheduler", "ganttviewer_scheddash_filter");
		}
		SqlFormat sqf = null;
		// A GSMaxProjectAppBean parent limits the list to SCHEDMAX projects; any other parent to
		// SCHEDACM.
		if(this.getParent() instanceof GSMaxProjectAppBean)
			sqf = new SqlFormat("(createby=:1 or (ispublic=:YES)) and usewith='SCHEDMAX' and dfltscenario=:YES");
		else
			sqf = new SqlFormat("(createby=:1 or (ispublic=:YES)) and usewith='SCHEDACM' and dfltscenario=:YES");
		// Binds :1 to the current user's name, so the creator test matches this user's records.
		sqf.setObject(1, "SKDPROJECT", "CREATEBY", getMXSession().getUserInfo().getUserName());
		skdProject = getMXSession().getMboSet("SKDPROJECT");
		skdProject.setWhere(sqf.format());
		skdProject.reset();
		if (skdProject!= null && skdProject.count()>0)
		{
			return this.skdProject;
		}
		else
		{
			throw new MXApplicationException("scheduler", "ganttviewer_scheddash_filter");
		}

	}
}
