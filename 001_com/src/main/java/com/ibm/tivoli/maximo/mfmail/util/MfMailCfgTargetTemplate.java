package com.ibm.tivoli.maximo.mfmail.util;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The target of a configuration activator: which configuration sets are read, which table is
 * written, and how one control/value pair becomes a target record.
 */
public interface MfMailCfgTargetTemplate {
    void prepareObject(MfMailCfgRemote config) throws MXException, RemoteException;

    String getCtrlCfgBaseName();

    String getValueCfgBaseName();

    String getValueAttributeName();

    String getTargetTableBaseName();

    /**
     * createControlEntry and crateValueEntry turn configuration records into containers;
     * mapValueToField then writes one control/value pair onto a target record.
     */
    MfMailControlContainer createControlEntry(MboRemote ctrlCfg) throws MXException, RemoteException;

    MfMailValueContainer crateValueEntry(MboRemote valueCfg) throws MXException, RemoteException;

    void mapValueToField(MboRemote target, MfMailControlContainer control, MfMailValueContainer value)
            throws MXException, RemoteException;

    /**
     * The three where clauses are built from the given configuration and are used against the
     * target table.
     */
    String getDeactiveWhereClause(MfMailCfgRemote config) throws MXException, RemoteException;

    String getDeactivationCheckWhereClause(MfMailCfgRemote config) throws MXException, RemoteException;

    String getHasOtherActivatedCfgWhereClause(MfMailCfgRemote config) throws MXException, RemoteException;
}
