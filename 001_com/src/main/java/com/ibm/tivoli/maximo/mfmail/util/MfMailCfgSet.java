/*
 * Ties the MFMAILCFG set to its row class: getMboInstance builds its rows as MfMailCfg objects,
 * each given this set.
 */
package com.ibm.tivoli.maximo.mfmail.util;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/** The workflow e-mail configurations (object MFMAILCFG). */
public class MfMailCfgSet extends MboSet {
	public MfMailCfgSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException {
		return new MfMailCfg(ms);
	}
}
