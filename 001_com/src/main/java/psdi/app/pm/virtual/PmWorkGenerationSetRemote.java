/*
 * Remote interface of the PM work-generation dialog set, with three execute variants: with no
 * argument, for one record, or on a given result set.
 */
package psdi.app.pm.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** Remote interface of the PM work-generation dialog set. */
public interface PmWorkGenerationSetRemote extends MboSetRemote
{
    void execute() throws MXException, RemoteException;

    void execute(MboRemote mbo) throws MXException, RemoteException;

    void executeOnSet(MboSetRemote resultSet) throws MXException, RemoteException;
}
