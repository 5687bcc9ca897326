// Stand-in for the workflow service's remote interface.
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.util.logging.MXLogger;

public interface WorkFlowServiceRemote extends java.rmi.Remote {
	MXLogger getWFLogger() throws RemoteException;	MXLogger getWFLogger(psdi.mbo.Mbo mbo) throws RemoteException;


	// completes an assignment, positive or negative, with a memo
	void completeAssignment(WFAssignment assign, String memo, boolean accepted) throws psdi.util.MXException, RemoteException;
}
