package psdi.app.pm.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;

/**
 * The parameter record of the PM work-generation dialog: USEFREQUENCY, LEADTIME, ASYNC,
 * TOEMAILADDR and the repair facility fields, read by PmWorkGenerationSet.
 */
public class PmWorkGeneration extends NonPersistentMbo
{
    /**
     * This adds no behaviour of its own to NonPersistentMbo.
     */
    public PmWorkGeneration(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
