package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** Remote view of an object's configuration record (MAXOBJECTCFG). */
public interface MaxObjectCfgRemote extends MboRemote
{
    /**
     * This is a remote call and can throw RemoteException besides MXException.
     */
    void setChanged() throws MXException, RemoteException;
}
