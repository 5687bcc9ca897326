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

	public MfMailMXApplicationMailException(String key, Object[] params, Throwable cause) {
		super("mfmail", key, params, cause);
	}

	/**
	 * transient: the entry is lost when the exception is serialized, so getTrackEntry then gives
	 * null.
	 */
	private transient psdi.mbo.MboRemote trackEntry;

	/** An error about the mail tracked by the given entry (MFMAILTRACK), which is marked in error. */
	public MfMailMXApplicationMailException(String key, Object[] params, psdi.mbo.MboRemote trackEntry) {
		super("mfmail", key, params);
		this.trackEntry = trackEntry;
	}

	public MfMailMXApplicationMailException(String key, Object[] params, Throwable cause, psdi.mbo.MboRemote trackEntry) {
		super("mfmail", key, params, cause);
		this.trackEntry = trackEntry;
	}

	/**
	 * Null when built by a constructor that takes no entry.
	 */
	public psdi.mbo.MboRemote getTrackEntry() {
		return trackEntry;
	}
}
