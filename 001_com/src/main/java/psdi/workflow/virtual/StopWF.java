package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;

/**
 * The record of the stop-workflow dialog: its notification fields (template, send-to, subject,
 * message) are filled by FldTempTemplateID like those of the other workflow dialogs.
 */
public class StopWF extends NonPersistentMbo
{
    /**
     * Only hands the owning set to NonPersistentMbo; the record keeps no state of its own here.
     */
    public StopWF(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
