package com.ibm.tivoli.maximo.skd.cron;

import com.ibm.tivoli.maximo.skd.app.SKDProject;

import java.rmi.RemoteException;

import psdi.app.system.CrontaskParamInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.SimpleCronTask;
import psdi.util.MXException;

/**
 * A scheduler project's scheduled run (cron task SKDPROJECTRUN, instances made by SKDProject.createCronTaskInstance):
 * the optimization of project SKDPROJECTID, whose staged result the project's data then holds, or with ACTION ROLL its
 * roll. An instance with ONCE 1 removes itself after its run.
 */
public class SKDProjectRunCronTask extends SimpleCronTask {

	public void cronAction() {
		// A run that starts during shutdown does nothing.
		if (isShutdown()) {
			return;
		}
		try {
			UserInfo userInfo = getRunasUserInfo();
			MboSetRemote projects = MXServer.getMXServer().getMboSet("SKDPROJECT", userInfo);
			SqlFormat sqf = new SqlFormat("skdprojectid = :1");
			// SKDPROJECTID has no default. An empty, missing or non-numeric value throws here, and
			// the catch below logs it.
			sqf.setLong(1, Long.parseLong(getParamAsString("SKDPROJECTID").trim()));
			projects.setWhere(sqf.format());
			SKDProject project = (SKDProject) projects.getMbo(0);
			if (project == null) {
				return;
			}
			// Only ROLL, in any case, rolls the project. Every other ACTION, including the default
			// OPTIMIZE, optimizes the project and then updates its data.
			String kind = "ROLL".equalsIgnoreCase(getParamAsString("ACTION")) ? "ROLL" : null;
			if (kind == null) {
				project.runOptimization(userInfo);
				project.updateProjectData();
			} else {
				project.roll();
			}
			// Only the exact value "1" removes the instance. A run that threw skips the removal
			// and keeps the instance.
			if ("1".equals(getParamAsString("ONCE"))) {
				project.removeCronTaskInstance(true, kind);
			}
		} catch (Exception e) {
			// Every failure is logged and swallowed, so cronAction always returns normally.
			getCronTaskLogger().error("cron task " + qualifiedInstanceName + " failed", e);
		}
	}

	public CrontaskParamInfo[] getParameters() throws MXException, RemoteException {
		// Name and default pairs; SKDPROJECTID has no default and must be set on each instance.
		String[][] params = { { "SKDPROJECTID", null }, { "ACTION", "OPTIMIZE" }, { "ONCE", "0" } };
		CrontaskParamInfo[] infos = new CrontaskParamInfo[params.length];
		for (int i = 0; i < params.length; i++) {
			infos[i] = new CrontaskParamInfo();
			infos[i].setName(params[i][0]);
			infos[i].setDefault(params[i][1]);
		}
		return infos;
	}
}
