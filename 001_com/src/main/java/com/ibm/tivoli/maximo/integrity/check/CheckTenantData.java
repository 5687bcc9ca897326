/*
 * Base for checks that must run once per tenant when multi-tenancy is enabled. check calls
 * checkPerConnection once on the plain connection, or on the shared MTConnection once per selected
 * context, master first and then the rest in TreeSet order, setting currentTenant before each
 * call. reportProblem and getTenantClause read currentTenant, so they give tenant-specific results
 * only while checkPerConnection is running.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ICConstants;
import com.ibm.tivoli.maximo.integrity.IntegrityCheck;
import com.ibm.tivoli.maximo.integrity.Repair;
import com.ibm.tivoli.maximo.integrity.Report;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public abstract class CheckTenantData extends IntegrityCheck implements ICConstants
{

    /**
     * Current tenant that this test is looking at.
     */
    protected MTContext currentTenant = null;
    
    public CheckTenantData(DatabaseInformation mdi, ReportCollector ic)
    {
        super(mdi, ic);
    }

    public void check() throws Exception
    {
        if (di.isMTEnabled())
        {
            MTConnection mtc = di.getMTConnection();
            try
            {
                // The contexts are copied into a TreeSet so master can be removed without altering
                // di's collection and the remaining contexts iterate in sorted order.
                TreeSet<MTContext> selected = new TreeSet<MTContext>(di.getSelectedUsers());
                // the master context is always checked first
                if (selected.contains(MTContext.MASTER))
                {
                    currentTenant = MTContext.MASTER;
                    Logger.getLogger("IC.tenant").info(currentTenant);
                    mtc.setTargetContext(currentTenant);
                    checkPerConnection(mtc);
                    selected.remove(MTContext.MASTER);
                }
                for (MTContext c : selected)
                {
                    currentTenant = c;
                    Logger.getLogger("IC.tenant").info(c);
                    mtc.setTargetContext(c);
                    checkPerConnection(mtc);
                }
            }
            finally 
            {
                // The target context is reset even if a check throws, but currentTenant keeps the
                // last context it was set to.
                mtc.setTargetContext(null);
                Logger.getLogger("IC.tenant").info(null);
            }
        }
        else
        {
            // In non-MT mode currentTenant stays null, so reported messages carry a null context.
            checkPerConnection(di.getConnection());
        }
    }
    
    public abstract void checkPerConnection(Connection c) throws Exception;
    /* (non-Javadoc)
     * @see com.ibm.tivoli.maximo.integrity.IntegrityCheck#reportProblem(com.ibm.tivoli.maximo.integrity.Report)
     */
    protected void reportProblem(Report report) throws Exception
    {
        // A repair is wrapped so it targets the tenant in which the problem was found; a report
        // without a repair keeps a null repair.
        Repair repair = report.getRepair();
        TenantSpecificRepair tsr = null;
        if (repair != null)
        {
            tsr = new TenantSpecificRepair(currentTenant, repair,di);
        }
        report.setRepair(tsr);
        report.getMessage().setContext(currentTenant);
        super.reportProblem(report);
    }

    /**
     * returns where clause on tenant id if in MT mode.
     */
    protected String getTenantClause( String tableAlias) throws SQLException
    {
        if (di.isMTEnabled())
        {
            
            if (tableAlias != null)
            {
                // For example, alias "m" and tenant id 5 give " and m.tenantid = 5"; the leading "
                // and " means the caller's query must already contain a WHERE clause.
                return " and " + tableAlias + ".tenantid = " + currentTenant.getTenantID();
            }
            else
            {
                return " and tenantid = " + currentTenant.getTenantID();
            }
        }
        else
        {
            return "";
        }
    }
    protected String getTenantClause() throws SQLException
    {
        // The cast selects the String overload, which produces the clause without an alias.
        return getTenantClause((String) null);
    }
}
