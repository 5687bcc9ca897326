/*
 * Declares the remote operations of a scheduler session: reading the session's user and record
 * sets, gathering Gantt model changes and config changes, then saving or clearing them, and
 * looking up project and scenario names. Every method throws RemoteException, as the
 * java.rmi.Remote contract requires for calls made across the remote boundary. All of them except
 * getUserInfo also throw MXException. Model changes go in through addModelChanges, while config
 * changes go in through setConfigChanges with a single value.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.UserPropertyChanges;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * A user's session with the scheduler service: the model and view changes it keeps until they
 * are saved.
 */
public interface SKDAppServiceBeanRemote extends Remote {
	void init() throws MXException, RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	MboSetRemote getMboSet(String mboObjectName) throws MXException, RemoteException;

	void addModelChanges(GanttModelChanges newModelChanges) throws MXException, RemoteException;

	void clearModelChanges() throws MXException, RemoteException;

	boolean hasModelChanges() throws MXException, RemoteException;

	String getCurrentProjectid() throws MXException, RemoteException;

	String scenarioProjectidandname() throws MXException, RemoteException;

	void saveModelChanges() throws MXException, RemoteException;

	void saveModelChangesFromAction(boolean saveBeforeAction) throws MXException, RemoteException;

	void setConfigChanges(GanttConfigChanges newGanttConfigChanges) throws MXException, RemoteException;

	void clearConfigChanges() throws MXException, RemoteException;

	void saveConfigChanges() throws MXException, RemoteException;

	String getProjectName(String projectId) throws MXException, RemoteException;

	String getProjectScenarioName(String projectId) throws MXException, RemoteException;

	void saveUserPropertyChanges(UserPropertyChanges propertyChanges) throws MXException, RemoteException;
}
