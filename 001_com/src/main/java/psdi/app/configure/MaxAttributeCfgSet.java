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

/** The attribute configuration records of an object (MAXATTRIBUTECFG). */
public class MaxAttributeCfgSet extends MboSet implements MaxAttributeCfgSetRemote
{
    /**
     * The columns compared by getTreeMaps between current and load-time values. A column added
     * here has its changes reported too.
     */
    private static final String[] COMPARED = {"ATTRIBUTENAME", "COLUMNNAME", "MAXTYPE", "LENGTH", "SCALE", "REQUIRED", "PERSISTENT"};
    private boolean bypassSameasPush;

    public MaxAttributeCfgSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxAttributeCfg(ms);
    }

    /** The record of the attribute (not marked removed), or null. */
    public MboRemote attributeExists(String attributeName) throws MXException, RemoteException
    {
        // Case-insensitive match. Records marked R or to be deleted are skipped, so a removed
        // attribute reads as absent.
        return find("attributename", attributeName);
    }

    /** The record whose column is the one named (not marked removed), or null. */
    public MboRemote columnExists(String columnName) throws MXException, RemoteException
    {
        return find("columnname", columnName);
    }

    private MboRemote find(String attr, String value) throws MXException, RemoteException
    {
        MboRemote m;
        // Loops until getMbo returns null, so every row in the set is fetched.
        for (int i = 0; (m = getMbo(i)) != null; i++)
            if (!m.toBeDeleted() && !m.getString("changed").equals("R") && m.getString(attr).equalsIgnoreCase(value))
                return m;
        return null;
    }

    /** The search conditions are dropped so that every attribute is validated. */
    public void resetForObjectValidation() throws MXException, RemoteException
    {
        resetQbe();
    }

    public boolean LDOwnerExists() throws MXException, RemoteException
    {
        MboRemote m;
        for (int i = 0; (m = getMbo(i)) != null; i++)
            if (!m.toBeDeleted() && m.getBoolean("isldowner"))
                return true;
        return false;
    }

    public boolean textSearchAttrExists() throws MXException, RemoteException
    {
        MboRemote m;
        // Unlike find, records marked R still count here. The search type is compared
        // case-insensitively.
        for (int i = 0; (m = getMbo(i)) != null; i++)
            if (!m.toBeDeleted() && m.getString("searchtype").equalsIgnoreCase("TEXT"))
                return true;
        return false;
    }

    /** The name cut to the longest database name (the check flag is not used here). */
    public String getValidName(String name, boolean check) throws MXException, RemoteException
    {
        // Keeps the first characters only; for example, a limit of 3 turns "ABCDE" into "ABC".
        return name.length() > ConfigureService.MAX_NAME_LENGTH ? name.substring(0, ConfigureService.MAX_NAME_LENGTH) : name;
    }

    /** The new values and the values at load time of the compared columns, by column (or attribute) name. */
    public TreeMap[] getTreeMaps() throws MXException, RemoteException
    {
        TreeMap newMap = new TreeMap();
        TreeMap oldMap = new TreeMap();
        MboRemote m;
        for (int i = 0; (m = getMbo(i)) != null; i++)
        {
            // Removed or deleted records appear in neither map.
            if (m.toBeDeleted() || m.getString("changed").equals("R"))
                continue;
            HashMap n = new HashMap();
            HashMap o = new HashMap();
            for (String c : COMPARED)
            {
                n.put(c, m.getString(c));
                psdi.util.MaxType initial = m.getMboInitialValue(c);
                // Null when the column had no load-time value.
                o.put(c, initial == null ? null : initial.asString());
            }
            // Keyed by the upper-cased column name, or by the attribute name when the record has
            // no column.
            String key = (m.isNull("columnname") ? m.getString("attributename") : m.getString("columnname")).toUpperCase(Locale.ROOT);
            newMap.put(key, n);
            // New records go only into the new map, so a key missing from the old map marks an
            // added attribute.
            if (!m.toBeAdded())
                oldMap.put(key, o);
        }
        // Index 0 holds the current values and index 1 the load-time values. Both are TreeMaps, so
        // their keys come out sorted.
        return new TreeMap[] {newMap, oldMap};
    }

    /**
     * Adds the unique-id column of a new table (BIGINT, required) when the table has no such attribute; null adds
     * nothing.
     */
    public void loadCreateTable(String uniqueColumn) throws MXException, RemoteException
    {
        // Does nothing when the column already exists (matched case-insensitively), so a second
        // call adds nothing.
        if (uniqueColumn == null || columnExists(uniqueColumn) != null)
            return;
        // The owner's objectname and entityname are copied onto the new attribute.
        MboRemote owner = getOwner();
        MboRemote attr = addAtEnd(2L);
        attr.setValue("objectname", owner.getString("objectname"), 11L);
        attr.setValue("attributename", uniqueColumn, 11L);
        attr.setValue("columnname", uniqueColumn, 11L);
        attr.setValue("entityname", owner.getString("entityname"), 11L);
        attr.setValue("maxtype", "BIGINT", 11L);
        // 19 digits cover every signed 64-bit value.
        attr.setValue("length", 19, 11L);
        attr.setValue("required", true, 11L);
        attr.setValue("persistent", true, 11L);
        attr.setValue("userdefined", true, 11L);
        attr.setValue("changed", "I", 11L);
    }

    /** Adds the language column (UPPER, length 4) of a table. */
    public void addLanguageColumn(String columnName) throws MXException, RemoteException
    {
        // Unlike loadCreateTable, there is no existence check, so each call adds another record.
        // It is also not set as required.
        MboRemote owner = getOwner();
        MboRemote attr = addAtEnd(2L);
        attr.setValue("objectname", owner.getString("objectname"), 11L);
        attr.setValue("attributename", columnName, 11L);
        attr.setValue("columnname", columnName, 11L);
        attr.setValue("entityname", owner.getString("entityname"), 11L);
        attr.setValue("maxtype", "UPPER", 11L);
        attr.setValue("length", 4, 11L);
        attr.setValue("persistent", true, 11L);
        attr.setValue("changed", "I", 11L);
    }

    public void setBypassSameasPush(boolean bypass)
    {
        bypassSameasPush = bypass;
    }
}
