/*
 * Scheduled task that, when the system property mxe.pmoncloud.condition names a condition, has
 * PMonCloudProcessor refresh the next predicted failure date of the matching assets, passing the
 * task's last run date. It logs start, end and any exception to the maximo.integration logger and
 * does not rethrow.
 */
package com.ibm.tivoli.maximo.pmoncloud;

import java.rmi.RemoteException;

import psdi.app.system.CrontaskInstanceRemote;
import psdi.app.system.CrontaskParamInfo;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.server.SimpleCronTask;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class PMonCloudPredictionCronTask extends SimpleCronTask {

	/**
	 * No parameters are defined, so this stays null and getParameters returns null.
	 */
	private static CrontaskParamInfo[] params = null;
	protected static final MXLogger integrationLogger = MXLoggerFactory.getLogger("maximo.integration");

	boolean stopOnError = true;
	/**
	 * Set in setCrontaskInstance as "crontaskname.instancename" and used only in log lines.
	 */
	private String qualifiedInstanceName = null;

	@Override
	public void start() {
		try {
			this.cronAction();
		} catch (Exception e) {
			if (integrationLogger.isErrorEnabled()) {
				integrationLogger.error(e.getMessage(), e);
			}
		}
	}

	public void cronAction() {
		try {
			integrationLogger.info("cronAction start for pm on cloud crontask " + qualifiedInstanceName
					+ " for server " + MXServer.getMXServer().getName());
			String condition = MXServer.getMXServer().getProperty("mxe.pmoncloud.condition");
			// Without a condition name, the run ends here; the finally block still logs the end
			// line.
			if (condition == null || condition.equals("")) {
				return;
			}

			PMonCloudProcessor processor = new PMonCloudProcessor();
			// A new processor is created on each run, so no processor state carries over between
			// runs.
			processor.updateNextPredictedFailureDT(condition,this.getLastRunDate());
		} catch (Exception e) {
			integrationLogger.error(e.getMessage(), e);
		} finally {
			try {
				integrationLogger.info("cronAction end for pm on cloud crontask " + qualifiedInstanceName
						+ " for server " + MXServer.getMXServer().getName());
			} catch (RemoteException e) {
				integrationLogger.error(e.getMessage(), e);
			}
		}
	}

	public CrontaskParamInfo[] getParameters() throws MXException, RemoteException {
		return params;
	}

	@Override
	public void setCrontaskInstance(CrontaskInstanceRemote inst) {
		try {
			super.setCrontaskInstance(inst);
			qualifiedInstanceName = inst.getString("crontaskname") + "." + inst.getString("instancename");
		} catch (Exception e) {
			integrationLogger.error(e.getMessage(), e);
		}
	}

	public MboRemote getParameterValidationMbo(CrontaskInstanceRemote instance) throws MXException, RemoteException {
		return null;
	}

}
