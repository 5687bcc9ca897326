package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** Remote view of an index configuration record (MAXSYSINDEXES). */
public interface MaxSysIndexesRemote extends MboRemote
{
    /**
     * This is a remote call and can throw RemoteException besides MXException.
     */
    boolean nativeIndexExists() throws MXException, RemoteException;
}
