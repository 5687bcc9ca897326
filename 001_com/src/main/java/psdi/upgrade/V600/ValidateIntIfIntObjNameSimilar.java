/*
 * Reports interfaces whose own internal object matches none of the internal objects of their
 * inbound integration points. Each joined row pairs an interface with one inbound point's object.
 * A per-interface map holds the matching object name once any row matches, or the "-" marker while
 * none has. Interfaces still holding the marker after all rows are listed in one error. Interfaces
 * whose object is in the MX5X list are skipped, and the query leaves out interfaces with no
 * internal object.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

/** This Validation checks that the Internal Object name of an Interface matches the Internal Object name of one of its inbound integration points. In case it's not we throw an error
 *
 */
public class ValidateIntIfIntObjNameSimilar extends ValidationRule
{

    /**
     * Stored for an interface while none of its inbound points has matched its internal object.
     */
    String keySep = "-";
    String colonSep = ":";

    public ValidateIntIfIntObjNameSimilar(CommonShell shell) throws Exception
    {
        super(shell);
    }

    /**
     * Returns true without doing any work; the check itself runs in execute.
     */
    public boolean process() throws Exception
    {
        return true;
    }

    public boolean execute() throws Exception
    {
        Statement stmt = null;
        ResultSet rSet = null;
        StringBuffer result = new StringBuffer();
        error = false;
        Validate validate = new Validate();
        String sql = "select mx.intobjectname as ifaceintobjectname, it.intobjectname as intpointobjectname, mx.ifacename, mx.ifacetype " +
				"from maxiface mx, maxifacein mxi, maxintpoint it " +
				" where mx.ifacename = mxi.ifacename and mx.ifacetype = mxi.ifacetype and mxi.intpointname = it.intpointname and mx.intobjectname is not null "
				+ " order by mx.ifacetype, mx.ifacename";
        HashMap<String, String> intPointObjNameMap = new HashMap<String, String>();
        try
        {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(sql);
            while(rSet.next())
            {
                String ifaceIntObjectName = rSet.getString("ifaceintobjectname");
                String intPointObjectName = rSet.getString("intpointobjectname");
                String ifaceName = rSet.getString("ifaceName");
                // The key is the interface name alone, so same-named interfaces of different types
                // share one map entry.
                String key = ifaceName;
                if(mX5XIntObjectList.contains(ifaceIntObjectName))
                {
                    continue;
                }
                // The first row sets the initial value; later rows can only replace the marker
                // with a match, never the reverse. Example: interface X has object A and rows with
                // point objects B, then A. B stores "-", then A replaces it with "A", so X is not
                // reported.
                if(intPointObjNameMap.get(key)==null)
                {
                    if(ifaceIntObjectName.equals(intPointObjectName))
                    {
                        intPointObjNameMap.put(key, intPointObjectName);
                    }
                    else
                    {
                        intPointObjNameMap.put(key, keySep);
                    }
                }
                else
                {
                    if(ifaceIntObjectName.equals(intPointObjectName))
                    {
                        intPointObjNameMap.put(key, intPointObjectName);
                    }
                }
            }
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
        Set<String> keySet = intPointObjNameMap.keySet();
        Iterator<String> keyWalker = keySet.iterator();
        while(keyWalker.hasNext())
        {
            String key = keyWalker.next();
            // Map iteration order is not sorted, so the names appear in no fixed order.
            if(intPointObjNameMap.get(key).equals(keySep))
            {
                result.append(", "+ key);
                error = true;
            }
        }
        // Each name already carries a ", " prefix, so the list follows the message text directly.
        String resultMsg = validate.getDisplayMessage("VALIDATEIFINTOBJNAMESIMILAR")+ result.toString();
        if(error)
        {
            logError(resultMsg);
        }

        return error;
    }
}
