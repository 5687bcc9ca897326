package com.ibm.tivoli.maximo.optimization.service;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.server.AppServiceRemote;
import psdi.util.MXException;

/**
 * The optimization service as other parts call it: running a model and keeping the run records
 * and run messages of a scheduling project.
 */
public interface OptimizationServiceRemote extends AppServiceRemote {

	/**
	 * A remote call: besides MXException, every call can fail with RemoteException.
	 */
	boolean runOptimization(UserInfo userInfo, String odmApplicationName, OptimizationInputProcessParameters inputProcessParameters,
			OptimizationOutputProcessParameters outputProcessParameters) throws RemoteException, MXException;

	/**
	 * Start and finish bracket one run of a project. Each takes the project id and a status to
	 * record.
	 */
	long startSKDODMERUN(long skdProjectId, String user, String status) throws MXException, RemoteException;

	void finishSKDODMERUN(long skdProjectId, String status, long skdOdmeRunId) throws MXException, RemoteException;

	void ODMEaddRunMsg(long skdProjectId, UserInfo userInfo, String message, boolean key) throws MXException, RemoteException;
}
