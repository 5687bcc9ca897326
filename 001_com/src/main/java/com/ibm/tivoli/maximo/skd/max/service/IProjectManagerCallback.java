package com.ibm.tivoli.maximo.skd.max.service;

import java.util.logging.Level;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/** What a project load tells its caller (a load that may not wait) and asks of it (the user it loads for). */
public interface IProjectManagerCallback {
	/**
	 * The level tells the caller how serious the timeout is.
	 */
	void loadingTimeout(String projectId, Level level);

	/** The user the schedule is loaded for; callers that name none load as the system user. */
	default UserInfo getUserInfo() {
		try {
			return MXServer.getMXServer().getSystemUserInfo();
		} catch (MXException e) {
			// MXException is checked, so it is wrapped to fit a method that declares none.
			throw new IllegalStateException(e);
		}
	}
}
