package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;

/**
 * A display record of the workflow designer's dialogs: ShowWFObjectSet copies a workflow record
 * (and related records) into it and, on execute, back.
 */
public class ShowWFObject extends NonPersistentMbo
{
    /**
     * Holds no state beyond the NonPersistentMbo it extends.
     */
    public ShowWFObject(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
