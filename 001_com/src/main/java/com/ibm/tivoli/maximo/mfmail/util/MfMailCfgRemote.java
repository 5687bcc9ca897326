package com.ibm.tivoli.maximo.mfmail.util;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A workflow e-mail configuration record (MFMAILCFG): the workflow process whose assignments are
 * e-mailed, and the object it runs on.
 */
public interface MfMailCfgRemote extends MboRemote {
    /** Whether this configuration is active (plain here: the ACTIVE flag of the record). */
    default boolean isActivated() throws MXException, RemoteException {
        // A configuration class may override both defaults; this one reads only ACTIVE, and
        // validateCfg checks nothing.
        return getBoolean("ACTIVE");
    }

    /** Validates the configuration before it is activated (plain here: nothing to check). */
    default void validateCfg(boolean activating) throws MXException, RemoteException {
    }
}
