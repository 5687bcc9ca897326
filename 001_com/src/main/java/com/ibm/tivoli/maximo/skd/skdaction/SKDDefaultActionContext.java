package com.ibm.tivoli.maximo.skd.skdaction;

import psdi.security.UserInfo;
import psdi.util.logging.MXLogger;

/** What a scheduler action runs with: the user, the object its records are of, the project, a logger. */
public class SKDDefaultActionContext {
	/**
	 * Every field is null until set. PMReforecastSkdAction needs the user info for its connection
	 * key, and a null project id makes it read the PM's own forecast.
	 */
	private UserInfo userInfo;
	private String objectName;
	private String projectId;
	private MXLogger logger;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public MXLogger getLogger() {
		return logger;
	}

	public void setLogger(MXLogger logger) {
		this.logger = logger;
	}
}
