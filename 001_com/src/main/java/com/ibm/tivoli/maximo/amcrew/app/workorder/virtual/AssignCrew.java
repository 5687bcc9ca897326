package com.ibm.tivoli.maximo.amcrew.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;

/** The assign-crew dialog's row: the crew filters (work group, crew type, vendor), the date range and the assigned flag. */
@SuppressWarnings("serial")
public class AssignCrew extends NonPersistentMbo implements AssignCrewRemote
{
    /**
     * Only hands the owning set to NonPersistentMbo; the row adds no behaviour of its own.
     */
    public AssignCrew(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
