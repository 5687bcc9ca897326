/*
 * Reports group memberships in groupuser whose userid matches no maxuser row as NOTAUSER warnings,
 * and offers to delete them.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that group members are existing users.
 */
public class CheckUserPrivs extends QueryCheck
{
    public CheckUserPrivs(DatabaseInformation mdi, ReportCollector ic)
    {
        // The repair statement binds the reported userid.groupname string and deletes the
        // groupuser rows whose concatenated key equals it, so it reuses the key format of the
        // query.
        super(mdi, ic, "Checking that group members are existing users",
              new String[] {"GROUPUSER.USERID", "MAXUSER.USERID"},
              "select userid || '.' || groupname from groupuser g where not exists (select 1 from maxuser u where u.userid = g.userid)",
              "NOTAUSER", true, "delete from groupuser where userid || '.' || groupname = ?");
    }
}
