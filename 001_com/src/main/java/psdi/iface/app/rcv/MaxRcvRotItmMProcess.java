package psdi.iface.app.rcv;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * Inbound receipt processing for rotating items, whose receipts carry their assets (ASSET children); MaxRCVProcess
 * takes its rotating-item branches for this class.
 */
public class MaxRcvRotItmMProcess extends MaxRCVProcess
{
    /**
     * Adds no setup of its own; all of it comes from MaxRCVProcess.
     */
    public MaxRcvRotItmMProcess() throws MXException, RemoteException
    {
        super();
    }
}
