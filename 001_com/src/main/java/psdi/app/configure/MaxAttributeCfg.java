package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** An attribute's configuration record (MAXATTRIBUTECFG). */
public class MaxAttributeCfg extends Mbo
{
    public MaxAttributeCfg(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /** Drops the related sets of this record. */
    public void clearNonEssentialRelatedSets() throws MXException, RemoteException
    {
        clearRelatedSets();
    }

    /** Marks a configured attribute changed ("M") when one of its values changed; new and removed ones keep their state. */
    public void setChanged() throws MXException, RemoteException
    {
        String changed = getString("changed");
        // Inserted (I) and removed (R) records keep their mark. Only other records are set to M or
        // N.
        if (changed.equals("I") || changed.equals("R"))
            return;
        // Whether the record is M or N depends only on isModified at the time of the call.
        setValue("changed", isModified() ? "M" : "N", 11L);
    }

    /** Takes the type and size of the attribute it copies for an audit or language table. */
    public void langAndAuditMetadata(MboRemote source) throws MXException, RemoteException
    {
        setValue("maxtype", source.getString("maxtype"), 11L);
        setValue("length", source.getInt("length"), 11L);
        setValue("scale", source.getInt("scale"), 11L);
        setValue("changed", "I", 11L);
    }

    /** Whether the attribute was marked removed and taken back before the save (never here). */
    public boolean isUndeleted() throws MXException, RemoteException
    {
        return false;
    }
}
