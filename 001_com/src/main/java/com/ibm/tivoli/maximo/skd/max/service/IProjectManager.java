package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.tivoli.maximo.skd.max.model.Schedule;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** Loads a project as a large schedule. */
public interface IProjectManager {
	/**
	 * The callback is told when the load times out and gives the user to load as.
	 */
	Schedule loadProject(String projectId, IProjectManagerCallback callback) throws RemoteException, MXException;
}
