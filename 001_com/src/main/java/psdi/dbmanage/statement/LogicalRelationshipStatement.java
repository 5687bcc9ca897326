/*
 * Records a logical relationship between two objects in the metadata tables. run looks among the
 * LOGICALRELATIONSHIP rows for the same object and target for one whose stored LRKEYS pairs equal
 * the given key lists, and updates its status, description and relnum if one is found. Otherwise
 * it takes max id plus one, inserts the relationship and then one LRKEYS row per key pair. Last, a
 * longdescription child replaces the stored long description keyed by that id. run indexes
 * targetKeys by the positions of keys, so it relies on validate having passed.
 */
package psdi.dbmanage.statement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The "logical_relationship" statement: the relationship from "object" (its "keys") to "targetobj"
 * (its "targetkeys", paired with the keys in order) with "status", "description" and "relnum" (or
 * "number"), kept in LOGICALRELATIONSHIP and its key pairs in LRKEYS. A relationship of the same
 * objects and key pairs is updated; a "longdescription" child is its long description.
 */
public class LogicalRelationshipStatement extends ChangeStatement
{
    public static final String NODENAME = "logical_relationship";

    public LogicalRelationshipStatement(Script script, Element fromElement)
    {
        super(NODENAME, script, fromElement);
    }

    public void validate() throws Exception
    {
        if (isNull("object") || isNull("targetobj") || isNull("keys") || isNull("targetkeys"))
            throw new Exception("logical_relationship: object, keys, targetobj and targetkeys are required.");
        // Keys are paired by position, so "A,B" with "X" would leave B unpaired; blanks are
        // dropped before counting, so "A,,B" counts as two.
        if (split(getString("keys")).size() != split(getString("targetkeys")).size())
            throw new Exception("logical_relationship: keys and targetkeys differ in number.");
    }

    public String toString()
    {
        return "logical_relationship " + getString("object") + " -> " + getString("targetobj");
    }

    /**
     * Splits on commas, trims, upper-cases and drops empty pieces, keeping order: " siteid ,
     * orgid," gives [SITEID, ORGID]. sameKeys compares these lists in order.
     */
    private static List<String> split(String keys)
    {
        List<String> l = new ArrayList<String>();
        for (String k : keys.split(","))
            if (k.trim().length() > 0)
                l.add(k.trim().toUpperCase());
        return l;
    }

    public void run() throws Exception
    {
        Connection con = getConnection().getConnection();
        String object = getString("object").toUpperCase();
        String target = getString("targetobj").toUpperCase();
        List<String> keys = split(getString("keys"));
        List<String> targetKeys = split(getString("targetkeys"));
        // relnum takes precedence whenever the attribute is present, even if blank; otherwise
        // number is used, which may be null.
        String relnum = isSet("relnum") ? getString("relnum") : getString("number");
        // A missing or blank status becomes UNVERIFIED; any other status is stored upper-cased.
        String status = isNull("status") ? "UNVERIFIED" : getString("status").toUpperCase();
        Long id = null;
        try (PreparedStatement ps = con.prepareStatement("select logicalrelationshipid from logicalrelationship where objectname = ? and targetobj = ?"))
        {
            ps.setString(1, object);
            ps.setString(2, target);
            try (ResultSet rs = ps.executeQuery())
            {
                // Stops at the first candidate whose key pairs match; candidates with other keys
                // are separate relationships, so several rows may link the same two objects.
                while (id == null && rs.next())
                    if (sameKeys(con, rs.getLong(1), keys, targetKeys))
                        id = rs.getLong(1);
            }
        }
        if (id != null)
        {
            try (PreparedStatement ps = con.prepareStatement("update logicalrelationship set status = ?, description = ?, relnum = ? where logicalrelationshipid = ?"))
            {
                ps.setString(1, status);
                ps.setString(2, getString("description"));
                ps.setString(3, relnum);
                ps.setLong(4, id);
                ps.executeUpdate();
            }
        }
        else
        {
            // No match: the new id is one more than the highest, e.g. 41 gives 42, and an empty
            // table gives 1.
            try (ResultSet rs = con.createStatement().executeQuery("select coalesce(max(logicalrelationshipid), 0) + 1 from logicalrelationship"))
            {
                rs.next();
                id = rs.getLong(1);
            }
            try (PreparedStatement ps = con.prepareStatement("insert into logicalrelationship (logicalrelationshipid, objectname, targetobj, status, description, relnum) values (?, ?, ?, ?, ?, ?)"))
            {
                ps.setLong(1, id);
                ps.setString(2, object);
                ps.setString(3, target);
                ps.setString(4, status);
                ps.setString(5, getString("description"));
                ps.setString(6, relnum);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = con.prepareStatement("insert into lrkeys (logicalrelationshipid, parentkey, targetkey) values (?, ?, ?)"))
            {
                // One row per pair, written in the order of the keys list.
                for (int i = 0; i < keys.size(); i++)
                {
                    ps.setLong(1, id);
                    ps.setString(2, keys.get(i));
                    ps.setString(3, targetKeys.get(i));
                    ps.executeUpdate();
                }
            }
        }
        // Runs after both the update and the insert path; delete then insert leaves exactly one
        // long description row for this id.
        Element ld = getElement().getChild("longdescription");
        if (ld != null)
        {
            try (PreparedStatement ps = con.prepareStatement("delete from longdescription where ldownertable = 'LOGICALRELATIONSHIP' and ldownercol = 'DESCRIPTION' and ldkey = ?"))
            {
                ps.setLong(1, id);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = con.prepareStatement("insert into longdescription (ldownertable, ldownercol, ldkey, ldtext) values ('LOGICALRELATIONSHIP', 'DESCRIPTION', ?, ?)"))
            {
                ps.setLong(1, id);
                ps.setString(2, ld.getText());
                ps.executeUpdate();
            }
        }
    }

    /**
     * Reads the stored pairs of the relationship in lrkeysid order, upper-cased, and matches only
     * when both lists are equal element by element; the same pairs in another order, or a subset,
     * do not match.
     */
    private static boolean sameKeys(Connection con, long id, List<String> keys, List<String> targetKeys) throws Exception
    {
        List<String> storedKeys = new ArrayList<String>();
        List<String> storedTargetKeys = new ArrayList<String>();
        try (PreparedStatement ps = con.prepareStatement("select parentkey, targetkey from lrkeys where logicalrelationshipid = ? order by lrkeysid"))
        {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    storedKeys.add(rs.getString(1).toUpperCase());
                    storedTargetKeys.add(rs.getString(2).toUpperCase());
                }
            }
        }
        return storedKeys.equals(keys) && storedTargetKeys.equals(targetKeys);
    }
}
