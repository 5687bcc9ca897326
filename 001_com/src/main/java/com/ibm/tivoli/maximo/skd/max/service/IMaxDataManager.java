/*
 * Contract for one kind of large-schedule data, T being the type of its changed records: it fills
 * the staging table, pages it out as JSON with page and row counts, and processes and commits
 * changes.
 */
package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** A large-schedule data manager: fills the staging table of its kind, pages it out as JSON, saves and commits changes. */
public interface IMaxDataManager<T> {
	void populateDataObjects(MboRemote projectMbo, Map<String, ArrayList<String>> queryMap) throws MXException, RemoteException;

	/**
	 * offsetRecord is the number of rows to skip: PagingManager passes (page - 1) times the page
	 * size, so page 3 at size 50 skips 100, and null when it reads constraints.
	 */
	JSONArray loadDataObjects(Schedule schedule, DataSpec dataSpec, Long offsetRecord, boolean parentOnly) throws RemoteException, MXException;

	void processChanges(MboRemote projectMbo, List<T> changes) throws RemoteException, MXException;

	void commitChanges(MboRemote projectMbo, MboSetRemote set, String selectedIDs) throws RemoteException, MXException;

	int getPageCount(Schedule schedule, DataSpec dataSpec, boolean parentOnly) throws RemoteException, MXException;

	int getRowCount(Schedule schedule, DataSpec dataSpec, boolean parentOnly) throws RemoteException, MXException;
}
