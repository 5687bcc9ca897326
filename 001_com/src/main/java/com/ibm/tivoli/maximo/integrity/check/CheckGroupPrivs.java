/*
 * Finds APPLICATIONAUTH grants whose application and option pair has no SIGOPTION row, and passes
 * a delete statement for them.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that group privileges name existing options.
 */
public class CheckGroupPrivs extends QueryCheck
{
    public CheckGroupPrivs(DatabaseInformation mdi, ReportCollector ic)
    {
        // Rows come back as GROUPNAME.APP.OPTIONNAME, such as MAXADMIN.WOTRACK.OLDOPT; the delete
        // compares the same joined string to its ? parameter, so one string addresses one grant.
        super(mdi, ic, "Checking that group privileges name existing options",
              new String[] {"APPLICATIONAUTH.GROUPNAME", "APPLICATIONAUTH.APP", "APPLICATIONAUTH.OPTIONNAME"},
              "select groupname || '.' || app || '.' || optionname from applicationauth a where not exists (select 1 from sigoption s where s.app = a.app and s.optionname = a.optionname)",
              "BADGROUPPRIV", true, "delete from applicationauth where groupname || '.' || app || '.' || optionname = ?");
    }
}
