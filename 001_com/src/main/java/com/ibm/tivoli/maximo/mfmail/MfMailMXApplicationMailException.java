package com.ibm.tivoli.maximo.mfmail;

import psdi.util.MXApplicationException;

/**
 * An error of the workflow e-mail configuration or processing; its message is in the mfmail
 * message group.
 */
public class MfMailMXApplicationMailException extends MXApplicationException {

	private static final long serialVersionUID = 1L;

	public MfMailMXApplicationMailException(String key) {
		super("mfmail", key);
	}

	public MfMailMXApplicationMailException(String key, Object[] params) {
		super("mfmail", key, params);
	}
}
