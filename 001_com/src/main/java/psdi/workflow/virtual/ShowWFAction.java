package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;

/**
 * The display record of a workflow action; a new one becomes a new action of the node, keeping the
 * keys the action set gives it (ShowWFObjectSet.updateMboSetMbos).
 */
public class ShowWFAction extends ShowWFObject
{
    /**
     * Adds nothing to ShowWFObject; only the type sets actions apart.
     */
    public ShowWFAction(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
