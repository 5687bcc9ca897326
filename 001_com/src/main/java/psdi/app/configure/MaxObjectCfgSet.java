package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.configure.Util;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The set of object configuration records (MAXOBJECTCFG). Its records share one database utility on the
 * server's database; viewchanged shows ADD, DELETE or CHANGE for objects waiting to be configured.
 */
public class MaxObjectCfgSet extends MboSet
{
    public final String ADD = "ADD";
    public final String DELETE = "DELETE";
    public final String CHANGE = "CHANGE";
    boolean gotForSameAs = false;
    private Util util;

    public MaxObjectCfgSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // a new record's add() already uses the utility, so each record gets it when it is made
        MaxObjectCfg cfg = new MaxObjectCfg(ms);
        cfg.util = getUtil();
        return cfg;
    }

    /**
     * Creates one Util lazily on the system connection, and every record of this set shares it
     * until close(). Any failure to create it is rethrown as MXSystemException.
     */
    Util getUtil() throws MXException
    {
        if (util == null)
        {
            try
            {
                MXServer server = MXServer.getMXServer();
                util = new Util(server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey()), null, null, false);
            }
            catch (Exception e)
            {
                throw new MXSystemException("system", "major", e);
            }
        }
        return util;
    }

    public void close() throws MXException, RemoteException
    {
        // The records are closed first, so the shared utility is released only after them.
        super.close();
        if (util != null)
        {
            try
            {
                MXServer server = MXServer.getMXServer();
                // This returns the system connection that getUtil took. It runs only when a
                // utility was made, so closing a set that never used one frees nothing.
                server.getDBManager().freeConnection(server.getDBManager().getSystemConnectionKey());
            }
            catch (Exception e)
            {
                throw new MXSystemException("system", "major", e);
            }
            finally
            {
                // The utility is cleared even if freeing fails, so a second close frees nothing
                // and a later getUtil takes a fresh connection.
                util = null;
            }
        }
    }
}
