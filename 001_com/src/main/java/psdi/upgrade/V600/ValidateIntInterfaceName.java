/*
 * Reports interface names used by more than one maxiface row, then checks that interfaces using
 * MX5X internal objects are of the MX5X adapter type. The duplicate pass logs one error for each
 * distinct name and type pair. The second pass builds a map from integration point to internal
 * object, then walks every inbound and outbound point of every interface. Either pass can set the
 * error flag that execute returns.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.TreeSet;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

/** This rule checks for the duplicate interface Name. This interface name should be unique
 *
 */
public class ValidateIntInterfaceName extends ValidationRule
{

    public ValidateIntInterfaceName(CommonShell shell) throws Exception
    {
        super(shell);
    }

    /**
     * Returns true without doing any work; the checks run in execute.
     */
    public boolean process() throws Exception
    {
        return true;
    }

    public boolean execute() throws Exception
    {
        Statement stmt = null;
        ResultSet rSet = null;
        Validate validate = new Validate();
        TreeSet<String> dupcontrols = new TreeSet<String>();
        // The subquery restricts rows to names that appear more than once, whatever their
        // interface type.
        String sql  = "select ifacetype, ifacename   from maxiface  where ifacename in ( select ifacename from maxiface group by ifacename having count(*) > 1)";

        try
        {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(sql);
            while(rSet.next())
            {
                String ifaceName = rSet.getString("ifacename");
                String ifaceType  = rSet.getString("ifacetype");
                // TreeSet.add returns false for a pair already seen, so each name and type pair is
                // logged once. Example: rows (A,T1), (A,T2), (A,T1) log A:T1 and A:T2.
                if (dupcontrols.add(ifaceName + ":" + ifaceType))
                {
                    String[] params = {ifaceName,ifaceType };
                    logError(validate.getDisplayMessage("VALIDATEINTERFACENAME", params));
                    error = true;
                }
            }
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            if (rSet != null)
            {
                rSet.close();
            }
        }
        // Runs after the duplicate check, and its errors go to the same flag.
        validateforMX5XIntObjects();         
        return error;
    }

    //Checks for interfaces that use MX5X internal objects without being of the MX5X adapter type.
    //IfaceType => ifaceName => intorptName => IntObjectName
    private void validateforMX5XIntObjects()throws Exception
    {
        Statement stmt = null;
        ResultSet rSet = null;
        Validate validate = new Validate();
        HashMap<String, String>  intPoint2ObjectMap = new HashMap<String, String> ();
        String sqlForMap = "select intobjectname,intpointname from maxintpoint";
        try
        {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(sqlForMap);
            while(rSet.next())
            {
                String intobjname = rSet.getString("intobjectname");
                String intpointname = rSet.getString("intpointname");
                // Integration point names are the map keys; a repeated name keeps the object from
                // the last row read.
                intPoint2ObjectMap.put(intpointname, intobjname);
            }
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            if (rSet != null)
            {
                rSet.close();
            }
        }
        // The union covers both inbound and outbound points and drops identical rows, so a point
        // used in both directions by one interface is checked once.
        String sql = "select maxiface.ifacetype, maxiface.ifacename, intpointname   from maxiface  ,maxifacein   "
            + "where maxiface.ifacename=maxifacein.ifacename union "
            + "  select maxiface.ifacetype, maxiface.ifacename, intpointname   from maxiface  ,maxifaceout    "
            + "where maxiface.ifacename=maxifaceout.ifacename";
        try
        {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(sql);
            while(rSet.next())
            {
                String ifaceName = rSet.getString("ifacename");
                String ifaceType = rSet.getString("ifacetype");
                String intPointName = rSet.getString("intpointname");
                // A point with no maxintpoint row gives null here and is skipped.
                String intObjectName = intPoint2ObjectMap.get(intPointName);
                if(intObjectName==null) //no internal object known for this integration point
                {
                    continue;
                }
                if(mX5XIntObjectList.contains(intObjectName))
                {
                    // Errors are logged per row, so an interface using several MX5X points gets
                    // one error for each of them.
                    if(!MX5XAdapter.equals(ifaceType))
                    {
                        //By the time you are here it is not a MX5X Adapter
                        String[] params = {ifaceName,intObjectName };
                        error = true;
                        logError(validate.getDisplayMessage("VALIDATEMX5XINTOBJECTS", params));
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
            if (rSet != null)
            {
                rSet.close();
            }
        }
    }
}
