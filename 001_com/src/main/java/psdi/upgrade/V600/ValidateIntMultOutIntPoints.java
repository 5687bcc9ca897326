/*
 * Logs one error listing the interfaces that have more than one outbound integration point,
 * ignoring rows of the MX5X adapter type. The query returns every outbound row of each such
 * interface, and a sorted set collapses repeats so each interface name appears once.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.TreeSet;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

/** This Validation will make sure that for a particular interface there is only one outbound intpoint associated 
 */
public class ValidateIntMultOutIntPoints extends ValidationRule
{

    public ValidateIntMultOutIntPoints(CommonShell shell) throws Exception
    {
        super(shell);
    }

    public boolean execute() throws Exception
    {
        Statement stmt = null;
        ResultSet rSet = null;	
        error = false;
        Validate validate = new Validate();
        TreeSet<String> ifaceset = new TreeSet<String>();
        String sql = "select ifacename, intpointname, ifacetype  from maxifaceout where ifacename in ( "
                + "select ifacename from maxifaceout group by ifacename having count(*) > 1)" ;
        try
        {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(sql);
            while(rSet.next())
            {
                String ifaceName = rSet.getString("ifacename");
                String ifaceType = rSet.getString("ifacetype");
                // The count in the query includes MX5X rows, so an interface with one MX5X row and
                // one other row is still listed through the other row.
                if(ifaceType.equals(super.MX5XAdapter)){continue;}
                // The ", " prefix is part of the stored value, so sorting and removing repeats
                // work on the prefixed name. toString then wraps the list in brackets, for example
                // "[, A, , B]".
                ifaceset.add(", "+ifaceName);
                error = true;                
            }
        }
        finally
        {
            if(stmt!=null)
            {
                stmt.close();
            }
        }
        if(error)
        {
            String resultMsg = validate.getDisplayMessage("VALIDATEMULTIOUTINTPOINTS")+ifaceset.toString();
            logError(resultMsg);
        }
        return error;
    }
}
