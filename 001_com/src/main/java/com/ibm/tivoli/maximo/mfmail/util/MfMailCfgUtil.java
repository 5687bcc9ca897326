package com.ibm.tivoli.maximo.mfmail.util;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Helpers of the workflow e-mail configuration (MFMAILCFG) and its child records.
 */
public class MfMailCfgUtil {

	private MfMailCfgUtil() {
	}

	/** The e-mail configuration a record belongs to: itself or the nearest owner based on MFMAILCFG (null when none). */
	public static MboRemote getEmailCfg(MboRemote mbo) throws MXException, RemoteException {
		// Walks up the owner chain, so a child record at any depth finds its configuration; a
		// record itself based on MFMAILCFG returns itself.
		for (MboRemote m = mbo; m != null; m = m.getOwner()) {
			if (m.isBasedOn("MFMAILCFG")) {
				return m;
			}
		}
		return null;
	}

	/** True when the object has a COMMLOG relationship, so the communication log of its records can be kept. */
	public static boolean hasCommLogRelationship(String objectName) throws MXException, RemoteException {
		// A null object name gives false without asking the server.
		return objectName != null && MXServer.getMXServer().getRelationship(objectName, "COMMLOG") != null;
	}
}
