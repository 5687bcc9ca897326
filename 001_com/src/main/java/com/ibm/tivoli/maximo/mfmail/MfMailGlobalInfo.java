package com.ibm.tivoli.maximo.mfmail;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;

/**
 * The workflow e-mail settings shared by sender and handler: the markers around the value list of a mail and the
 * signatures put in its subject. Each comes from a server property (mxe.mfmail.*), with a default.
 */
public class MfMailGlobalInfo {
	private final String beginMarker;
	private final String endMarker;
	private final String assist;
	private final String sigMedium;
	private final String sigSmall;
	private final String sigVerySmall;

	/**
	 * Each property is read once, when the instance is built.
	 */
	private MfMailGlobalInfo() {
		beginMarker = prop("mxe.mfmail.valuelist.begin", "#MAXIMO_EMAIL_BEGIN");
		endMarker = prop("mxe.mfmail.valuelist.end", "#MAXIMO_EMAIL_END");
		assist = prop("mxe.mfmail.valuelist.assist", ">");
		sigMedium = prop("mxe.mfmail.wfsignature.medium", "WF-MAIL");
		sigSmall = prop("mxe.mfmail.wfsignature.small", "WFM");
		sigVerySmall = prop("mxe.mfmail.wfsignature.verysmall", "W");
	}

	/**
	 * A missing, blank or unreadable property gives the default. A set value is trimmed, so " WFM
	 * " gives "WFM".
	 */
	private static String prop(String name, String dflt) {
		String v;
		try {
			v = MXServer.getMXServer().getProperty(name);
		} catch (java.rmi.RemoteException e) {
			v = null;
		}
		return v == null || v.trim().isEmpty() ? dflt : v.trim();
	}

	/**
	 * Returns a new instance on each call, so a property change shows at the next call. The logger
	 * and user are not used.
	 */
	public static MfMailGlobalInfo getGlobalInfo(MXLogger logger, UserInfo ui) {
		return new MfMailGlobalInfo();
	}

	public String getValueListBeginMarker() {
		return beginMarker;
	}

	public String getValueListEndMarker() {
		return endMarker;
	}

	public String getValueListAssist() {
		return assist;
	}

	public String getWorkflowSignatureMedium() {
		return sigMedium;
	}

	public String getWorkflowSignatureSmall() {
		return sigSmall;
	}

	public String getWorkflowSignatureVerySmall() {
		return sigVerySmall;
	}
}
