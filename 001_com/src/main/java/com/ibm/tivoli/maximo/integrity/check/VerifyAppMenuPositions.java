/*
 * Reports each maxmenu position shared by several entries as a DUPMENUPOSITION warning. No repair
 * is offered.
 */
package com.ibm.tivoli.maximo.integrity.check;

import com.ibm.tivoli.maximo.integrity.DatabaseInformation;
import com.ibm.tivoli.maximo.integrity.ReportCollector;

/**
 * Checking that menu positions are unique.
 */
public class VerifyAppMenuPositions extends QueryCheck
{
    public VerifyAppMenuPositions(DatabaseInformation mdi, ReportCollector ic)
    {
        // Grouping means a set of duplicates yields one row. For example, three entries with the
        // same type, app, position and subposition give one name such as type.app.3.1.
        super(mdi, ic, "Checking that menu positions are unique",
              new String[] {"MAXMENU.POSITION", "MAXMENU.SUBPOSITION"},
              "select menutype || '.' || moduleapp || '.' || position || '.' || subposition from maxmenu group by menutype, moduleapp, position, subposition having count(*) > 1",
              "DUPMENUPOSITION", true);
    }
}
