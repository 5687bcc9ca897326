/*
 * Declares the remote calls on the workflow designer's display sets: setters for the related set's
 * name and the relationships, a getter for the relationships, setup, which returns a record, and
 * execute; setup and execute can also throw MXException.
 */
package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** Remote interface of the workflow designer's display sets (ShowWFObjectSet). */
public interface ShowWFObjectSetRemote extends MboSetRemote
{
    void setRelatedSetName(String name) throws RemoteException;

    void setRelationships(String[] rs) throws RemoteException;

    String[] getRelationships() throws RemoteException;

    MboRemote setup() throws MXException, RemoteException;

    void execute() throws MXException, RemoteException;
}
