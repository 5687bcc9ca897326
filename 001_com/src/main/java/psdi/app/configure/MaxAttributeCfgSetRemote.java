/*
 * Declares three remote operations on the attribute configuration set; only their signatures are
 * given here.
 */
package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** Remote view of an object's attribute configuration set (MAXATTRIBUTECFG). */
public interface MaxAttributeCfgSetRemote extends MboSetRemote
{
    void loadCreateTable(String uniqueColumn) throws MXException, RemoteException;

    void addLanguageColumn(String columnName) throws MXException, RemoteException;

    /**
     * Takes only a flag and, unlike the other two, declares no MXException.
     */
    void setBypassSameasPush(boolean bypass) throws RemoteException;
}
