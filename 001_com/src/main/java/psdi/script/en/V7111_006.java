/*
 * Adds five non-unique indexes on ACTCISPEC, ACTCIRELATION and OMPCIRLN unless a marker row named
 * ITIC710_HF5 exists in maxvars; in that case it only deletes that marker and creates nothing.
 * Each index is first recorded as one maxsysindexes row plus one maxsyskeys row per column, and
 * then created physically with CREATE INDEX. Oracle, DB2 and SQL Server each have their own
 * branch, and a database matching none of them is left unchanged. Oracle and DB2 take ids from
 * database sequences. SQL Server reads the reserved counters from maxsequence, counts up locally
 * and writes the new values back.
 */
package psdi.script.en;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V7111_006 extends AutoUpgradeTemplate implements UpgConstants
{

  public V7111_006(Connection con) throws Exception
  {
    super(con);
  }

  /**
   * Sets the script name that the template keeps in its inherited scriptFileName field.
   */
  protected void init() throws Exception
  {
    scriptFileName = "V7111_006";
  }

  /**
   * Delegates all of the work to setup, so process itself holds no logic.
   */
  protected void process() throws Exception
  {
    setup();
  }

  private void setup() throws Exception
  {
    // When the marker variable is present, this run only removes the marker and skips the index
    // section entirely. A later run, with the marker gone, falls through to the branch for the
    // database platform.
    if (util.rowFound("Select 1 from maxvars where varname='ITIC710_HF5'"))
    {
      // Removes the marker from both maxvars and maxvartype so that neither table keeps a leftover
      // row for it.
      executeSql("delete from maxvars where varname='ITIC710_HF5' ");
      executeSql("delete from maxvartype where varname='ITIC710_HF5' ");
      executeSql("commit");
    }
    else if (dbIn == dbOra)
    {
      //Add Indices
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCISPEC_NDX3', 'ACTCISPEC', 0, 0, 'N', MAXSYSINDEXESSEQ.nextval) ");
      // Each key row links one column to its index by ixname, and colseq gives that column's
      // position in the index. The parent maxsysindexes row is inserted before its keys.
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'ACTCINUM', 'ACTCISPEC_NDX3', 'N', 'A', MAXSYSKEYSSEQ.nextval)");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'CLASSSTRUCTUREID', 'ACTCISPEC_NDX3', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      // The column list must follow the colseq order just recorded: actcinum is 1 and
      // classstructureid is 2. Otherwise the physical index would not match its metadata.
      executeSql("create  index actcispec_ndx3 on actcispec (actcinum, classstructureid) tablespace MAXIMO");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCIRELATION_NDX2', 'ACTCIRELATION', 0, 0, 'N', MAXSYSINDEXESSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'SWAPPED', 'ACTCIRELATION_NDX2', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'SOURCECI', 'ACTCIRELATION_NDX2', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (3, 'SOURCECIGUID', 'ACTCIRELATION_NDX2', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("create  index actcirelation_ndx2 on actcirelation (swapped, sourceci, sourceciguid) tablespace MAXIMO");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'OMPCIRLN_NDX2', 'OMPCIRLN', 0, 0, 'N', MAXSYSINDEXESSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'CIGUID', 'OMPCIRLN_NDX2', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("create  index ompcirln_ndx2 on ompcirln (ciguid) tablespace MAXIMO");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCIRELATION_NDX3', 'ACTCIRELATION', 0, 0, 'N', MAXSYSINDEXESSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'SWAPPED', 'ACTCIRELATION_NDX3', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'TARGETCI', 'ACTCIRELATION_NDX3', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (3, 'TARGETCIGUID', 'ACTCIRELATION_NDX3', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("create  index actcirelation_ndx3 on actcirelation (swapped, targetci, targetciguid) tablespace MAXIMO");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCIRELATION_NDX4', 'ACTCIRELATION', 0, 0, 'N', MAXSYSINDEXESSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'SOURCECIGUID', 'ACTCIRELATION_NDX4', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'TARGETCIGUID', 'ACTCIRELATION_NDX4', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (3, 'RELATIONNUM', 'ACTCIRELATION_NDX4', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (4, 'SWAPPED', 'ACTCIRELATION_NDX4', 'N', 'A', MAXSYSKEYSSEQ.nextval) ");
      executeSql("create  index actcirelation_ndx4 on actcirelation (sourceciguid, targetciguid, relationnum, swapped) tablespace MAXIMO");
      // Commits the metadata rows and indexes before runConfigRestoreAndDrop runs, so that call
      // sees the committed state.
      executeSql("commit");
      runConfigRestoreAndDrop();
    }
    else if (dbIn == dbDB2)
    {
      //Add Indices
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCISPEC_NDX3', 'ACTCISPEC', 0, 0, 'N', NEXTVAL FOR MAXSYSINDEXESSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'ACTCINUM', 'ACTCISPEC_NDX3', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'CLASSSTRUCTUREID', 'ACTCISPEC_NDX3', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("create  index actcispec_ndx3 on actcispec (actcinum, classstructureid) ");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCIRELATION_NDX2', 'ACTCIRELATION', 0, 0, 'N', NEXTVAL FOR MAXSYSINDEXESSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'SWAPPED', 'ACTCIRELATION_NDX2', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'SOURCECI', 'ACTCIRELATION_NDX2', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (3, 'SOURCECIGUID', 'ACTCIRELATION_NDX2', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("create  index actcirelation_ndx2 on actcirelation (swapped, sourceci, sourceciguid) ");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'OMPCIRLN_NDX2', 'OMPCIRLN', 0, 0, 'N', NEXTVAL FOR MAXSYSINDEXESSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'CIGUID', 'OMPCIRLN_NDX2', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("create  index ompcirln_ndx2 on ompcirln (ciguid) ");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCIRELATION_NDX3', 'ACTCIRELATION', 0, 0, 'N', NEXTVAL FOR MAXSYSINDEXESSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'SWAPPED', 'ACTCIRELATION_NDX3', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'TARGETCI', 'ACTCIRELATION_NDX3', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (3, 'TARGETCIGUID', 'ACTCIRELATION_NDX3', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("create  index actcirelation_ndx3 on actcirelation (swapped, targetci, targetciguid) ");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCIRELATION_NDX4', 'ACTCIRELATION', 0, 0, 'N', NEXTVAL FOR MAXSYSINDEXESSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'SOURCECIGUID', 'ACTCIRELATION_NDX4', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'TARGETCIGUID', 'ACTCIRELATION_NDX4', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (3, 'RELATIONNUM', 'ACTCIRELATION_NDX4', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (4, 'SWAPPED', 'ACTCIRELATION_NDX4', 'N', 'A', NEXTVAL FOR MAXSYSKEYSSEQ) ");
      executeSql("create  index actcirelation_ndx4 on actcirelation (sourceciguid, targetciguid, relationnum, swapped) ");

      executeSql("commit");
      runConfigRestoreAndDrop();
    }
    else if (dbIn == dbMSS)
    {
      // SQL Server ids are not taken from a database sequence. The last reserved value is read
      // from maxsequence and the ids are counted up in Java.
      int maxSysIndex = 0;
      Statement st1 = null;
      st1 = con.createStatement();
      try
      {

        // If no row matches or the query throws, maxSysIndex stays at 0, so the first index id
        // becomes 1.
        ResultSet rs1 = st1.executeQuery("select maxreserved from maxsequence where sequencename = 'MAXSYSINDEXESSEQ'");
        if (rs1.next())
          maxSysIndex = rs1.getInt(1);

      }
      catch (Exception e)
      {
        maxSysIndex = 0;
      }
      finally
      {
        // Closing the statement also closes rs1 under JDBC rules. The finally block runs whether
        // or not the query failed.
        if (st1 != null)
        {
          st1.close();
        }
      }

      int maxSysKey = 0;
      Statement st2 = null;
      st2 = con.createStatement();
      try
      {

        // Works the same way for key ids: a missing row or a failed query leaves maxSysKey at 0.
        ResultSet rs2 = st2.executeQuery("select maxreserved from maxsequence where sequencename = 'MAXSYSKEYSSEQ'");
        if (rs2.next())
          maxSysKey = rs2.getInt(1);

      }
      catch (Exception e)
      {
        maxSysKey = 0;
      }
      finally
      {
        if (st2 != null)
        {
          st2.close();
        }
      }

      //Add Indices
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCISPEC_NDX3', 'ACTCISPEC', 0, 0, 'N', " + ++maxSysIndex + ") ");
      // Key ids run on their own counter. Across the five indexes, 2 + 3 + 1 + 3 + 4 = 13 key rows
      // are inserted, so a starting value of 200 yields ids 201 to 213.
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'ACTCINUM', 'ACTCISPEC_NDX3', 'N', 'A', " + ++maxSysKey + ")");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'CLASSSTRUCTUREID', 'ACTCISPEC_NDX3', 'N', 'A', " + ++maxSysKey + ")");
      // On SQL Server the trailing on 'MAXIMO' clause names the storage location, where the Oracle
      // branch uses a tablespace clause.
      executeSql("create   index actcispec_ndx3 on actcispec (actcinum, classstructureid) on 'MAXIMO'");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCIRELATION_NDX2', 'ACTCIRELATION', 0, 0, 'N', " + ++maxSysIndex + ")");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'SWAPPED', 'ACTCIRELATION_NDX2', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'SOURCECI', 'ACTCIRELATION_NDX2', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (3, 'SOURCECIGUID', 'ACTCIRELATION_NDX2', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("create   index actcirelation_ndx2 on actcirelation (swapped, sourceci, sourceciguid) on 'MAXIMO' ");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'OMPCIRLN_NDX2', 'OMPCIRLN', 0, 0, 'N', " + ++maxSysIndex + ") ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'CIGUID', 'OMPCIRLN_NDX2', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("create   index ompcirln_ndx2 on ompcirln (ciguid) on 'MAXIMO' ");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCIRELATION_NDX3', 'ACTCIRELATION', 0, 0, 'N', " + ++maxSysIndex + ") ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'SWAPPED', 'ACTCIRELATION_NDX3', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'TARGETCI', 'ACTCIRELATION_NDX3', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (3, 'TARGETCIGUID', 'ACTCIRELATION_NDX3', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("create   index actcirelation_ndx3 on actcirelation (swapped, targetci, targetciguid) on 'MAXIMO' ");
      executeSql("insert into maxsysindexes (required, storagepartition, uniquerule, name, tbname, clusterrule, textsearch, changed, maxsysindexesid) values (0, 'MAXIMO', 'D', 'ACTCIRELATION_NDX4', 'ACTCIRELATION', 0, 0, 'N', " + ++maxSysIndex + ") ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (1, 'SOURCECIGUID', 'ACTCIRELATION_NDX4', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (2, 'TARGETCIGUID', 'ACTCIRELATION_NDX4', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (3, 'RELATIONNUM', 'ACTCIRELATION_NDX4', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("insert into maxsyskeys (colseq, colname, ixname, changed, ordering, maxsyskeysid) values (4, 'SWAPPED', 'ACTCIRELATION_NDX4', 'N', 'A', " + ++maxSysKey + ") ");
      executeSql("create   index actcirelation_ndx4 on actcirelation (sourceciguid, targetciguid, relationnum, swapped) on 'MAXIMO' ");
      //update up the max sequence
      executeSql("update maxsequence set maxreserved=" + maxSysIndex + " where sequencename='MAXSYSINDEXESSEQ'");
      executeSql("update maxsequence set maxreserved=" + maxSysKey + " where sequencename='MAXSYSKEYSSEQ'");
      // The commit covers the metadata rows, the indexes and both counter updates before the
      // restore-and-drop step runs.
      executeSql("commit");

      runConfigRestoreAndDrop();
    }
  }

}
