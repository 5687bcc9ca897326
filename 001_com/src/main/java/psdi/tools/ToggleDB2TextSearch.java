/*
 * Switches DB2 text search on or off for the application's metadata and builds or drops the
 * database text indexes that go with it. main turns each argument into a two-character switch and
 * a value and passes the map to the shell's setup; process then runs. process first calls the
 * private no-arg setup, which checks the database type and the current on/off state and enables or
 * disables text search at the database level. process then either creates text indexes and marks
 * attributes and tables as text-searchable, or reverts every attribute to wildcard search. The
 * three boolean fields steer both setup and process; endSetupInstance sets them from switches.
 * When all attributes are requested, doOtherAttributes indexes a fixed list of object/attribute
 * pairs and then the language-table columns it finds by query.
 */
package psdi.tools;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import psdi.configure.CommonShell;
import psdi.configure.TextSearch;
import psdi.configure.UpgConstants;

/**
 * Command-line shell; util, con, schemaOwner, dbDB2, doSql, doDB2TextSearchCall and execRuntime
 * are used unqualified and come from CommonShell or UpgConstants.
 */
public class ToggleDB2TextSearch extends CommonShell implements UpgConstants
   {

   /**
    * Defaults to true, so a run without -x turns text search on; -q also sets it to true.
    */
   boolean turnOn = true;
   /**
    * Only -q sets this; it makes process index the extra attributes beyond LONGDESCRIPTION.LDTEXT.
    */
   boolean turnOnAllAttributes = false;
   /**
    * Set by -s; skips the db2ts start and the SYSTS_ENABLE/SYSTS_DISABLE calls, but the metadata
    * updates and index creation still run.
    */
   boolean skipTextSearchSetup = false;

   /**
    * setup must run first: it throws before any metadata change when the database is not DB2 or
    * text search is already in the requested state.
    */
   public void process() throws Exception
      {
      setup();
      if (turnOn)
         {
         // The index space name is passed as the first argument of every SYSTS procedure call in
         // this run, including those in doOtherAttributes.
         String ixSpace = util.getDB2TextIndexSpace();
         System.out.println("... processing index: LXIL1 for table: LONGDESCRIPTION");
         // setup DB

         doSql("insert into alndomain (domainid, value, description, valueid, alndomainid) values ('SEARCHTYPE', 'TEXT', 'Text Search', 'SEARCHTYPE|TEXT', alndomainseq.nextval)");
         doSql("commit");
         // LONGDESCRIPTION.LDTEXT is the only attribute tied to the fixed index name LXIL1, stored
         // as its handle column in both the runtime and cfg metadata tables.
         doSql("update maxattribute set searchtype = 'TEXT', handlecolumnname = 'LXIL1' where objectname = 'LONGDESCRIPTION' and attributename = 'LDTEXT'");
         doSql("update maxattributecfg set searchtype = 'TEXT', handlecolumnname = 'LXIL1'  where objectname = 'LONGDESCRIPTION' and attributename = 'LDTEXT'");
         // These non-persistent attributes are matched by name pattern and get only searchtype
         // TEXT, with no handle column.
         doSql("update maxattribute set searchtype = 'TEXT' where persistent = 0 and attributename like '%_LONGDESCRIPTION'");
         doSql("update maxattributecfg set searchtype = 'TEXT' where persistent = 0 and attributename like '%_LONGDESCRIPTION'");
         // Both maxtable and maxtablecfg are updated each time, so the runtime and configuration
         // copies stay in step.
         doSql("update maxtable set textsearchenabled = 1 where tablename = 'LONGDESCRIPTION'");
         doSql("update maxtablecfg set textsearchenabled = 1 where tablename = 'LONGDESCRIPTION'");
         doSql("commit");

         // Creates index LXIL1 on LDTEXT in the schema owner's schema; the trailing ? is the
         // procedure's output parameter. SYSTS_UPDATE then fills the new index from the existing
         // rows.
         doDB2TextSearchCall("call SYSPROC.SYSTS_CREATE('" + ixSpace + "', 'LXIL1', '" + schemaOwner + ".LONGDESCRIPTION(LDTEXT)', 'LANGUAGE AUTO', 'en_US', ?)");
         doDB2TextSearchCall("call SYSPROC.SYSTS_UPDATE('" + ixSpace + "','LXIL1','','en_US',?)");
         doSql("commit");
         // Schedules index updates every day and hour at minutes 0,5,...,55, the same list as
         // freqList[0], with an update minimum of 1.
         doDB2TextSearchCall("call SYSPROC.SYSTS_ALTER('" + ixSpace + "', 'LXIL1', 'update frequency D(*) H(*) M(0,5,10,15,20,25,30,35,40,45,50,55) update minimum 1', 'en_US', ?)");
         doSql("commit");

         // Other attributes too?
         if (turnOnAllAttributes)
            {
            // Runs only with -q, after LXIL1 exists and its metadata is committed.
            doOtherAttributes(ixSpace);
            }
         }
      else
         {
         // Turning off resets every table, not only those that were enabled.
         doSql("update maxtable set textsearchenabled = 0");
         doSql("update maxtablecfg set textsearchenabled = 0");
         // TEXT attributes go back to WILDCARD first; the next two updates then clear the handle
         // column on every attribute, including any that were not TEXT.
         doSql("update maxattribute set searchtype = 'WILDCARD', handlecolumnname = null where searchtype = 'TEXT'");
         doSql("update maxattributecfg set searchtype = 'WILDCARD', handlecolumnname = null where searchtype = 'TEXT'");
         doSql("update maxattribute set handlecolumnname = null");
         doSql("update maxattributecfg set handlecolumnname = null");
         // Removing this domain value is what setup later reads as "text search is off".
         doSql("delete from alndomain where domainid = 'SEARCHTYPE' and value = 'TEXT'");
         doSql("commit");
         }
      }

   /**
    * Indexes the fixed otherAttrs pairs, then language-table columns, with index names and update
    * schedules that carry on across both phases through the shared counters xx and ixFreq.
    */
   void doOtherAttributes(String ixSpace) throws Exception
      {
      String objName = null;
      String attrName = null;
      String ixName = null;
      String tbName = null;
      String colName = null;

      String option = "";
      option = "LANGUAGE AUTO";
      // Starts at -1 so the first increment selects freqList[0].
      int ixFreq = -1;

      // Kept outside the first loop because the second phase keeps counting from its final value,
      // otherAttrs.length.
      int xx = 0;

      for (xx = 0; xx < otherAttrs.length; xx++)
         {
         String[] values = otherAttrs[xx];
         objName = values[0];
         attrName = values[1];
         // Index name is the object's first letter, the attribute's first letter and the array
         // position: entry 0 {ACTCI, DESCRIPTION} gives AD0 and entry 4 {ASSET, DESCRIPTION} gives
         // AD4, so the position keeps names apart when the initials match.
         ixName = objName.substring(0,1)+ attrName.substring(0,1) + xx;
         // The physical table and column come from the attribute's metadata row; if either is null
         // the entry is skipped without advancing ixFreq.
         tbName = util.selectString("select entityname from maxattribute where objectname = '" + objName + "' and attributename = '" + attrName + "'");
         System.out.println("... processing index: " + ixName + " for table: " + tbName );

         colName = util.selectString("select columnname from maxattribute where objectname = '" + objName + "' and attributename = '" + attrName + "'");
         if (colName != null && tbName != null)
            {
            // skip
            // - txt attrs for longdescription
            // - txt attrs that live in _longdescription (language) tables
            if (! tbName.equals("LONGDESCRIPTION") && ! colName.endsWith("LONGDESCRIPTION") && ! util.rowFound("select 1 from maxtable where langtablename = '" + tbName + "'"))
               {

               // Native checks look at the live database catalog rather than the metadata, since
               // the metadata may name a table or column that is not there.
               boolean isTable = util.nativeTableExists(tbName);
               boolean isColumn = util.nativeColumnExists(tbName, colName);
               // Only columns whose native type starts with VAR, such as VARCHAR, get any metadata
               // change or index.
               boolean isVar = util.getNativeTypeForColumn(tbName, colName).startsWith("VAR");

               // ixFreq cycles 0,1,2,3,4,0,...: when it has reached 4 it is reset to -1, so the
               // next increment gives 0. It advances for every entry that passes the skip test,
               // even when no index is then created.
               if (ixFreq >= 4)
                  {
                  ixFreq = -1;
                  }
               ixFreq++;
               if (isVar)
                  {
                  // A handle column is recorded only when the table and column exist natively;
                  // otherwise the attribute is marked TEXT without one.
                  if (isTable && isColumn)
                     {
                     doSql("update maxattribute set searchtype = 'TEXT', handlecolumnname = '" + ixName + "' where objectname = '" + objName + "' and attributename = '" + attrName + "'");
                     doSql("update maxattributecfg set searchtype = 'TEXT', handlecolumnname = '" + ixName + "' where objectname = '" + objName + "' and attributename = '" + attrName + "'");
                     }
                  else
                     {
                     doSql("update maxattribute set searchtype = 'TEXT' where objectname = '" + objName + "' and attributename = '" + attrName + "'");
                     doSql("update maxattributecfg set searchtype = 'TEXT' where objectname = '" + objName + "' and attributename = '" + attrName + "'");
                     }
                  // The table is enabled for any VAR attribute, whether or not an index is created
                  // below.
                  doSql("update maxtable set textsearchenabled = 1 where tablename = '" + tbName + "'");
                  doSql("update maxtablecfg set textsearchenabled = 1 where tablename = '" + tbName + "'");
                  doSql("commit");
                  }
               // An index is created only when all three checks pass, which is the same case that
               // recorded ixName as the handle column above.
               if (isColumn && isTable && isVar)
                  {
                  doDB2TextSearchCall("call SYSPROC.SYSTS_CREATE('" + ixSpace + "', '" + ixName + "', '" + schemaOwner + "." + tbName + "(" + colName + ")', '" + option + "', 'en_US', ?)");
                  doDB2TextSearchCall("call SYSPROC.SYSTS_UPDATE('" + ixSpace + "', '" + ixName + "','','en_US',?)");
                  doSql("commit");
                  // freqList[ixFreq] staggers the schedule: the first index updates at minutes
                  // 0,5,...,55, the second at 1,6,...,56, so successive indexes do not all refresh
                  // in the same minute.
                  doDB2TextSearchCall("call SYSPROC.SYSTS_ALTER('" + ixSpace + "', '" + ixName + "', 'update frequency D(*) H(*) M(" + freqList[ixFreq] + ") update minimum 1', 'en_US', ?)");
                  doSql("commit");
                  }
               }
            }
         }
      // Commits the fixed-list phase before the language-table query reads maxattribute, whose
      // searchtype values that phase has just changed.
      doSql("commit");

      // Now add attributes of the language tables
      option = "LANGUAGE AUTO";
      // Selects the columns of language tables that belong to tables whose objects now have a
      // persistent, multi-language TEXT attribute. It excludes LANGCODE, OWNERID, the table's own
      // <entityname>ID attribute and BIGINT/INTEGER types.
      String sql = "select objectname, attributename, entityname, columnname from maxattribute "
            + " where entityname in (select t.langtablename from maxtable t, maxobject o, maxattribute a2 "
            + "        where t.tablename = o.entityname and o.objectname = a2.objectname and a2.searchtype = 'TEXT' "
            + "and a2.mlinuse = 1 and a2.persistent = 1)  and attributename not in ('LANGCODE','OWNERID') "
            + "and attributename != entityname || 'ID' and maxtype not in ('BIGINT','INTEGER')";

      // Statements are only collected in list while the cursor is open and run after the statement
      // is closed, so no update or commit runs during the read. Closing the Statement in finally
      // also closes its ResultSet.
      Statement s = null;
      ArrayList<String> list = new ArrayList<String>();
      try
         {
         s = util.createStatement();
         ResultSet rs = s.executeQuery(sql);
         while (rs.next())
            {
            objName = rs.getString(1);
            attrName = rs.getString(2);
            tbName = rs.getString(3);
            colName = rs.getString(4);

            if (colName != null && tbName != null)
               {
               // Empty names and columns missing from the database are skipped without using an
               // index suffix or a schedule slot.
               if (! colName.equals("") && ! tbName.equals("") && util.nativeColumnExists(tbName, colName))
                  {
                  if (ixFreq >= 4)
                     {
                     ixFreq = -1;
                     }
                  ixFreq++;
                  // xx continues from otherAttrs.length, so the first language-table index gets
                  // suffix otherAttrs.length + 1 and never reuses a suffix from the fixed list.
                  xx++;
                  ixName = objName.substring(0,1)+ attrName.substring(0,1) + xx;


                  // Each column queues the same sequence the fixed list runs directly: metadata
                  // updates, table enablement, commit, then create, update, commit, alter and
                  // commit.
                  list.add("update maxattribute set searchtype = 'TEXT', handlecolumnname = '" + ixName + "' where objectname = '" + objName + "' and attributename = '" + attrName + "'");
                  list.add("update maxattributecfg set searchtype = 'TEXT', handlecolumnname = '" + ixName + "' where objectname = '" + objName + "' and attributename = '" + attrName + "'");
                  list.add("update maxtable set textsearchenabled = 1 where tablename = '" + tbName + "'");
                  list.add("update maxtablecfg set textsearchenabled = 1 where tablename = '" + tbName + "'");
                  list.add("commit");

                  // option is still LANGUAGE AUTO, as in the first phase.
                  list.add("call SYSPROC.SYSTS_CREATE('" + ixSpace + "', '" + ixName + "', '" + schemaOwner + "." + tbName + "(" + colName + ")', '" + option + "', 'en_US', ?)");
                  list.add("call SYSPROC.SYSTS_UPDATE('" + ixSpace + "', '" + ixName + "','','en_US',?)");
                  list.add("commit");
                  list.add("call SYSPROC.SYSTS_ALTER('" + ixSpace + "', '" + ixName + "', 'update frequency D(*) H(*) M(" + freqList[ixFreq] + ") update minimum 1', 'en_US', ?)");
                  list.add("commit");
                  }
               }
            }
         }
      finally
         {
         if (s != null)
            {
            s.close();
            }
         }

      // With nothing queued the method returns without the final commit; the first phase was
      // already committed.
      if (list.isEmpty())
         {
         return;
         }

      // The loop reuses xx and sql, whose earlier values are no longer needed.
      for (xx = 0; xx < list.size(); xx++)
         {
         sql = list.get(xx);
         // Entries are routed by prefix: procedure calls go through doDB2TextSearchCall, which
         // binds the ? output parameter, and all other entries through doSql.
         if (sql.startsWith("call SYSPROC.SYSTS"))
            {
            doDB2TextSearchCall(sql);
            }
         else
            {
            doSql(sql);
            }
         }

      doSql("commit");
      }

   // Also setup db2ts start over.
      private void setup() throws Exception
      {
      // 3 is the DB2 database type
      if (util.dbIn != dbDB2)
            {
            // Thrown before any other work, so no database change is made on other database types.
            throw new Exception("This utility is for DB2 only.");
            }

      // instance of the TextSearch helper for the text search related work
      TextSearch textSearchHelper = new TextSearch(util, con, this);

      // -s skips starting the text search service.
      if (!skipTextSearchSetup)
         {
         try
            {
            // Starts the DB2 text search service through the db2ts command before any SYSTS
            // procedure is called.
            execRuntime("db2ts \"start for text\"");
            }
         catch (Exception e)
            {
            // failures while starting text search are ignored
            }
            }
      // On turn-on, every check runs before anything is enabled, so a rejected run changes
      // nothing.
      if (turnOn)
         {
         // Check for Tenant
         if(util.rowFound("select 1 from maxvars where varname = 'MTENABLED' AND varvalue = '1' "))
            {
            // The multi-tenant flag is read from maxvars; value 1 blocks turning on.
            throw new Exception("Text Search is not supported in Multi Tenant environment.");
            }

         // The SEARCHTYPE/TEXT domain value, which process inserts when turning on and deletes
         // when turning off, marks text search as on.
         if (util.rowFound("select 1 from alndomain where domainid = 'SEARCHTYPE' and value = 'TEXT'"))
            {
            throw new Exception("Text Search is already on.");
            }

         // above 9.7 the number of collections is counted, with 800 as minimum
         double db2Version = util.getDB2Version(true);
         // 800 stays in place when the version is 9.7 or lower, or when the helper throws, because
         // the assignment inside the try never happens.
         int numberOfCollections = 800;
         try
            {
         // Example: helper returns 1200, value 1200; helper returns 300, raised to 800.
         if (db2Version > 9.7)
            {
            numberOfCollections = textSearchHelper.getNumberOfCollections();
            if (numberOfCollections < 800)
               {
               numberOfCollections = 800;
               }
            }
            }
         catch (Exception e)
            {
            }
         if (! skipTextSearchSetup)
            {
            try
               {
               // A forced disable runs first so the enable starts fresh; any failure of the
               // disable is ignored, but a failing enable propagates.
               doDB2TextSearchCall("call SYSPROC.SYSTS_DISABLE('FORCE', 'en_US', ?)");
               }
            catch (Exception e)
               {
               }
            // Turn on text search
            doDB2TextSearchCall("call SYSPROC.SYSTS_ENABLE('en_US', ?)");
            }

         if (db2Version > 9.7)
            {
            // Writes the count as the MAXCONCURRENTCOLLECTIONS default, for example '800'; this
            // runs even with -s.
            doSql("update SYSIBMTS.TSDEFAULTS set DEFAULTVALUE = '" + numberOfCollections + "' " +
                            "where defaultname='MAXCONCURRENTCOLLECTIONS'");
            }


         }
      else
         {
         // Mirrors the turn-on check: without the domain value there is nothing to turn off.
         if (! util.rowFound("select 1 from alndomain where domainid = 'SEARCHTYPE' and value = 'TEXT'"))
            {
            throw new Exception("Text Search is already off");
            }

         if (! skipTextSearchSetup)
            {
            // Unlike the turn-on path, a failure of this forced disable is not caught and stops
            // the run before any metadata is reverted.
            doDB2TextSearchCall("call SYSPROC.SYSTS_DISABLE('FORCE', 'en_US', ?)");
            }

         }
      }

   /**
    * Reads only the switch names, the map's keys; their values are ignored.
    */
   public void endSetupInstance(String outdir, String outfile, HashMap params) throws Exception
      {
      String paramName;
      Iterator i = params.keySet().iterator();
      while (i.hasNext())
         {
         paramName = (String) i.next();

         // -x turns text search off; -q turns it on and adds all attributes; -s skips the
         // database-level text search setup.
         if (paramName.equalsIgnoreCase("-x"))
            {
            turnOn = false;
            }
         else if (paramName.equalsIgnoreCase("-q"))
            {
            turnOn = true;
            turnOnAllAttributes = true;
            }
         else if (paramName.equalsIgnoreCase("-s"))
            {
            skipTextSearchSetup = true;
            }
         }

      }

   /**
    * Five update-minute lists: entry k holds k, k+5, ..., k+55, so together they cover each minute
    * 0 to 59 exactly once.
    */
   String[] freqList = {
         "0,5,10,15,20,25,30,35,40,45,50,55",
         "1,6,11,16,21,26,31,36,41,46,51,56",
         "2,7,12,17,22,27,32,37,42,47,52,57",
         "3,8,13,18,23,28,33,38,43,48,53,58",
         "4,9,14,19,24,29,34,39,44,49,54,59"
         };

   /**
    * Object/attribute pairs to index under -q; an entry's position in the array is its index-name
    * suffix, so reordering or inserting entries renames later indexes.
    */
   String[][] otherAttrs =
      {
         {"ACTCI"  ,        "DESCRIPTION"},
         {"ACTION"  ,       "DESCRIPTION"},
         {"ADDRESS"  ,      "DESCRIPTION"},
         {"AREASAFFECTED"  ,"DESCRIPTION"},
         {"ASSET"  ,        "DESCRIPTION"},
         {"ASSET"  ,        "ENDDESCRIPTION"},
         {"ASSET"  ,        "PLUSCPHYLOC"},
         {"ASSET"  ,        "STARTDESCRIPTION"},
         {"ASSETMETER"  ,   "REMARKS"},
         {"CALENDAR"  ,     "DESCRIPTION"},
         {"CHARTOFACCOUNTS","ACCOUNTNAME"},
         {"CI"  ,           "DESCRIPTION"},
         {"COLLECTION"  ,   "DESCRIPTION"},
         {"COMMODITIES"  ,  "DESCRIPTION"},
         {"COMMTEMPLATE"  , "DESCRIPTION"},
         {"COMPANIES"  ,    "FREIGHTTERMS"},
         {"COMPANIES"  ,    "NAME"},
         {"COMPMASTER"  ,    "FREIGHTTERMS"},
         {"COMPMASTER"  ,    "NAME"},
         {"CONTRACT"  ,      "DESCRIPTION"},
         {"CONTRACT"  ,      "FREIGHTTERMS"},
         {"CONTRACTLINE"  ,  "DESCRIPTION"},
         {"CONTRACTLINE"  ,  "REMARK"},
         {"CONTRACTTERM"  ,  "DESCRIPTION"},
         {"CONTRACTTYPETERM"  ,"DESCRIPTION"},
         {"CRAFT"  ,         "DESCRIPTION"},
         {"CRAFTSKILL"  ,    "DESCRIPTION"},
         {"CRONTASKDEF"  ,   "DESCRIPTION"},
         {"CRONTASKINSTANCE","DESCRIPTION"},
         {"CURRENCY"  ,      "DESCRIPTION"},
         {"DMCOLLECTION"  ,  "DESCRIPTION"},
         {"DMPACKAGEDEF"  ,  "DESCRIPTION"},
         {"DMPKGDSTTRGT"  ,  "DESCRIPTION"},
         {"DOCINFO"  ,       "DESCRIPTION"},
         {"DPAMSWSUITE"  ,   "DESCRIPTION"},
         {"DPAMSWUSAGE"  ,   "DESCRIPTION"},
         {"ESCALATION"  ,    "DESCRIPTION"},
         {"FAILURECODE"  ,   "DESCRIPTION"},
         {"FAILUREREMARK"  , "DESCRIPTION"},
         {"FEATURES"  ,      "DESCRIPTION"},
         {"FINCNTRL"  ,      "DESCRIPTION"},
         {"HAZARD"  ,        "DESCRIPTION"},
         {"INBOUNDCOMMCFG"  ,"DESCRIPTION"},
         {"INCIDENT"  ,      "DESCRIPTION"},
         {"INCIDENT"  ,      "FR1CODE"},
         {"INCIDENT"  ,      "FR2CODE"},
         {"INCIDENT"  ,      "PROBLEMCODE"},
         {"INVOICE"  ,       "DESCRIPTION"},
         {"INVOICELINE"  ,   "DESCRIPTION"},
         {"INVOICETERM"  ,   "DESCRIPTION"},
         {"INVRESERVE"  ,    "DESCRIPTION"},
         {"ITEM"  ,          "DESCRIPTION"},
         {"ITEMCONDITION"  , "DESCRIPTION"},
         {"ITEMSTRUCT"  ,    "REMARK"},
         {"JOBPLAN"  ,       "DESCRIPTION"},
         {"JOBPLAN"  ,       "PLUSCREVCOM"},
         {"JOBTASK"  ,       "DESCRIPTION"},
         {"KPIMAIN"  ,       "DESCRIPTION"},
         {"LABORCERTHIST"  , "EVALUATIONMETHOD"},
         {"LABORCERTHIST"  , "ISSUINGAUTHORITY"},
         {"LABORCERTHIST"  , "VALIDATEDBY"},
         {"LABORQUAL"  ,     "EVALUATIONMETHOD"},
         {"LABORQUAL"  ,     "ISSUINGAUTHORITY"},
         {"LABORQUAL"  ,     "VALIDATEDBY"},
         {"LABORVIEW"  ,     "DESCRIPTION"},
         {"LABORVIEW"  ,     "FREIGHTTERMS"},
         {"LABORVIEW"  ,     "REVCOMMENTS"},
         {"LEASEVIEW"  ,     "DESCRIPTION"},
         {"LEASEVIEW"  ,     "FREIGHTTERMS"},
         {"LEASEVIEW"  ,     "REVCOMMENTS"},
         {"LEASEVIEWLINE"  , "DESCRIPTION"},
         {"LEASEVIEWLINE"  , "REMARK"},
         {"LMO"  ,           "DESCRIPTION"},
         {"LOCATIONMETER"  , "REMARKS"},
         {"LOCATIONS"  ,     "DESCRIPTION"},
         {"LOCKOUT"  ,       "DESCRIPTION"},
         {"LOCKOUT"  ,       "DEVICEDESCRIPTION"},
         {"LOCSYSTEM"  ,     "DESCRIPTION"},
         {"MASTERPM"  ,      "DESCRIPTION"},
         {"MASTERPM"  ,      "PLUSCXTDTCMT"},
         {"MASTERVIEW"  ,    "DESCRIPTION"},
         {"MASTERVIEW"  ,    "FREIGHTTERMS"},
         {"MASTERVIEW"  ,    "REVCOMMENTS"},
         {"MATRECTRANS"  ,   "DESCRIPTION"},
         {"MATRECTRANS"  ,   "REMARK"},
         {"MATUSETRANS"  ,   "DESCRIPTION"},
         {"MAXENDPOINT"  ,   "DESCRIPTION"},
         {"MAXEXTSYSTEM"  ,  "DESCRIPTION"},
         {"MAXGROUP"  ,      "DESCRIPTION"},
         {"MAXIFACECONTROL",  "DESCRIPTION"},
         {"MAXIFACEIN"  ,    "DESCRIPTION"},
         {"MAXIFACEINVOKE"  ,"DESCRIPTION"},
         {"MAXIFACEOUT"  ,   "DESCRIPTION"},
         {"MAXIFACEPROC"  ,  "DESCRIPTION"},
         {"MAXIM"  ,         "DESCRIPTION"},
         {"MAXINTOBJECT"  ,  "DESCRIPTION"},
         {"MAXLAUNCHENTRY"  ,"DISPLAYNAME"},
         {"MAXROLE"  ,       "DESCRIPTION"},
         {"MAXWSREGISTRY"  , "DESCRIPTION"},
         {"MEASUREPOINT"  ,  "DESCRIPTION"},
         {"METER"  ,         "DESCRIPTION"},
         {"METERGROUP"  ,    "DESCRIPTION"},
         {"MR"  ,            "DESCRIPTION"},
         {"MRLINE"  ,        "DESCRIPTION"},
         {"MULTIASSETLOCCI"  ,"TARGETDESC"},
         {"OMP"  ,           "DESCRIPTION"},
         {"ORGANIZATION"  ,"DESCRIPTION"},
         {"PERSON"  ,        "DISPLAYNAME"},
         {"PERSONGROUP"  ,   "DESCRIPTION"},
         {"PERSONGROUPVIEW"  ,"DISPLAYNAME"},
         {"PLUSCASSETSTATUS","MEMO"},
         {"PLUSCDSINSTR"  ,  "DESCRIPTION"},
         {"PLUSCDSPOINT"  ,  "POINTDESCRIPTION"},
         {"PLUSCPMEXTDATE"  ,"COMMENTS"},
         {"PLUSCSPOTCHECK"  ,"DESCRIPTION"},
         {"PLUSCTEMPLATE"  , "ASSETDESCRIPTION"},
         {"PLUSCTEMPLATE"  , "DESCRIPTION"},
         {"PLUSCTPMETER"  ,  "REMARKS"},
         {"PLUSCTPSPAREPART","DESCRIPTION"},
         {"PLUSCWODSINSTR"  ,"ASFOUNDCOMMENTS"},
         {"PLUSCWODSPOINT"  ,"COMMENTS"},
         {"PLUSDSPLAN"  ,    "DESCRIPTION"},
         {"PLUSDSPLAN"  ,    "REVCOMMENTS"},
         {"PM"  ,            "DESCRIPTION"},
         {"PO"  ,            "DESCRIPTION"},
         {"PO"  ,            "FREIGHTTERMS"},
         {"POINTWO"  ,       "DESCRIPTION"},
         {"POLINE"  ,        "DESCRIPTION"},
         {"POLINE"  ,        "REMARK"},
         {"POTERM"  ,        "DESCRIPTION"},
         {"PR"  ,            "DESCRIPTION"},
         {"PR"  ,            "FREIGHTTERMS"},
         {"PRECAUTION"  ,    "DESCRIPTION"},
         {"PREMIUMPAY"  ,    "DESCRIPTION"},
         {"PRLINE"  ,        "DESCRIPTION"},
         {"PRLINE"  ,        "REMARK"},
         {"PROBLEM"  ,       "DESCRIPTION"},
         {"PROBLEM"  ,       "FR1CODE"},
         {"PROBLEM"  ,       "FR2CODE"},
         {"PROBLEM"  ,       "PROBLEMCODE"},
         {"PRTERM"  ,        "DESCRIPTION"},
         {"PURCHVIEW"  ,     "DESCRIPTION"},
         {"PURCHVIEW"  ,     "FREIGHTTERMS"},
         {"PURCHVIEW"  ,     "REVCOMMENTS"},
         {"QUALCRAFTSKILL",   "SKILLLEVEL"},
         {"QUALIFICATION"  ,  "DESCRIPTION"},
         {"QUALIFICATION"  ,  "EVALUATIONMETHOD"},
         {"QUOTATIONLINE"  ,  "DESCRIPTION"},
         {"QUOTATIONLINE"  ,  "MEMO"},
         {"RECONCOMPRULE"  ,  "DESCRIPTION"},
         {"RECONLINKRULE"  ,  "DESCRIPTION"},
         {"RECONRULE"  ,      "DESCRIPTION"},
         {"RECONTASK"  ,      "DESCRIPTION"},
         {"RECONTASKFILTER",  "DESCRIPTION"},
         {"RELATION"         ,"DESCRIPTION"},
         {"RFQ"  ,           "DESCRIPTION"},
         {"RFQ"  ,           "FREIGHTTERMS"},
         {"RFQLINE"  ,       "DESCRIPTION"},
         {"RFQLINE"  ,       "REMARK"},
         {"RFQTERM"  ,       "DESCRIPTION"},
         {"RFQVENDOR"  ,     "FREIGHTTERMS"},
         {"RFQVENDORTERM"  , "DESCRIPTION"},
         {"ROUTES"  ,        "DESCRIPTION"},
         {"SAFETYPLAN"  ,    "DESCRIPTION"},
         {"SERVICEITEMS"  ,  "DESCRIPTION"},
         {"SERVRECTRANS"  ,  "DESCRIPTION"},
         {"SERVRECTRANS"  ,  "REMARK"},
         {"SETS"  ,          "DESCRIPTION"},
         {"SFWVIEW"  ,       "DESCRIPTION"},
         {"SFWVIEW"  ,       "FREIGHTTERMS"},
         {"SFWVIEWLINE"  ,   "DESCRIPTION"},
         {"SFWVIEWLINE"  ,   "REMARK"},
         {"SHIFT"  ,         "DESCRIPTION"},
         {"SIGOPTION"  ,     "DESCRIPTION"},
         {"SITE"  ,          "DESCRIPTION"},
         {"SLA"  ,           "DESCRIPTION"},
         {"SLACOMMITMENTS"  ,"DESCRIPTION"},
         {"SOLUTION"  ,      "DESCRIPTION"},
         {"SOLUTION"  ,      "FR1CODE"},
         {"SOLUTION"  ,      "FR2CODE"},
         {"SOLUTION"  ,      "PROBLEMCODE"},
         {"SPAREPART"  ,     "DESCRIPTION"},
         {"SR"  ,            "DESCRIPTION"},
         {"SR"  ,            "FR1CODE"},
         {"SR"  ,            "FR2CODE"},
         {"SR"  ,            "PROBLEMCODE"},
         {"TAGOUT"  ,        "DESCRIPTION"},
         {"TAX"  ,           "DESCRIPTION"},
         {"TAXTYPE"  ,       "DESCRIPTION"},
         {"TERM"  ,          "DESCRIPTION"},
         {"TICKET"  ,        "DESCRIPTION"},
         {"TICKET"  ,        "FR1CODE"},
         {"TICKET"  ,        "FR2CODE"},
         {"TICKET"  ,        "PROBLEMCODE"},
         {"TKTEMPLATE"  ,    "DESCRIPTION"},
         {"TKTEMPLTACTIVITY","DESCRIPTION"},
         {"TOOLINV"  ,       "DESCRIPTION"},
         {"TOOLITEM"  ,      "DESCRIPTION"},
         {"TOOLTRANS"  ,    "PLUSCCOMMENT"},
         {"WARRANTYVIEW"  ,  "DESCRIPTION"},
         {"WARRANTYVIEW"  ,  "FREIGHTTERMS"},
         {"WARRANTYVIEW"  ,  "REVCOMMENTS"},
         {"WARRANTYVIEWLINE","DESCRIPTION"},
         {"WARRANTYVIEWLINE","REMARK"},
         {"WFASSIGNMENT"  ,  "DESCRIPTION"},
         {"WFNODE"  ,        "DESCRIPTION"},
         {"WFPROCESS"  ,     "DESCRIPTION"},
         {"WMASSIGNMENT"  ,  "BACKOUTPLAN"},
         {"WMASSIGNMENT"  ,  "DESCRIPTION"},
         {"WMASSIGNMENT"  ,  "ENVIRONMENT"},
         {"WMASSIGNMENT"  ,  "JUSTIFYPRIORITY"},
         {"WMASSIGNMENT"  ,  "PLUSCPHYLOC"},
         {"WMASSIGNMENT"  ,  "REASONFORCHANGE"},
         {"WMASSIGNMENT"  ,  "VERIFICATION"},
         {"WMASSIGNMENT"  ,  "WHOMISCHANGEFOR"},
         {"WOACTIVITY"  ,    "BACKOUTPLAN"},
         {"WOACTIVITY"  ,    "DESCRIPTION"},
         {"WOACTIVITY"  ,    "ENVIRONMENT"},
         {"WOACTIVITY"  ,    "JUSTIFYPRIORITY"},
         {"WOACTIVITY"  ,    "PLUSCPHYLOC"},
         {"WOACTIVITY"  ,    "REASONFORCHANGE"},
         {"WOACTIVITY"  ,    "VERIFICATION"},
         {"WOACTIVITY"  ,    "WHOMISCHANGEFOR"},
         {"WOCHANGE"  ,      "BACKOUTPLAN"},
         {"WOCHANGE"  ,      "DESCRIPTION"},
         {"WOCHANGE"  ,      "ENVIRONMENT"},
         {"WOCHANGE"  ,      "JUSTIFYPRIORITY"},
         {"WOCHANGE"  ,      "PLUSCPHYLOC"},
         {"WOCHANGE"  ,      "REASONFORCHANGE"},
         {"WOCHANGE"  ,      "VERIFICATION"},
         {"WOCHANGE"  ,      "WHOMISCHANGEFOR"},
         {"WOGEN"  ,         "DESCRIPTION"},
         {"WOHAZARD"  ,      "DESCRIPTION"},
         {"WOLOCKOUT"  ,     "DESCRIPTION"},
         {"WOLOCKOUT"  ,     "DEVICEDESCRIPTION"},
         {"WOPRECAUTION"  ,  "DESCRIPTION"},
         {"WORELEASE"  ,     "BACKOUTPLAN"},
         {"WORELEASE"  ,     "BUILDPROCEDURES"},
         {"WORELEASE"  ,     "DESCRIPTION"},
         {"WORELEASE"  ,     "ENVIRONMENT"},
         {"WORELEASE"  ,     "FILESINRELEASE"},
         {"WORELEASE"  ,     "JUSTIFYPRIORITY"},
         {"WORELEASE"  ,     "PLUSCPHYLOC"},
         {"WORELEASE"  ,     "REASONFORCHANGE"},
         {"WORELEASE"  ,     "RELEASEDESIGN"},
         {"WORELEASE"  ,     "RELEASEPOLICIES"},
         {"WORELEASE"  ,     "VERIFICATION"},
         {"WORELEASE"  ,     "WHOMISCHANGEFOR"},
         {"WORELEXT"  ,      "BUILDPROCEDURES"},
         {"WORELEXT"  ,      "FILESINRELEASE"},
         {"WORELEXT"  ,      "RELEASEDESIGN"},
         {"WORELEXT"  ,      "RELEASEPOLICIES"},
         {"WORKLOG"  ,       "DESCRIPTION"},
         {"WORKORDER"  ,     "BACKOUTPLAN"},
         {"WORKORDER"  ,     "DESCRIPTION"},
         {"WORKORDER"  ,     "ENVIRONMENT"},
         {"WORKORDER"  ,     "JUSTIFYPRIORITY"},
         {"WORKORDER"  ,     "PLUSCPHYLOC"},
         {"WORKORDER"  ,     "REASONFORCHANGE"},
         {"WORKORDER"  ,     "VERIFICATION"},
         {"WORKORDER"  ,     "WHOMISCHANGEFOR"},
         {"WOSAFETYPLAN"  ,  "DESCRIPTION"},
         {"WOTAGOUT"  ,      "DESCRIPTION"},
         {"WPITEM"  ,        "DESCRIPTION"},
         {"WPMATERIAL"  ,    "DESCRIPTION"},
         {"WPSERVICE"  ,     "DESCRIPTION"},
         {"WPTOOL"  ,        "DESCRIPTION"}
     };

   public static void main(String argv[])
      {

      HashMap<String,String> params = new HashMap<String,String>();
      String paramName = null;
      String paramValue = null;
      // Prints a timestamped start banner.
      System.out.print(new Date());
      System.out.println(" --- Starting ----");

      ToggleDB2TextSearch ToggleDB2TextSearch1 = null;
      boolean errors = false;
      try
         {
         ToggleDB2TextSearch1 = new ToggleDB2TextSearch();

         for (int i = 0; i < argv.length; i++)
            {
            // The first two characters are the switch and the rest is its value: "-fmy.properties"
            // gives "-f" and "my.properties", while "-x" gives "-x" and "". A one-character
            // argument makes substring throw, which is caught below.
            paramName = argv[i].substring(0, 2);
            paramValue = argv[i].substring(2);

            if (paramValue == null || paramValue.length() <= 0)
               {
               paramValue = "";
               }
            // "-help" also matches here, because only its first two characters "-h" are compared.
            if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help"))
               {
               System.out.println("Usage : -f<properties filename> -d<output directory> -o<output filename> -a<db alias> -u<username> -p<password> -l -e -x -h<help> -s\n");
               System.out.println("Also see javadocs.");
               System.exit(0);
               }

            // A repeated switch replaces the earlier value for the same key.
            params.put(paramName, paramValue);
            }

         // This is the shell's setup that takes the parameter map, not the private no-arg setup
         // that process calls.
         ToggleDB2TextSearch1.setup(params);
         ToggleDB2TextSearch1.process();
         }
      catch (Exception e)
         {
         e.printStackTrace();
         // The stack trace goes to standard error and the message goes through showMsg; errors
         // then tells endProcess that the run failed.
         ToggleDB2TextSearch1.showMsg(e.getMessage());
         errors = true;
         }
      finally
         {
         try
            {
            // endProcess runs whether or not the run succeeded, and exceptions it throws are
            // ignored.
            ToggleDB2TextSearch1.endProcess(errors);
            }
         catch (Exception e1)
            {
            }
         }

      // The exit status is 0 even when errors is true.
      System.exit(0);
      }

   }
