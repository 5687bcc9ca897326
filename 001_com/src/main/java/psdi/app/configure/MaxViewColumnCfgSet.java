/*
 * Holds view column configuration records as plain records. It builds two maps, keyed by
 * upper-cased view column name, that compare each column's current values with the values it had
 * when loaded.
 */
package psdi.app.configure;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The column configuration records of a view (MAXVIEWCOLUMNCFG). */
public class MaxViewColumnCfgSet extends MboSet
{
    /**
     * These three attributes are copied into both maps for each record; any column attribute not
     * listed here is never compared.
     */
    private static final String[] COMPARED = {"VIEWCOLUMNNAME", "TABLENAME", "TABLECOLNAME"};

    public MaxViewColumnCfgSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Mbo(ms);
    }

    /** The new values and the values at load time of the view's columns, by column name. */
    public TreeMap[] getTreeMaps() throws MXException, RemoteException
    {
        TreeMap newMap = new TreeMap();
        TreeMap oldMap = new TreeMap();
        MboRemote m;
        // Walks the records by index until getMbo returns null, which marks the end of the set.
        for (int i = 0; (m = getMbo(i)) != null; i++)
        {
            // Records marked for deletion appear in neither map.
            if (m.toBeDeleted())
                continue;
            HashMap n = new HashMap();
            HashMap o = new HashMap();
            for (String c : COMPARED)
            {
                n.put(c, m.getString(c));
                psdi.util.MaxType initial = m.getMboInitialValue(c);
                // A missing initial value stays null rather than becoming an empty string.
                o.put(c, initial == null ? null : initial.asString());
            }
            // Upper-casing with the root locale makes the key case-independent, so two columns
            // that differ only in case share one entry and the later one wins.
            String key = m.getString("viewcolumnname").toUpperCase(Locale.ROOT);
            newMap.put(key, n);
            // A newly added record has no load-time values, so it goes only into the new map; for
            // example, an added column A is in newMap but not in oldMap.
            if (!m.toBeAdded())
                oldMap.put(key, o);
        }
        // Index 0 holds the current values and index 1 the values at load time.
        return new TreeMap[] {newMap, oldMap};
    }
}
