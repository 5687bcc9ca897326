/*
 * Drops an index by name in two parts. The database index is dropped only when information_schema
 * lists it. The MAXSYSKEYS and MAXSYSINDEXES rows are deleted in every case.
 */
package psdi.dbmanage.statement;

import org.jdom.Element;

import psdi.dbmanage.Utility;

/**
 * The "drop_index" statement: drops the index "name" of the object "object" and its MAXSYSINDEXES
 * and MAXSYSKEYS rows.
 */
public class DropIndexStatement extends ChangeStatement
{
    public static final String NODENAME = "drop_index";

    public DropIndexStatement(Script script, Element fromElement)
    {
        super(NODENAME, script, fromElement);
    }

    public void validate() throws Exception
    {
        if (isNull("name"))
            throw new Exception("drop_index: name is required.");
    }

    public void run() throws Exception
    {
        String name = getString("name");
        // The match is on upper case, so "Ix1" is found as "IX1", dropped as "ix1", and its
        // metadata is deleted under "IX1".
        if (getConnection().getFrameworkData().exists(
            "select 1 from information_schema.indexes where upper(index_name) = " + Utility.quoteString(name.toUpperCase())))
            doSql("drop index " + name.toLowerCase());
        // These deletes run even when the index was not in the database, so leftover metadata is
        // still removed.
        doSql("delete from maxsyskeys where ixname = " + Utility.quoteString(name.toUpperCase()));
        doSql("delete from maxsysindexes where name = " + Utility.quoteString(name.toUpperCase()));
    }
}
