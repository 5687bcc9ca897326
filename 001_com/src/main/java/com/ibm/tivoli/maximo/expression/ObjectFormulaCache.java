package com.ibm.tivoli.maximo.expression;

import psdi.server.MXServer;

/**
 * Access to the object formula cache registered with the server under OBJFORM.
 */
public class ObjectFormulaCache {

	private ObjectFormulaCache() {
	}

	/** The registered OBJFORM cache, or null when the server has not registered it. */
	public static ObjectFormulaCacheImpl getInstance() {
		// The cache is looked up on every call; this class keeps no reference of its own.
		return (ObjectFormulaCacheImpl) MXServer.getMXServer().getFromMaximoCache("OBJFORM");
	}
}
