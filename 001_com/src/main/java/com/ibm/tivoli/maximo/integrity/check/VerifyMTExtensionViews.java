/*
 * Reports as NOEXTVIEW errors the tables with an extension table whose uppercased name has no
 * user_views entry. It runs only on multitenant databases.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

import java.sql.SQLException;

/**
 * Checking the extension views of a multitenant database.
 */
public class VerifyMTExtensionViews extends QueryCheck
{
    public VerifyMTExtensionViews(DatabaseInformation mdi, ReportCollector ic)
    {
        // The comparison uppercases tablename because the view names in user_views are matched as
        // stored.
        super(mdi, ic, "Checking the extension views of a multitenant database",
              new String[] {"MAXTABLE.EXTTABLENAME", "USER_VIEWS.VIEW_NAME"},
              "select tablename from maxtable where exttablename is not null and upper(tablename) not in (select view_name from user_views)",
              "NOEXTVIEW", false);
    }

    /**
     * Testing isMTEnabled first skips the metadata lookups entirely on databases that are not
     * multitenant.
     */
    public boolean conditionsCheck() throws SQLException
    {
        return di.isMTEnabled() && super.conditionsCheck();
    }
}
