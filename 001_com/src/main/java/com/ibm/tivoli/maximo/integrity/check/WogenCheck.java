/*
 * Reports as NOWOGROUP warnings the work orders whose wogroup names no work order with the same
 * siteid.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that work order groups exist.
 */
public class WogenCheck extends QueryCheck
{
    public WogenCheck(DatabaseInformation mdi, ReportCollector ic)
    {
        // The self-join requires the group at the same site. A group number that exists only at
        // another site is still reported.
        super(mdi, ic, "Checking that work order groups exist",
              new String[] {"WORKORDER.WOGROUP", "WORKORDER.SITEID"},
              "select wonum from workorder w where wogroup is not null and not exists (select 1 from workorder g where g.wonum = w.wogroup and g.siteid = w.siteid)",
              "NOWOGROUP", true);
    }
}
