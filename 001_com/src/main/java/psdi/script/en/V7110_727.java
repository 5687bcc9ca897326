/*
 * Adds a required, persistent YORN attribute named SWAPPED to the ACTCIRELATION and RELATIONRULES
 * objects, with search type EXACT, default '0' and attribute number 990. It does this by inserting
 * matching rows into both maxattribute and maxattributecfg. If a maxvars row named ITIC710_HF4
 * exists, that variable is deleted instead and no attribute rows are written. The insert branches
 * differ by database only in how new maxattributeid values are produced. After inserting, each
 * branch flags the configuration rows, commits, and calls runConfigRestoreAndDrop.
 */
package psdi.script.en;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

/**
 * Upgrade step whose constructor only passes the connection to AutoUpgradeTemplate; init names the
 * script and process runs setup, which does all the database work.
 */
public class V7110_727 extends AutoUpgradeTemplate implements UpgConstants
{
    public V7110_727(Connection con) throws Exception
    {
        super(con);
    }

    /**
     * Only sets the script name; no text search or configuration helper is prepared, unlike
     * scripts that adjust search indexes.
     */
    protected void init() throws Exception
    {
        scriptFileName = "V7110_727";
    }

    protected void process() throws Exception
    {
    	setup();	
    }
    
    /**
     * Takes exactly one branch: the ITIC710_HF4 cleanup when that variable row is found, otherwise
     * the insert branch matching dbIn. If dbIn matches none of the Oracle, DB2 or SQL Server
     * constants, nothing is written or committed.
     */
    private void setup() throws Exception{
    
    	// When this check succeeds, none of the SWAPPED rows are added on this run, even if they
    	// are absent.
    	if (util.rowFound("Select 1 from maxvars where varname='ITIC710_HF4'"))
        {
            // The maxvars row is deleted before its maxvartype entry, and both deletes are
            // committed together by the following commit.
            executeSql("delete from maxvars where varname='ITIC710_HF4' ");
            executeSql("delete from maxvartype where varname='ITIC710_HF4' ");
            executeSql("commit");
        }
        else if (dbIn == dbOra)
        {
            // Oracle branch: maxattribute rows take their id from maxattributeseq.nextval and
            // maxattributecfg rows from maxattributecfgseq.nextval, so the two tables' ids come
            // from separate counters.
            executeSql("insert into maxattribute (localizable, esigenabled, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'A flag to indicate that the relationship has been swapped.', 0, 'ACTCIRELATION', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0,990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'ACTCIRELATION', 0, maxattributeseq.nextval) ");
            // The cfg copy repeats the maxattribute values and adds changed='N', which the update
            // for this attribute further down overwrites with 'I'.
            executeSql("insert into maxattributecfg (localizable, esigenabled, changed, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'N', 'A flag to indicate that the relationship has been swapped.', 0, 'ACTCIRELATION', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0, 990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'ACTCIRELATION', 0, maxattributecfgseq.nextval)");
            executeSql("insert into maxattribute (localizable, esigenabled, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'A flag to indicate that the relationship has been swapped.', 0, 'RELATIONRULES', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0, 990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'RELATIONRULES', 0, maxattributeseq.nextval)");
            executeSql("insert into maxattributecfg (localizable, esigenabled, changed, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'N', 'A flag to indicate that the relationship has been swapped.', 0, 'RELATIONRULES', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0, 990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'RELATIONRULES', 0, maxattributecfgseq.nextval)");
            // Object rows get changed='A' and the new attribute rows changed='I'; these flags are
            // committed before runConfigRestoreAndDrop is called.
            executeSql("update maxobjectcfg set changed='A' where objectname='RELATIONRULES'");
            executeSql("update maxattributecfg set changed='I' where objectname='RELATIONRULES' and attributename='SWAPPED'");
            executeSql("update maxobjectcfg set changed='A' where objectname='ACTCIRELATION'");
            executeSql("update maxattributecfg set changed='I' where objectname='ACTCIRELATION' and attributename='SWAPPED'");
            executeSql("commit");
            runConfigRestoreAndDrop();
        }
        else if (dbIn == dbDB2)
        {
            // DB2 branch: the same rows and flags as the Oracle branch, using DB2's "nextval for
            // sequence" form in place of sequence.nextval.
            executeSql("insert into maxattribute (localizable, esigenabled, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'A flag to indicate that the relationship has been swapped.', 0, 'ACTCIRELATION', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0,990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'ACTCIRELATION', 0, nextval for maxattributeseq) ");
            executeSql("insert into maxattributecfg (localizable, esigenabled, changed, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'N', 'A flag to indicate that the relationship has been swapped.', 0, 'ACTCIRELATION', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0, 990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'ACTCIRELATION', 0, nextval for maxattributecfgseq)");
            executeSql("insert into maxattribute (localizable, esigenabled, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'A flag to indicate that the relationship has been swapped.', 0, 'RELATIONRULES', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0,990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'RELATIONRULES', 0, nextval for maxattributeseq)");
            executeSql("insert into maxattributecfg (localizable, esigenabled, changed, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'N', 'A flag to indicate that the relationship has been swapped.', 0, 'RELATIONRULES', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0,990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'RELATIONRULES', 0, nextval for maxattributecfgseq)");
            executeSql("update maxobjectcfg set changed='A' where objectname='RELATIONRULES'");
            executeSql("update maxattributecfg set changed='I' where objectname='RELATIONRULES' and attributename='SWAPPED'");
            executeSql("update maxobjectcfg set changed='A' where objectname='ACTCIRELATION'");
            executeSql("update maxattributecfg set changed='I' where objectname='ACTCIRELATION' and attributename='SWAPPED'");
            executeSql("commit");
            runConfigRestoreAndDrop();
        }
        else if (dbIn == dbMSS)
        {
            // no sequences used here: the new ids follow the current maximum ids
    	    int maxattributeid1 = 0;
            Statement st1 = null;
            st1 = con.createStatement();
            try
            {
            	// Reads the highest existing maxattribute id; if the query throws, the catch below
            	// leaves the base at 0.
            	ResultSet	rs1 = st1.executeQuery("select max(maxattributeid) from maxattribute");
            	if (rs1.next())
            	{
            		// JDBC getInt returns 0 for SQL NULL, so an empty table also gives base 0 and
            		// a first new id of 1.
            		maxattributeid1 = rs1.getInt(1);
            	}
            }
            catch (Exception e)
            {
            	maxattributeid1 = 0;
            }
            finally
            {
            	if (st1 != null)
            		st1.close();
            }
            // Example: a highest id of 500 gives 501 for the ACTCIRELATION row and, after the
            // increment further down, 502 for the RELATIONRULES row.
            maxattributeid1++;
            int maxattributecfgid1 = 0;
            Statement st2 = null;
            st2 = con.createStatement();
            try
            {
                // The cfg table gets its own counter from its own maximum, so its new ids can
                // differ from the maxattribute ids.
                ResultSet rs2 = st2.executeQuery("select max(maxattributeid) from maxattributecfg");
                if (rs2.next())
            	{
            		maxattributecfgid1 = rs2.getInt(1);
            	}
            }
            catch (Exception e)
            {
            	maxattributecfgid1 = 0;
            }
            finally
            {
            	if (st2 != null)
            		st2.close();
            }
            // Example: a cfg maximum of 480 gives 481 here and 482 for RELATIONRULES, independent
            // of the maxattribute numbering.
            maxattributecfgid1++;
            executeSql("insert into maxattribute (localizable, esigenabled, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'A flag to indicate that the relationship has been swapped.', 0, 'ACTCIRELATION', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0,990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'ACTCIRELATION', 0, "+ maxattributeid1 +") ");
            executeSql("insert into maxattributecfg (localizable, esigenabled, changed, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'N', 'A flag to indicate that the relationship has been swapped.', 0, 'ACTCIRELATION', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0, 990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'ACTCIRELATION', 0, "+ maxattributecfgid1 +")");
            // Both counters advance here so that the RELATIONRULES rows take the ids following the
            // ACTCIRELATION rows, avoiding a repeated key.
            maxattributeid1++;
            maxattributecfgid1++;
            executeSql("insert into maxattribute (localizable, esigenabled, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'A flag to indicate that the relationship has been swapped.', 0, 'RELATIONRULES', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0,990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'RELATIONRULES', 0, "+ maxattributeid1 +")");
            executeSql("insert into maxattributecfg (localizable, esigenabled, changed, remarks, mlsupported, entityname, eauditenabled, attributename, canautonum, length, ispositive, searchtype, columnname, required, maxtype, userdefined, attributeno, restricted, title, persistent, isldowner, alias, defaultvalue, mustbe, scale, objectname, mlinuse, maxattributeid) values (0, 0, 'N', 'A flag to indicate that the relationship has been swapped.', 0, 'RELATIONRULES', 0, 'SWAPPED', 0, 1, 0, 'EXACT', 'SWAPPED', 1, 'YORN', 0,990, 0, 'Swapped', 1, 0, 'SWAPPED', '0', 0, 0, 'RELATIONRULES', 0, "+ maxattributecfgid1 +")");
            // Same flagging as in the sequence-based branches: 'A' on both objects and 'I' on each
            // new SWAPPED attribute.
            executeSql("update maxobjectcfg set changed='A' where objectname='RELATIONRULES'");
            executeSql("update maxattributecfg set changed='I' where objectname='RELATIONRULES' and attributename='SWAPPED'");
            executeSql("update maxobjectcfg set changed='A' where objectname='ACTCIRELATION'");
            executeSql("update maxattributecfg set changed='I' where objectname='ACTCIRELATION' and attributename='SWAPPED'");
            executeSql("commit");
            // Reached only on the three insert branches and only after their commit; the
            // ITIC710_HF4 delete branch never calls it.
            runConfigRestoreAndDrop();
        }
    }

}
