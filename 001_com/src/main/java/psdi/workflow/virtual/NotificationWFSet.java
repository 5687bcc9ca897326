/*
 * Non-persistent set behind the workflow notification dialog. getMboInstance is its factory and
 * answers a new NotificationWF owned by the set passed in.
 */
package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/** Set of the workflow notification dialog's record (NotificationWF). */
public class NotificationWFSet extends NonPersistentMboSet
{
    public NotificationWFSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new NotificationWF(ms);
    }
}
