package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;

import java.rmi.RemoteException;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Refreshes the staging rows of selected activities from the work tables, and the model from them.
 */
public interface RefreshableDataManager {
	/**
	 * The first two take activity ids as strings; reloadDataObjects takes the model's activities
	 * themselves.
	 */
	void discardRefreshDataObjects(MboRemote projectMbo, List<String> selectedActivities) throws RemoteException, MXException;

	void refreshDataObjects(MboRemote projectMbo, List<String> selectedActivities) throws RemoteException, MXException;

	void reloadDataObjects(IMXGanttModel model, MboRemote projectMbo, String objectName, List<IMXActivity> selectedActivities) throws RemoteException, MXException;
}
