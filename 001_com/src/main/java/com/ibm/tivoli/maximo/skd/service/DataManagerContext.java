/*
 * Bundles the service, user, project record and object name, fixed at construction.
 * SKDAppService.createDataManagerContext builds one for each manager instance. The object name
 * comes from the dictionary entry that named the manager, and it decides which rows the manager
 * handles.
 */
package com.ibm.tivoli.maximo.skd.service;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;

/**
 * What a data manager works on: the user, the scheduler project and the object name.
 */
public class DataManagerContext {
	private final SKDAppService skdAppService;
	private final UserInfo userInfo;
	private final MboRemote projectMbo;
	private final String objectName;

	public DataManagerContext(SKDAppService skdAppService, UserInfo userInfo, MboRemote projectMbo, String objectName) {
		this.skdAppService = skdAppService;
		this.userInfo = userInfo;
		this.projectMbo = projectMbo;
		this.objectName = objectName;
	}

	public SKDAppService getSKDAppService() {
		return skdAppService;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public MboRemote getProjectMbo() {
		return projectMbo;
	}

	public String getObjectName() {
		return objectName;
	}
}
