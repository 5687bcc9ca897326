/*
 * Runs two checks on integration points. The first groups maxintpoint by internal object and
 * direction. It reports as errors each non-MX5X object with more than one inbound or more than one
 * outbound point, with MXINVBAL exempt. The second lists the integration points of MXINVBAL and
 * warns about any that is not one of its four known points. Only the first check affects the
 * returned flag.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.TreeSet;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

public class ValidateIntPoint extends ValidationRule
{
    /**
     * The internal object allowed several points per direction, followed by its four expected
     * integration points.
     */
    String INVBALANCES = "MXINVBAL";
    String INVINBOUND  = "MXINVBALIN";
    String INVOUTBOUND = "MXINVBALOUT";
    String INVBALRESPONSE = "MXINVBALRESPONSE";
    String INVBALQUERY = "MXINVBALQUERY";


    public ValidateIntPoint(CommonShell shell) throws Exception
    {
        super(shell);
    }

    public boolean execute() throws Exception
    {
        Statement stmt = null;
        ResultSet rSet = null;
        error = false;
        TreeSet<String> inboundSet = new TreeSet<String>();
        TreeSet<String> outboundSet = new TreeSet<String>();
        // Each row is one object and direction pair with more than one point, so an object can
        // land in both sets.
        String sql = "select  intobjectname, isinbound from maxintpoint  group by intobjectname, isinbound  having count(*)>1 ";
        Validate validate = new Validate();
        stmt = getDbConnection().createStatement();
        rSet = stmt.executeQuery(sql);
        try
        {
            while (rSet.next())
            {
                String key = null;
                // JDBC getBoolean reads SQL NULL as false, so such rows take the outbound branch.
                boolean inbound = rSet.getBoolean("isinbound");
                key = rSet.getString("intobjectname");
                if(mX5XIntObjectList.contains(key)){continue;}
                if(inbound)
                {
                    if(!checkForSpeialCase(key))
                    {
                        inboundSet.add(key);
                        error = true;
                    }
                }
                else if(!inbound)
                {
                    if(!checkForSpeialCase(key))
                    {
                        error = true;
                        outboundSet.add(key);
                    }
                }
            }
        }
        finally
        {
            if(stmt!=null)
            {
                stmt.close();
            }
        }
        // Errors are logged after the statement closes, inbound first, each set in sorted order.
        if(error)
        {
            Iterator<String> inWalker = inboundSet.iterator();
            while(inWalker.hasNext())
            {
                String[] params = {inWalker.next()};
                logError(validate.getDisplayMessage("VALIDATEINTPOINTIN",params));
            }
            Iterator<String> outWalker = outboundSet.iterator();
            while(outWalker.hasNext())
            {
                String[] params = {outWalker.next()};
                logError(validate.getDisplayMessage("VALIDATEINTPOINTOUT",params));
            }
        }
        // Reuses the same variables for a second statement once the first is closed; the literal
        // here is the same object name as INVBALANCES.
        sql = "select intpointname, intobjectname from maxintpoint where intobjectname='MXINVBAL' ";
        try{
        stmt = getDbConnection().createStatement();
        rSet = stmt.executeQuery(sql);
        while(rSet.next())
        {
            String intPointname = rSet.getString("intpointname");
            //the known MXINVBAL integration points need no warning
            if(intPointname.equals(INVINBOUND) || intPointname.equals(INVOUTBOUND) || intPointname.equals(INVBALRESPONSE) || intPointname.equals(INVBALQUERY)){}
            else{ //Any other integration point on MXINVBAL gets a warning
                String[] params = {intPointname};
                logWarning(validate.getDisplayMessage("VALIDATEINTPOINTWARN",params));
            }
        }
        }finally{
            if(stmt!=null)
            {
                stmt.close();
            }
        }
        return error;
    }

    /**
     * Returns true only for an exact, case-sensitive match on MXINVBAL.
     */
    private boolean checkForSpeialCase(String objName)
    {
        //MXINVBAL may have several integration points in the same direction
        if(objName.equals(INVBALANCES))
        {
            return true;
        }
        return false;
    }

}
