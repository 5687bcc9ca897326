package com.ibm.tivoli.maximo.optimization.service;

import java.util.HashMap;
import java.util.Map;

import psdi.security.UserInfo;

/**
 * The parameters of an optimization run's output step: named process values (PROJECTID, ...) and
 * the user.
 */
public class OptimizationOutputProcessParameters {
	private final Map<String, String> processParameters = new HashMap<String, String>();
	private final UserInfo userInfo;

	public OptimizationOutputProcessParameters(UserInfo userInfo, Map<String, String> processParameters) {
		this.userInfo = userInfo;
		// The map is copied at construction, so later changes to the caller's map are not seen. A
		// null map fails here.
		this.processParameters.putAll(processParameters);
	}

	public String getOutputProcessParameter(String name) {
		// An unknown name gives null.
		return processParameters.get(name);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
