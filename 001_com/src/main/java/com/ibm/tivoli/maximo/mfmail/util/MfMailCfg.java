package com.ibm.tivoli.maximo.mfmail.util;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/** A workflow e-mail configuration (MFMAILCFG): the process (WFNAME, field class FldWFName) and its object (MBONAME). */
public class MfMailCfg extends Mbo implements MfMailCfgRemote {
	/**
	 * Made by MfMailCfgSet.getMboInstance for every record the set holds.
	 */
	public MfMailCfg(MboSet ms) throws RemoteException {
		super(ms);
	}
}
