/*
 * Checks external-system configuration in two passes. It first assumes failure and clears the
 * error flag only if an endpoint named MXXMLFILE exists; otherwise it logs an error. It then joins
 * external systems to their endpoints and handlers. It logs a warning for each non-MX5X system
 * whose handler is IFACETABLE or FLATFILE, and these warnings do not change the returned flag.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.Statement;

import psdi.configure.CommonShell;
import psdi.configure.Validate;

/** This validation will check for the External System handler Information
 *
 */
public class ValidateIntExtSysHandler extends ValidationRule
{

    public ValidateIntExtSysHandler(CommonShell shell) throws Exception
    {
        super(shell);
    }

    public boolean execute() throws Exception
    {
        Statement stmt = null;
        ResultSet rSet = null;
        String xmlHandler = "MXXMLFILE";
        String ifaceTableHandler = "IFACETABLE";
        String iflatFileHandler = "FLATFILE";
        // Starts as true so that a missing MXXMLFILE endpoint is the failure case; the loop below
        // is the only place that clears it.
        error = true;
        Validate validate = new Validate();
        String sql = "select endpointname from maxendpoint where endpointname='MXXMLFILE'";
        try
        {
            stmt = getDbConnection().createStatement();
            rSet = stmt.executeQuery(sql);

            while(rSet.next())
            {

                if(rSet.getString("endpointname").equals(xmlHandler))
                {
                    error = false;
                }
            }

            // The first result set is closed before the same statement runs the join query.
            rSet.close();
            sql = "select ext.extsysname as extsys,  enpt.endpointname as endpoint, hnd.handlername as handler," +
					" ext.ifacetype as ifacetype  " +
					" from maxextsystem ext ,maxendpoint enpt, maxhandler hnd where ext.endpointname= enpt.endpointname and enpt.handlername= hnd.handlername";
            rSet = stmt.executeQuery(sql);

            while(rSet.next())
            {
                String handler = rSet.getString("handler");
                String ifaceType = rSet.getString("ifacetype");
                // MX5X adapter systems are skipped whatever their handler is.
                if(ifaceType.equals(super.MX5XAdapter)){continue;}
                if(handler.equals(ifaceTableHandler) || handler.equals(iflatFileHandler))
                {
                    logWarning(validate.getDisplayMessage("VALIDATEEXTSYSHANDLERWARN",
							constParams(rSet.getString("extsys"), rSet.getString("endpoint"))));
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

        // Decided only by the endpoint lookup; the handler warnings above have no effect on it.
        if(error)
        {
            logError(validate.getDisplayMessage("XMLFILEENDNOTFOUND"));
        }
        return error;
    }
}
