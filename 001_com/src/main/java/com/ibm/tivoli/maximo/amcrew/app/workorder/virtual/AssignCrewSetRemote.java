/*
 * Remote interface of the assign-crew dialog's set: callers give it the work order, a refresh
 * flag, a from-schedule flag and a crew restriction clause, and read back the work order, the flag
 * and the crew set.
 */
package com.ibm.tivoli.maximo.amcrew.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.app.workorder.WO;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

public interface AssignCrewSetRemote extends NonPersistentMboSetRemote
{
    void setRefresh(boolean refresh) throws MXException, RemoteException;

    MboSetRemote getCrewSet() throws MXException, RemoteException;

    void setFromSKD(boolean fromSKD) throws MXException, RemoteException;

    boolean getFromSKD() throws MXException, RemoteException;

    void setRestrictCrewClause(String restrictCrewClause) throws MXException, RemoteException;

    void setWO(WO wo) throws MXException, RemoteException;

    WO getWO() throws MXException, RemoteException;
}
