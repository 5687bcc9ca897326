package psdi.app.pm.virtual;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The key data (PMNUM, SITEID) of PM records, collected in the caller's thread so that a
 * background job can read the records again in its own: of one PM, or of the selected PMs of a
 * set (all of the set when none is selected).
 */
class KeyDataCollector implements Enumeration<Map<String, String>>
{
    private final Enumeration<Map<String, String>> keys;

    KeyDataCollector(MboRemote pm) throws MXException, RemoteException
    {
        // This yields a single key.
        Vector<Map<String, String>> v = new Vector<Map<String, String>>();
        v.add(key(pm));
        keys = v.elements();
    }

    KeyDataCollector(MboSetRemote pmSet) throws MXException, RemoteException
    {
        Vector<Map<String, String>> v = new Vector<Map<String, String>>();
        Vector selection = pmSet.getSelection();
        // Selected records take precedence. A null or empty selection falls back to every record
        // the set returns.
        if (selection != null && !selection.isEmpty()) {
            for (Object pm : selection)
                v.add(key((MboRemote) pm));
        } else {
            MboRemote pm;
            // The loop runs until getMbo returns null, which can fetch every record of the set.
            for (int i = 0; (pm = pmSet.getMbo(i)) != null; i++)
                v.add(key(pm));
        }
        keys = v.elements();
    }

    private static Map<String, String> key(MboRemote pm) throws MXException, RemoteException
    {
        // Only the PMNUM and SITEID strings are kept, not the record.
        Map<String, String> key = new HashMap<String, String>();
        key.put("PMNUM", pm.getString("PMNUM"));
        key.put("SITEID", pm.getString("SITEID"));
        return key;
    }

    public boolean hasMoreElements()
    {
        return keys.hasMoreElements();
    }

    public Map<String, String> nextElement()
    {
        // This throws NoSuchElementException once all keys have been returned.
        return keys.nextElement();
    }
}
