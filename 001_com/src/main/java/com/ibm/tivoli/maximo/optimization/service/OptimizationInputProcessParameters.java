package com.ibm.tivoli.maximo.optimization.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import psdi.security.UserInfo;

/**
 * The parameters of an optimization run's input step: named process values (PROJECTID, ...), the
 * adapter's settings object and the user.
 */
public class OptimizationInputProcessParameters {
	private final Map<String, Object> processParameters = new HashMap<String, Object>();
	private final Serializable inputParameters;
	private final UserInfo userInfo;

	public OptimizationInputProcessParameters(UserInfo userInfo, Map<String, ?> processParameters, Serializable inputParameters) {
		this.userInfo = userInfo;
		// The map is copied at construction, so later changes to the caller's map do not show
		// here. A null map fails here.
		this.processParameters.putAll(processParameters);
		this.inputParameters = inputParameters;
	}

	public Object getInputProcessParameter(String name) {
		// An unknown name gives null.
		return processParameters.get(name);
	}

	/**
	 * Stored as Serializable but returned as Object; callers cast it to the adapter's settings
	 * type.
	 */
	public Object getInputParameters() {
		return inputParameters;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
