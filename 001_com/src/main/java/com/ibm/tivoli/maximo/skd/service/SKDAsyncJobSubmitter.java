package com.ibm.tivoli.maximo.skd.service;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * A set of scheduler jobs that runs them apart from the request (the project bean's commit of a large project:
 * the SKDASYNCOBJ set of the project).
 */
public interface SKDAsyncJobSubmitter {
	/**
	 * Runs the jobs; MXException and RemoteException are passed on to the caller as declared.
	 */
	void execute() throws MXException, RemoteException;
}
