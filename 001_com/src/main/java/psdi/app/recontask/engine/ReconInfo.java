/*
 * Bundles the task record, both data sets and the task's user for one reconciliation run; all of
 * them are fixed at construction.
 */
package psdi.app.recontask.engine;

import java.rmi.RemoteException;

import psdi.app.recontask.engine.dataset.DataSet;
import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/** What one reconciliation run works on: its task record (RECONTASK), its two data sets and the task's user. */
public class ReconInfo {
	private final MboRemote taskMbo;
	private final DataSet dataSet1;
	private final DataSet dataSet2;
	private final UserInfo userInfo;
	/**
	 * Each instance gets the maximo.recon logger from the factory, and getLogger passes it to the
	 * code of the run.
	 */
	private final MXLogger logger = MXLoggerFactory.getLogger("maximo.recon");

	public ReconInfo(MboRemote taskMbo, DataSet dataSet1, DataSet dataSet2) throws RemoteException {
		this.taskMbo = taskMbo;
		this.dataSet1 = dataSet1;
		this.dataSet2 = dataSet2;
		// The user info is read once here, so a null taskMbo makes construction fail with a
		// NullPointerException.
		this.userInfo = taskMbo.getUserInfo();
	}

	public MboRemote getTaskMbo() {
		return taskMbo;
	}

	/**
	 * Read from the task record on every call rather than cached.
	 */
	public String getTaskName() throws MXException, RemoteException {
		return taskMbo.getString("taskname");
	}

	public DataSet getDataSet1() {
		return dataSet1;
	}

	public DataSet getDataSet2() {
		return dataSet2;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public MXLogger getLogger() {
		return logger;
	}
}
