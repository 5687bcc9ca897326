/*
 * Reports group memberships in groupuser whose groupname matches no maxgroup row as NOTAGROUP
 * warnings, and offers to delete them.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that users belong to existing groups.
 */
public class MaxUserGroupsAreGroups extends QueryCheck
{
    public MaxUserGroupsAreGroups(DatabaseInformation mdi, ReportCollector ic)
    {
        // The repair binds the reported userid.groupname string and deletes the groupuser rows
        // whose concatenated key equals it. This is the same statement the user check uses.
        super(mdi, ic, "Checking that users belong to existing groups",
              new String[] {"GROUPUSER.GROUPNAME", "MAXGROUP.GROUPNAME"},
              "select userid || '.' || groupname from groupuser g where not exists (select 1 from maxgroup m where m.groupname = g.groupname)",
              "NOTAGROUP", true, "delete from groupuser where userid || '.' || groupname = ?");
    }
}
