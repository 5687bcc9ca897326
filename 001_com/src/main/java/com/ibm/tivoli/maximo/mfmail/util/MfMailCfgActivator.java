package com.ibm.tivoli.maximo.mfmail.util;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * Activates and deactivates a workflow e-mail configuration (MFMAILCFG) on its target table.
 */
public interface MfMailCfgActivator {
    void activate(MfMailCfgRemote config) throws MXException, RemoteException;

    void deactivate(MfMailCfgRemote config) throws MXException, RemoteException;

    /**
     * The checks return nothing, so a refusal can only come as a thrown MXException or
     * RemoteException.
     */
    void canDeactivate(MfMailCfgRemote config) throws MXException, RemoteException;

    void canActivate(MfMailCfgRemote config) throws MXException, RemoteException;
}
