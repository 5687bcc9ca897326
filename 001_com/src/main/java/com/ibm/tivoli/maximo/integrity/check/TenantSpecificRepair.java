/*
 * Wraps another repair so that it runs against the tenant where its problem was found. It switches
 * the multitenant connection's target context around the inner repair and clears it afterwards.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;
import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.Repair;

/**
 * A repair that runs in the tenant context its problem was found in.
 */
public class TenantSpecificRepair implements Repair
{
    private final MTContext tenant;
    private final Repair repair;
    private final DatabaseInformation di;

    public TenantSpecificRepair(MTContext tenant, Repair repair, DatabaseInformation di)
    {
        this.tenant = tenant;
        this.repair = repair;
        this.di = di;
    }

    public void doRepair() throws Exception
    {
        // Without a tenant, or when the database is not multitenant, the repair runs as is,
        // without touching any connection context.
        if (tenant == null || !di.isMTEnabled())
        {
            repair.doRepair();
            return;
        }
        MTConnection mtc = di.getMTConnection();
        mtc.setTargetContext(tenant);
        try
        {
            repair.doRepair();
        }
        finally
        {
            // Resetting in finally clears the target context even when the repair throws, so later
            // work does not run against this tenant.
            mtc.setTargetContext(null);
        }
    }
}
