/*
 * Scheduled task that reads a condition name from the system property mxe.pmoncloud.condition and
 * three comma-separated work order type lists from its CORRECTIVE, EMERGENCY and PREVENTIVE
 * parameters. It hands them, with the task's last run date, to PMonCloudEventProcessor. The name
 * built in setCrontaskInstance appears only in the start and end log lines. Exceptions are logged
 * to the maximo.integration logger and not rethrown.
 */
package com.ibm.tivoli.maximo.pmoncloud;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import psdi.app.system.CrontaskInstanceRemote;
import psdi.app.system.CrontaskParamInfo;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.server.SimpleCronTask;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class PMonCloudEventDataCronTask extends SimpleCronTask {

	/**
	 * Parameter definitions shared by every instance, built once in the static block and returned
	 * as-is by getParameters. The names here must match the getParamAsString keys used in
	 * cronAction.
	 */
	private static CrontaskParamInfo[] params = null;
	protected static final MXLogger integrationLogger = MXLoggerFactory.getLogger("maximo.integration");

	boolean stopOnError = true;
	/**
	 * Holds "crontaskname.instancename", set in setCrontaskInstance; stays null if that call has
	 * not run or failed.
	 */
	private String qualifiedInstanceName = null;

	static {
		// One parameter per work order category; each value is read as a comma-separated list of
		// work order types.
		params = new CrontaskParamInfo[3];
		params[0] = new CrontaskParamInfo();
		params[0].setName("CORRECTIVE");
		params[1] = new CrontaskParamInfo();
		params[1].setName("EMERGENCY");
		params[2] = new CrontaskParamInfo();
		params[2].setName("PREVENTIVE");
	}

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
			integrationLogger.info("cronAction start for pm on cloud event data crontask " + qualifiedInstanceName
					+ " for server " + MXServer.getMXServer().getName());
			// A missing or empty condition name makes the run a no-op, apart from the start and
			// end log lines.
			String condition = MXServer.getMXServer().getProperty("mxe.pmoncloud.condition");
			if (condition == null || condition.equals("")) {
				return;
			}
			String correctiveWoType = this.getParamAsString("CORRECTIVE");
			// The split does not trim, so a value of "CM, EM" yields "CM" and " EM" with a leading
			// space.
			String[] cmItems = correctiveWoType.split(",");
			List<String> cmWoType = new ArrayList<String>(Arrays.asList(cmItems));
			
			String emergencyWoType = this.getParamAsString("EMERGENCY");
			String[] emItems = emergencyWoType.split(",");
			List<String> emWoType = new ArrayList<String>(Arrays.asList(emItems));
			
			String preventiveWoType = this.getParamAsString("PREVENTIVE");
			String[] pmItems = preventiveWoType.split(",");
			List<String> pmWoType = new ArrayList<String>(Arrays.asList(pmItems));
			
			
			// If any of the three parameters is blank, the run stops before a processor is
			// created.
			if (correctiveWoType == null || correctiveWoType.isEmpty() || emergencyWoType == null
					|| emergencyWoType.isEmpty() || preventiveWoType == null || preventiveWoType.isEmpty()) {
				return;
			}

			PMonCloudEventProcessor processor = new PMonCloudEventProcessor();
			// The lists, condition name and last run date are passed unchanged; how they are used
			// is decided in PMonCloudEventProcessor.
			processor.processWorkOrdersAndAssetMeters(cmWoType, emWoType, pmWoType, condition, this.getLastRunDate());
		} catch (Exception e) {
			integrationLogger.error(e.getMessage(), e);
		} finally {
			// The end line is logged on every path, including the early returns above, because it
			// sits in finally.
			try {
				integrationLogger.info("cronAction end for pm on cloud event data crontask " + qualifiedInstanceName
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
			// For example, crontask PMONCLOUD with instance INST1 gives "PMONCLOUD.INST1".
			qualifiedInstanceName = inst.getString("crontaskname") + "." + inst.getString("instancename");
		} catch (Exception e) {
			integrationLogger.error(e.getMessage(), e);
		}
	}

	/**
	 * Returning null supplies no validation object for the parameter values.
	 */
	public MboRemote getParameterValidationMbo(CrontaskInstanceRemote instance) throws MXException, RemoteException {
		return null;
	}

}
