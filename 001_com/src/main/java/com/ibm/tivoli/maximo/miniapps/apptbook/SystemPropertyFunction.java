package com.ibm.tivoli.maximo.miniapps.apptbook;

import com.ibm.tivoli.maximo.util.FunctionMapResolver;

import psdi.server.MXServer;

/** The "prop" function of the book's ui.json: "prop:name" gives the server's property of that name (empty when unset). */
public class SystemPropertyFunction implements FunctionMapResolver.Function {
	/**
	 * Holds no state, so one shared instance serves every caller.
	 */
	public static final SystemPropertyFunction INSTANCE = new SystemPropertyFunction();

	public Object apply(String name) {
		try {
			String v = MXServer.getMXServer().getProperty(name);
			return v == null ? "" : v;
		} catch (Exception e) {
			// A failed lookup also gives empty text; this never returns null and never throws.
			return "";
		}
	}
}
