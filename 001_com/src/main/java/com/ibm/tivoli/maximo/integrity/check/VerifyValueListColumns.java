/*
 * Reports as NODOMAIN warnings the attributes whose domainid names no maxdomain domain, and offers
 * to clear it.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that attributes name existing domains.
 */
public class VerifyValueListColumns extends QueryCheck
{
    public VerifyValueListColumns(DatabaseInformation mdi, ReportCollector ic)
    {
        // The repair sets domainid to null on the rows whose objectname.attributename equals the
        // reported name. It leaves the attribute in place rather than deleting it.
        super(mdi, ic, "Checking that attributes name existing domains",
              new String[] {"MAXATTRIBUTE.DOMAINID", "MAXDOMAIN.DOMAINID"},
              "select objectname || '.' || attributename from maxattribute a where domainid is not null and not exists (select 1 from maxdomain d where d.domainid = a.domainid)",
              "NODOMAIN", true, "update maxattribute set domainid = null where objectname || '.' || attributename = ?");
    }
}
