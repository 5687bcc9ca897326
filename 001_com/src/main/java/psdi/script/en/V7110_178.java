/*
 * Copies selected attribute definitions from the DPA source objects (DPACOMPUTER, DPANETDEVICE,
 * DPASOFTWARE, DPAOS) onto COMPUTERSYSTEM, NETDEVICE, DPACSOFTWARE and DPACOS, in both the live
 * metadata tables and their CFG twins. process drives the run. processAttributes inserts
 * maxattribute and maxattributecfg rows and flags them through updateCFG, processViews adds
 * matching maxviewcolumn rows and appends the new columns to each view's select text, and finish
 * closes out. Each new row's key comes from getNextID, which inlines a sequence expression on
 * Oracle and DB2 but on SQL Server hands out literal numbers from the shared maxIDs cache. Because
 * that cache is filled by every insert, finish must run last so it can write the highest issued
 * numbers to maxsequence before the commit.
 */
package psdi.script.en;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

/**
 * Subclass of AutoUpgradeTemplate; con, dbIn, the dbOra/dbMSS/dbDB2 constants, scriptFileName,
 * executeSql and runConfigRestoreAndDrop used below are inherited from that base class or from
 * UpgConstants rather than declared here.
 */
public class V7110_178 extends AutoUpgradeTemplate implements UpgConstants
{
	/**
	 * Per-table cache of the last ID handed out on SQL Server, keyed by lowercased table name. An
	 * entry is seeded from the table's current maximum on first use and raised by one on each
	 * call, and finish writes each final value to maxsequence. On Oracle and DB2 nothing is ever
	 * put into it, so finish has nothing to write back there.
	 */
	private HashMap<String, Integer> maxIDs = new HashMap<String, Integer>();
   
    /**
     * Each constructor only forwards its arguments to the base class. Java runs the maxIDs field
     * initializer after super(...) returns, so code reached from inside the base constructor would
     * still see maxIDs as null.
     */
    public V7110_178(Connection con) throws Exception
    {
        super(con);
    }
   
    /**
     * Same forwarding, adding the PrintStream handed to the base class.
     */
    public V7110_178(Connection con, PrintStream ps) throws Exception
    {
        super(con,ps);
    }
   
	/**
	 * Form used by main, which passes the parsed command-line flags and a null PrintStream.
	 */
	public V7110_178(Connection con, HashMap parameters, PrintStream ps) throws Exception
	{
		super(con, parameters, ps);
	}
	
	//+==========================================================================+
	//| Description: Initialization
	//+==========================================================================+
    @Override
    public void init() throws Exception
    {
        // Names this script for the base class; the value is the same as the class name.
        scriptFileName = "V7110_178";
    }
    
    //+==========================================================================+
    //| Description: Get the primary key for a table.  The primary key is the table
    //|             name plus ID.  The exceptions are MAXATTRIBUTECFG, 
    //|             MAXVIEWCOLUMNCFG, MAXOBJECTCFG and MAXVIEWCFG, whose keys are
    //|             MAXATTRIBUTEID, MAXVIEWCOLUMNID, MAXOBJECTID and MAXVIEWID.
    //+==========================================================================+
    protected String getUIDName(String tableName)
    {
        // The four CFG tables checked here use the key column name of their base table, so
        // maxattributecfg and maxattribute are both keyed by maxattributeid, and maxviewcolumncfg
        // and maxviewcolumn by maxviewcolumnid. Matching is case-insensitive and every result is
        // lowercase.
        if (tableName.equalsIgnoreCase("maxattributecfg")) {
            return "maxattributeid";
        } else if (tableName.equalsIgnoreCase("maxviewcolumncfg")) {
            return "maxviewcolumnid";
        } else if (tableName.equalsIgnoreCase("maxobjectcfg")) {
            return "maxobjectid";
        } else if (tableName.equalsIgnoreCase("maxviewcfg")) {
            return "maxviewid";
        } else {
            // Any other table gets "id" appended after lowercasing, e.g. MAXATTRIBUTE gives
            // maxattributeid and maxviewcolumn gives maxviewcolumnid.
            return tableName.toLowerCase() + "id";
        }
    }
    
    
    //+==========================================================================+
    //| Description: Retrieve Max ID for a table
    //+==========================================================================+
    protected int retrieveMaxID(String tableName) throws Exception
    {
    	Statement stmt = null;
    	
		// Feeds getNextID on SQL Server only; the result is the starting point from which that
		// table's IDs are counted in memory.
		stmt = con.createStatement();
		int id = 0;
   		try 
   		{
	        // The query is built by concatenation, so tableName must be a bare table name; in this
	        // class it comes from the fixed names passed by the getNextMax* helpers.
	        ResultSet rs = stmt.executeQuery("select max(" + getUIDName(tableName) + ") from " + tableName);
	        // An aggregate query returns one row even when the table is empty; max is then SQL
	        // NULL, which getInt reads as 0, so the first ID issued for an empty table is 1.
	        if ( rs.next() ) {
	            id = rs.getInt(1);	            
	        }
   		}
   		finally 
   		{
			// Closing in finally releases the statement whether the query succeeds or throws; any
			// exception still propagates to getNextID and from there up through the insert that
			// asked for the ID.
			if ( stmt != null ) stmt.close();
   		}
   		
        return id;
    }         
    
	//+==========================================================================+
	//| Description: Get the sequence name for a table
	//+==========================================================================+
    protected String getSeqName(String tableName)
    {
        // Lowercased table name plus "seq", e.g. maxattributecfg gives maxattributecfgseq. Oracle
        // and DB2 use this name directly in the ID expression, and finish uppercases it to match
        // maxsequence.sequencename on SQL Server.
        String seqName = tableName.toLowerCase() + "seq";
        return seqName;
    }
    
    //+==========================================================================+
	//| Description: Get the next id value for a table.
	//+==========================================================================+
    protected String getNextID(String tableName) throws Exception
    {
        String nextValue = null;
        // Returns SQL text rather than a number: the string is spliced into an insert ... select,
        // so on Oracle and DB2 the database draws the value itself, while on SQL Server this
        // method computes it.
        switch(dbIn)
        {
          case dbOra: // Oracle
              // For maxattribute this yields maxattributeseq.nextval, which Oracle evaluates once
              // for each row the surrounding select produces.
              nextValue = getSeqName(tableName) + ".nextval";
              break;
          case dbMSS: // SQL Server
          {
        	  // Lowercasing makes cache keys independent of the caller's casing and keeps them in
        	  // the same form getSeqName expects when finish builds sequence names.
        	  tableName = tableName.toLowerCase();
        	  
          	  // Create a cache for the next ID for the tables  
              if ( maxIDs == null ) maxIDs = new HashMap<String, Integer>();

              // The null check just above recreates the map if this runs before the field
              // initializer has. On a cache miss the table's current maximum is read once; later
              // calls keep counting in memory without querying again, which relies on nothing else
              // inserting into these tables during the run. Example: if max(maxattributeid) in
              // maxattribute is 500, the first call stores and returns 501 and the next 502.
              Integer maxID = maxIDs.get(tableName);
              if ( maxID == null ) {
            	  maxID = retrieveMaxID(tableName);
              }
              // The counter advances as soon as the ID is requested, even if the insert that uses
              // it copies no row because the source attribute is absent, so numbering then simply
              // skips that value.
              maxID = new Integer(maxID.intValue() + 1);
          	  maxIDs.put(tableName, maxID);
        	
              // Returned as a bare number literal, so each row matched by the surrounding select
              // gets this one value, unlike the per-row sequence draw on Oracle and DB2.
              nextValue = maxID.toString();
            
              break;
          }
          case dbDB2: // DB2
              // DB2 form of the per-row sequence draw, e.g. nextval for maxviewcolumnseq.
              nextValue = "nextval for " + getSeqName(tableName);
            break;
          default:
          {
            // Any other database type stops the upgrade here, before the insert that needed the ID
            // is sent, since there is no ID expression for it.
            throw new Exception("Unknown DB - " + dbIn);
          }
        }
        return nextValue;
    }
    
	//+==========================================================================+
	//| Description: Get the next maxattribute ID
	//+==========================================================================+
    protected String getNextMaxAttributeID() throws Exception
    {
        // Key for rows inserted into maxattribute; on SQL Server it counts up from
        // max(maxattributeid) in maxattribute.
        return getNextID("maxattribute");
    }
    
	//+==========================================================================+
	//| Description: Get the next maxattributecfg ID
	//+==========================================================================+
    protected String getNextMaxAttributeCFGID() throws Exception
    {
        // Draws from maxattributecfg's own sequence or cache entry, separate from maxattribute's,
        // so the base and CFG copies of one attribute can end up with different maxattributeid
        // values.
        return getNextID("maxattributecfg");
    }

    //+==========================================================================+
    //| Description: Get the next maxviewcolumn ID
    //+==========================================================================+
    protected String getNextMaxViewColumnID() throws Exception
    {
        // Key for maxviewcolumn rows, from maxviewcolumnseq or the maxviewcolumn cache entry.
        return getNextID("maxviewcolumn");
    }
    
    //+==========================================================================+
    //| Description: Get the next maxviewcolumncfg ID
    //+==========================================================================+
    protected String getNextMaxViewColumnCFGID() throws Exception
    {
        // Key for maxviewcolumncfg rows; getUIDName maps this table to maxviewcolumnid, so on SQL
        // Server the count starts at max(maxviewcolumnid) in maxviewcolumncfg.
        return getNextID("maxviewcolumncfg");
    }
    
	//+==========================================================================+
	//| Description: Mark the object and attribute configuration records as changed
	//+==========================================================================+
    protected void updateCFG(String objectName, String attributeName, String changeType)
		throws Exception
    {
    	// Update the object
    	executeSql("update maxobjectcfg set changed='A' where objectname='" + objectName.toUpperCase() + "'");
    	
        // Update the Attribute CFG so that it's logged correctly.
        executeSql("update maxattributecfg set changed='" + changeType + "' " +
        	"where objectname='" + objectName.toUpperCase() + "' and " +
        	"attributename='" + attributeName.toUpperCase() + "'");        
    }   
    
	//+==========================================================================+
	//| Description: Cleans up after a script execution.
	//+==========================================================================+
    protected void finish() throws Exception
    {
        // Only SQL Server needs this step: there the IDs were counted in memory, so each cached
        // table's maxsequence row gets maxreserved set to the last value issued. On Oracle and DB2
        // the sequences were advanced by the inserts themselves.
        if ( dbIn == dbMSS ) {
	    	Iterator<String> it = maxIDs.keySet().iterator();
	    	
	    	while ( it.hasNext() ) {
	    		String tableName = it.next();
	    		Integer id = maxIDs.get(tableName);
	    		if ( tableName != null && id != null ) {
	    			// Example: two maxattribute inserts starting from 500 leave maxattribute
	    			// mapped to 502, giving update maxsequence set maxreserved=502 where
	    			// sequencename='MAXATTRIBUTESEQ'.
	    			executeSql("update maxsequence set maxreserved=" + id.intValue() + " where sequencename='" + getSeqName(tableName).toUpperCase() + "'");  
	    		}	    		
	    	}
	    }
        // The commit is sent as a SQL statement through executeSql. When the script is started
        // from main the connection has autocommit off, so this is the point where the inserts and
        // updates above are committed.
        executeSql("commit");        
       
        // Called last, after the commit, so it runs against metadata that already holds every
        // change this script made.
        runConfigRestoreAndDrop();        
    }    

	//+==========================================================================+
	//| Description: Executes the script
	//+==========================================================================+
    @Override
    protected void process() throws Exception
    {
    	// Attributes and views each draw IDs from the shared cache; finish has to come after both
    	// because it reads that cache to set maxsequence, and an exception in either phase
    	// propagates before finish is reached.
    	processAttributes();
    	processViews();
    	
    	finish();
    }
    
    //+==========================================================================+
    //| Description: Delete the existing metadata.
    //+==========================================================================+
    protected void deleteMetadata() throws Exception
    {
    	// Computer System
        executeSql("delete from maxattribute where objectname='COMPUTERSYSTEM' and " +
        		"attributename in ('CAPACITYMODEL1', 'MIPS1', 'MSUS1', " +
        		"'NUMCPUCONFIG1', 'NUMCPUTOTAL1', " +
        		"'PLANTCODE1')");
        // Same removal from the CFG copy. Each delete in this method is paired with its base-table
        // twin, and all match on the upper-case target object names the add methods write.
        executeSql("delete from maxattributecfg where objectname='COMPUTERSYSTEM' and " +
        		"attributename in ('CAPACITYMODEL1', 'MIPS1', 'MSUS1', " +
        		"'NUMCPUCONFIG1', 'NUMCPUTOTAL1', " +
        		"'PLANTCODE1')");
        // DPACSOFTWARE rows, the targets of addSoftwareAttributes.
        executeSql("delete from maxattribute where objectname='DPACSOFTWARE' and " +
        		"attributename in ('FIRSTENCOUNTERED1', 'LASTENCOUNTERED1')");
        executeSql("delete from maxattributecfg where objectname='DPACSOFTWARE' and " +
        		"attributename in ('FIRSTENCOUNTERED1', 'LASTENCOUNTERED1')");
        // DPACOS rows, the target of addOperatingSystemAttributes.
        executeSql("delete from maxattribute where objectname='DPACOS' and "+
        		"attributename='CHARACTERSET1'");
        executeSql("delete from maxattributecfg where objectname='DPACOS' and "+
    	"attributename='CHARACTERSET1'");
        // NETDEVICE rows; this list names DESCRIPTION2 as well as the two attributes
        // addNetDeviceAttributes inserts.
        executeSql("delete from maxattribute where objectname='NETDEVICE' and " +
        		"attributename in ('NETSOURCEID1', 'DESCRIPTION1', 'DESCRIPTION2')");
        executeSql("delete from maxattributecfg where objectname='NETDEVICE' and " +
        		"attributename in ('NETSOURCEID1', 'DESCRIPTION1', 'DESCRIPTION2')");
        
        // View-column rows are matched by viewname and viewcolumnname rather than objectname and
        // attributename, since those are the columns the view-column inserts fill from the
        // attribute names.
        executeSql("delete from maxviewcolumn where viewname='COMPUTERSYSTEM' and " +
        	"viewcolumnname in ('CAPACITYMODEL1', 'MIPS1', 'MSUS1', " +
        	"'NUMCPUCONFIG1', 'NUMCPUTOTAL1', " +
        	"'PLANTCODE1')");
        executeSql("delete from maxviewcolumncfg where viewname='COMPUTERSYSTEM' and " +
        	"viewcolumnname in ('CAPACITYMODEL1', 'MIPS1', 'MSUS1', " +
        	"'NUMCPUCONFIG1', 'NUMCPUTOTAL1', " +
        	"'PLANTCODE1')");
        executeSql("delete from maxviewcolumn where viewname='DPACSOFTWARE' and " +
            	"viewcolumnname in ('FIRSTENCOUNTERED1', 'LASTENCOUNTERED1')");
        executeSql("delete from maxviewcolumncfg where viewname='DPACSOFTWARE' and " +
        		"viewcolumnname in ('FIRSTENCOUNTERED1', 'LASTENCOUNTERED1')");
        executeSql("delete from maxviewcolumn where viewname='DPACOS' and " +
        		"viewcolumnname='CHARACTERSET1'");
        executeSql("delete from maxviewcolumncfg where viewname='DPACOS' and " +
        "viewcolumnname='CHARACTERSET1'");
        // For NETDEVICE the view-column list also names DESCRIPTION alongside the numbered
        // columns.
        executeSql("delete from maxviewcolumn where viewname='NETDEVICE' and " +
        	"viewcolumnname in ('NETSOURCEID1', 'DESCRIPTION', " +
        	"'DESCRIPTION1', 'DESCRIPTION2')");
        executeSql("delete from maxviewcolumncfg where viewname='NETDEVICE' and " +
        	"viewcolumnname in ('NETSOURCEID1', 'DESCRIPTION', " +
        	"'DESCRIPTION1', 'DESCRIPTION2')");    	
    }
    
	//+==========================================================================+
	//| Description: Update the attributes
	//+==========================================================================+
    protected void processAttributes() throws Exception
    {
        // Each add method inserts its rows and then flags them with updateCFG; the four are
        // independent of each other apart from the shared ID cache, so their order only changes
        // which numbers each attribute gets on SQL Server.
        addComputerSystemAttributes();
        addNetDeviceAttributes();
        addSoftwareAttributes();
        addOperatingSystemAttributes();
    }
    
	//+==========================================================================+
	//| Description: Add the Computer System Attributes
	//+==========================================================================+
    protected void addComputerSystemAttributes() throws Exception
    {
        // CapacityModel1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 990, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPACOMPUTER' and " +
        		"attributename='CAPACITYMODEL1'");        
        // CFG twin of the insert above: the same copy from DPACOMPUTER, but read from
        // maxattributecfg, also carrying the source's changed value and keyed from the
        // maxattributecfg counter. objectname and entityname are forced to COMPUTERSYSTEM and
        // attributeno to 990. If no source row matches, the select yields nothing and no row is
        // inserted, but on SQL Server the ID is still consumed.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 990, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPACOMPUTER' and " +
        		"attributename='CAPACITYMODEL1'");        
          
        // MIPS1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 991, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPACOMPUTER' and " +
        		"attributename='MIPS1'");
        // The six COMPUTERSYSTEM attributes take the fixed numbers 990 to 995 in order, with the
        // same number in the base and CFG rows of each attribute.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 991, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPACOMPUTER' and " +
        		"attributename='MIPS1'");
                    
        // MSUS1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 992, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPACOMPUTER' and " +
        		"attributename='MSUS1'");
        // The getNext calls inside these strings run while the SQL text is built, before
        // executeSql sends it, so on SQL Server IDs are issued base, then CFG, then on to the next
        // attribute.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 992, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPACOMPUTER' and " +
        		"attributename='MSUS1'");
                            
        // NumCpuConfig1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 993, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPACOMPUTER' and " +
        		"attributename='NUMCPUCONFIG1'");
        // NUMCPUCONFIG1 keeps number 993 in both copies.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 993, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPACOMPUTER' and " +
        		"attributename='NUMCPUCONFIG1'");
                    
        // NumCpuTotal1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 994, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPACOMPUTER' and " +
        		"attributename='NUMCPUTOTAL1'");
        // columnname is filled from the source's attributename, not its columnname, so the new
        // COMPUTERSYSTEM column is named after the attribute; the view-column inserts later read
        // columnname from the DPACOMPUTER source row instead.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 994, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPACOMPUTER' and " +
        		"attributename='NUMCPUTOTAL1'");
        
        // PlantCode1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 995, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPACOMPUTER' and " +
        		"attributename='PLANTCODE1'");
        // PLANTCODE1 takes 995, the last number of the fixed block.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', attributename, alias, autokeyname, 995, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPACOMPUTER' and " +
        		"attributename='PLANTCODE1'");

        // The flags are set only after all twelve inserts, so the CFG rows they update already
        // exist. Each call sets changed to 'A' on the COMPUTERSYSTEM row in maxobjectcfg and to
        // 'I' on the attribute's maxattributecfg row, overwriting the changed value copied from
        // DPACOMPUTER; the object update is repeated for each attribute with the same result.
        updateCFG("COMPUTERSYSTEM", "CAPACITYMODEL1", "I");
        updateCFG("COMPUTERSYSTEM", "MIPS1", "I");
        updateCFG("COMPUTERSYSTEM", "MSUS1", "I");
        updateCFG("COMPUTERSYSTEM", "NUMCPUCONFIG1", "I");
        updateCFG("COMPUTERSYSTEM", "NUMCPUTOTAL1", "I");
        updateCFG("COMPUTERSYSTEM", "PLANTCODE1", "I");
    }
    
	//+==========================================================================+
	//| Description: Add the NETDEVICE Attributes
	//+==========================================================================+
    protected void addNetDeviceAttributes() throws Exception
    {
        // NetSourceID1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'NETDEVICE', attributename, " +
        		"'NETDEVICE', attributename, alias, autokeyname, attributeno + 801, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPANETDEVICE' and " +
        		"attributename='NETSOURCEID1'");        
        // Unlike COMPUTERSYSTEM, attribute numbers here are offsets from the source: NETSOURCEID1
        // gets its DPANETDEVICE attributeno plus 801, so a source number of 10 becomes 811, in
        // both the base and CFG rows.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'NETDEVICE', attributename, " +
        		"'NETDEVICE', attributename, alias, autokeyname, attributeno + 801, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPANETDEVICE' and " +
        		"attributename='NETSOURCEID1'");
          
        // Description1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'NETDEVICE', attributename, " +
        		"'NETDEVICE', attributename, alias, autokeyname, attributeno + 802, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPANETDEVICE' and " +
        		"attributename='DESCRIPTION1'");
        // DESCRIPTION1 uses +802, so two sources that share an attributeno still end up one apart.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'NETDEVICE', attributename, " +
        		"'NETDEVICE', attributename, alias, autokeyname, attributeno + 802, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined,  domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPANETDEVICE' and " +
        		"attributename='DESCRIPTION1'");
                      
        // Marks NETDEVICE as changed in maxobjectcfg and both new CFG attribute rows as 'I', after
        // their inserts.
        updateCFG("NETDEVICE", "NETSOURCEID1", "I");
        updateCFG("NETDEVICE", "DESCRIPTION1", "I");
    }
    
	//+==========================================================================+
	//| Description: Add the Software Attributes
	//+==========================================================================+
    protected void addSoftwareAttributes() throws Exception
    {
        // First Encountered 1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'DPACSOFTWARE', attributename, " +
        		"'DPACSOFTWARE', attributename, alias, autokeyname, attributeno + 801, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPASOFTWARE' and " +
        		"attributename='FIRSTENCOUNTERED1'");
        // Copies from DPASOFTWARE onto DPACSOFTWARE, reading the CFG source for this twin;
        // numbering uses the same +801 and +802 offsets as NETDEVICE.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'DPACSOFTWARE', attributename, " +
        		"'DPACSOFTWARE', attributename, alias, autokeyname, attributeno + 801, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPASOFTWARE' and " +
        		"attributename='FIRSTENCOUNTERED1'");
        // Last Encountered 1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'DPACSOFTWARE', attributename, " +
        		"'DPACSOFTWARE', attributename, alias, autokeyname, attributeno + 802, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPASOFTWARE' and " +
        		"attributename='LASTENCOUNTERED1'");
        // LASTENCOUNTERED1 at source attributeno plus 802, keyed from the maxattributecfg counter.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'DPACSOFTWARE', attributename, " +
        		"'DPACSOFTWARE', attributename, alias, autokeyname, attributeno + 802, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPASOFTWARE' and " +
        		"attributename='LASTENCOUNTERED1'");
   
        // Flags are applied after both pairs of inserts so the rows they update are present.
        updateCFG("DPACSOFTWARE", "FIRSTENCOUNTERED1", "I");
        updateCFG("DPACSOFTWARE", "LASTENCOUNTERED1", "I");
    }
    
	//+==========================================================================+
	//| Description: Add the OS Attributes
	//+==========================================================================+
    protected void addOperatingSystemAttributes() throws Exception
    {
        // CharacterSet1
        executeSql("insert into maxattribute (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"searchtype, mlsupported, mlinuse, maxattributeid, restricted, " +
        		"localizable) " +
        		"select 'DPACOS', attributename, " +
        		"'DPACOS', attributename, alias, autokeyname, attributeno + 801, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, searchtype, mlsupported, " +
        		"mlinuse, " + getNextMaxAttributeID() + ", restricted, " +
        		"localizable " +
        		"from maxattribute where objectname='DPAOS' and " +
        		"attributename='CHARACTERSET1'");        
        // DPAOS to DPACOS, a single attribute placed at source attributeno plus 801.
        executeSql("insert into maxattributecfg (objectname, attributename, " +
        		"entityname, columnname, alias, autokeyname, attributeno, " +
        		"maxtype, length, scale, required, isldowner, mustbe, ispositive, " +
        		"remarks, defaultvalue, title, persistent, userdefined, " +
        		"domainid, classname, canautonum, eauditenabled, esigenabled, " +
        		"changed, searchtype, mlsupported, mlinuse, maxattributeid, " +
        		"restricted, localizable) " +
        		"select 'DPACOS', attributename, " +
        		"'DPACOS', attributename, alias, autokeyname, attributeno + 801, " +
        		"maxtype, length, scale, required, isldowner, " +
        		"mustbe, ispositive, remarks, defaultvalue, title, " +
        		"persistent, userdefined, domainid, classname, canautonum, " +
        		"eauditenabled, esigenabled, changed, searchtype, " +
        		"mlsupported, mlinuse, " + getNextMaxAttributeCFGID() + ", " +
        		"restricted, localizable " +
        		"from maxattributecfg where objectname='DPAOS' and " +
        		"attributename='CHARACTERSET1'");
          
        // Marks DPACOS changed and its new CHARACTERSET1 CFG row as 'I'.
        updateCFG("DPACOS", "CHARACTERSET1", "I");
    }
        
	//+==========================================================================+
	//| Description: Update the views
	//+==========================================================================+
    protected void processViews() throws Exception
    {
        // The column inserts all read from the DPA source objects, not from the rows
        // processAttributes created, and write maxviewcolumn and maxviewcolumncfg.
        addComputerSystemViewColumn();
        addNetDeviceViewColumn();
        addSoftwareViewColumn();
        addOperatingSystemViewColumn();
        
        // The select rewrites touch only maxview and maxviewcfg. Each appends text only when the
        // view row is found, so a view that does not exist is skipped without error.
        updateComputerSystemView();
        updateSoftwareView();
        updateOperatingSystemView();
        updateNetDeviceView();
    }
    
	//+==========================================================================+
	//| Description: Add the Computer System view column
	//+==========================================================================+
    protected void addComputerSystemViewColumn() throws Exception
    {
        // CapacityModel1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPACOMPUTER' and attributename='CAPACITYMODEL1'");
        // CFG twin: reads maxattributecfg instead of maxattribute and copies the source
        // attribute's changed value into the view column row. viewcolumnname comes from
        // attributename and tablecolumnname from the source columnname, with viewname and
        // tablename both set to COMPUTERSYSTEM.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, changed, " + getNextMaxViewColumnCFGID() + " " +
        		"from maxattributecfg " +
        		"where objectname='DPACOMPUTER' and attributename='CAPACITYMODEL1'");
          
        // MIPS1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPACOMPUTER' and attributename='MIPS1'");
        // Base and CFG view columns draw from separate counters, maxviewcolumn and
        // maxviewcolumncfg, though getUIDName gives both the key column maxviewcolumnid.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, changed, " + getNextMaxViewColumnCFGID() + " " +
        		"from maxattributecfg " +
        		"where objectname='DPACOMPUTER' and attributename='MIPS1'");
          
        // MSUS1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPACOMPUTER' and attributename='MSUS1'");
        // If DPACOMPUTER has no MSUS1 row, both selects return nothing and no view column is
        // added, while the two IDs are still consumed on SQL Server.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, changed, " + getNextMaxViewColumnCFGID()  + " " +
        		"from maxattributecfg " +
        		"where objectname='DPACOMPUTER' and attributename='MSUS1'");
                          
        // NumCpuConfig1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPACOMPUTER' and attributename='NUMCPUCONFIG1'");
        // NUMCPUCONFIG1, same pattern as the columns above.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, changed, " + getNextMaxViewColumnCFGID() + " " +
        		"from maxattributecfg " +
        		"where objectname='DPACOMPUTER' and attributename='NUMCPUCONFIG1'");
                  
        // NumCpuTotal1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPACOMPUTER' and attributename='NUMCPUTOTAL1'");
        // NUMCPUTOTAL1, same pattern as the columns above.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, changed, " + getNextMaxViewColumnCFGID() + " " +
        		"from maxattributecfg " +
        		"where objectname='DPACOMPUTER' and attributename='NUMCPUTOTAL1'");

        // PlantCode1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPACOMPUTER' and attributename='PLANTCODE1'");
        // PLANTCODE1 completes the six COMPUTERSYSTEM view columns that updateComputerSystemView
        // then appends to the view's select text.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'COMPUTERSYSTEM', attributename, " +
        		"'COMPUTERSYSTEM', columnname, changed, " + getNextMaxViewColumnCFGID() + " " +
        		"from maxattributecfg " +
        		"where objectname='DPACOMPUTER' and attributename='PLANTCODE1'");        
    }
    
	//+==========================================================================+
	//| Description: Add the Software view columns
	//+==========================================================================+
    protected void addSoftwareViewColumn() throws Exception
    {
        // FIRSTENCOUNTERED1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'DPACSOFTWARE', attributename, " +
        		"'DPACSOFTWARE', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPASOFTWARE' and attributename='FIRSTENCOUNTERED1'");
        // DPACSOFTWARE view columns are sourced from DPASOFTWARE, the same source object used for
        // its attributes.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'DPACSOFTWARE', attributename, " +
        		"'DPACSOFTWARE', columnname, changed, " + getNextMaxViewColumnCFGID() + " " +
        		"from maxattributecfg " +
        		"where objectname='DPASOFTWARE' and attributename='FIRSTENCOUNTERED1'");        
                  
        // LASTENCOUNTERED1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'DPACSOFTWARE', attributename, " +
        		"'DPACSOFTWARE', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPASOFTWARE' and attributename='LASTENCOUNTERED1'");
        // LASTENCOUNTERED1 takes its CFG changed value from the DPASOFTWARE row in
        // maxattributecfg.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'DPACSOFTWARE', attributename, " +
        		"'DPACSOFTWARE', columnname, changed, " + getNextMaxViewColumnCFGID() + " " +
        		"from maxattributecfg " +
        		"where objectname='DPASOFTWARE' and attributename='LASTENCOUNTERED1'");        
    }
        
	//+==========================================================================+
	//| Description: Add the Operating System view columns
	//+==========================================================================+
    protected void addOperatingSystemViewColumn() throws Exception
    {
        // CHARACTERSET1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'DPACOS', attributename, " +
        		"'DPACOS', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPAOS' and attributename='CHARACTERSET1'");
        // DPACOS view column for CHARACTERSET1, sourced from DPAOS.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'DPACOS', attributename, " +
        		"'DPACOS', columnname, changed, " + getNextMaxViewColumnCFGID() + " " +
        		"from maxattributecfg " +
        		"where objectname='DPAOS' and attributename='CHARACTERSET1'");
    }
    
	//+==========================================================================+
	//| Description: Add the Net Device view columns
	//+==========================================================================+
    protected void addNetDeviceViewColumn() throws Exception
    {
        // NETSOURCEID1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'NETDEVICE', attributename, " +
        		"'NETDEVICE', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPANETDEVICE' and attributename='NETSOURCEID1'");
        // NETDEVICE view columns are sourced from DPANETDEVICE; only the two attributes added by
        // addNetDeviceAttributes are covered.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'NETDEVICE', attributename, " +
        		"'NETDEVICE', columnname, changed, " + getNextMaxViewColumnCFGID() + " " +
        		"from maxattributecfg " +
        		"where objectname='DPANETDEVICE' and attributename='NETSOURCEID1'");        
                          
        // DESCRIPTION1
        executeSql("insert into maxviewcolumn (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, maxviewcolumnid) " +
        		"select 'NETDEVICE', attributename, " +
        		"'NETDEVICE', columnname, " + getNextMaxViewColumnID() + " " +
        		"from maxattribute " +
        		"where objectname='DPANETDEVICE' and attributename='DESCRIPTION1'");
        // DESCRIPTION1's view column; updateNetDeviceView appends it to the select with an
        // explicit alias.
        executeSql("insert into maxviewcolumncfg (viewname, viewcolumnname, " +
        		"tablename, tablecolumnname, changed, maxviewcolumnid) " +
        		"select 'NETDEVICE', attributename, " +
        		"'NETDEVICE', columnname, changed, " + getNextMaxViewColumnCFGID() + " " +
        		"from maxattributecfg " +
        		"where objectname='DPANETDEVICE' and attributename='DESCRIPTION1'");        
    }
    
	//+==========================================================================+
	//| Description: Get the view select for the specified view
	//+==========================================================================+
    protected String getViewSelect(String viewName) throws Exception
    {
        String viewSelect = null;
        // Reads from maxview only; the callers below also write maxviewcfg with the text read
        // here.
        Statement stmt = con.createStatement();

        // The view name is concatenated into the query, so callers must pass a bare name; in this
        // class they pass fixed upper-case names.
        ResultSet rs = stmt.executeQuery("select viewselect from maxview where viewname='" + viewName + "'");
        // Only the first matching row is read. With no row the method returns null, and each
        // caller treats null as "leave this view unchanged".
        if ( rs.next() )
        {
            viewSelect = rs.getString("viewselect");
        }
        // A row whose viewselect is SQL NULL also returns null, so it is skipped like a missing
        // view.
        return viewSelect;
    }
    
	//+==========================================================================+
	//| Description: Update the Computer System view
	//+==========================================================================+
    protected void updateComputerSystemView() throws Exception
    {
        // Read, append, then write both copies; the two updates run only when the read found text.
        String viewSelect = getViewSelect("COMPUTERSYSTEM");
        if ( viewSelect != null ) {
        	// New columns are added at the end after a comma, so the stored text must end with its
        	// column list, e.g. "a.x, a.y" becomes "a.x, a.y, dpacomputer.plantcode1,
        	// dpacomputer.msus1, ...".
        	viewSelect += ", dpacomputer.plantcode1, dpacomputer.msus1, " +
        	"dpacomputer.mips1, dpacomputer.capacitymodel1, " +
        	"dpacomputer.numcpuconfig1, dpacomputer.numcputotal1";
            // Single quotes in the text are doubled so the whole value stays one SQL string
            // literal, e.g. a stored 'N' is sent as ''N'' and stored again as 'N'.
            executeSql("update maxview    set viewselect= '" + viewSelect.replace("'", "''") + "' where viewname='COMPUTERSYSTEM'");
            // The CFG row gets the same new text, built from maxview's value rather than
            // maxviewcfg's own, so both rows hold identical selects afterwards.
            executeSql("update maxviewcfg set viewselect= '" + viewSelect.replace("'", "''") + "' where viewname='COMPUTERSYSTEM'");
        }        
    }
    
	//+==========================================================================+
	//| Description: Update the software view
	//+==========================================================================+
    protected void updateSoftwareView() throws Exception
    {
        // Same read, append and write for DPACSOFTWARE, adding the two encounter columns from
        // dpasoftware.
        String viewSelect = getViewSelect("DPACSOFTWARE");
        if ( viewSelect != null ) {
        	viewSelect += ", dpasoftware.firstencountered1, " +
        		"dpasoftware.lastencountered1";
            // Quote doubling as in updateComputerSystemView keeps any literal in the stored text
            // intact.
            executeSql("update maxview    set viewselect= '" + viewSelect.replace("'", "''") + "' where viewname='DPACSOFTWARE'");
            executeSql("update maxviewcfg set viewselect= '" + viewSelect.replace("'", "''") + "' where viewname='DPACSOFTWARE'");
        }
    }
    
	//+==========================================================================+
	//| Description: Update the operating system view
	//+==========================================================================+
    protected void updateOperatingSystemView() throws Exception
    {
        // DPACOS gains one column, dpaos.characterset1.
        String viewSelect = getViewSelect("DPACOS");
        if ( viewSelect != null ) {
        	viewSelect += ", dpaos.characterset1";
            // Both maxview and maxviewcfg receive the text derived from maxview.
            executeSql("update maxview    set viewselect= '" + viewSelect.replace("'", "''") + "' where viewname='DPACOS'");
            executeSql("update maxviewcfg set viewselect= '" + viewSelect.replace("'", "''") + "' where viewname='DPACOS'");
        }
    }
    
	//+==========================================================================+
	//| Description: Update the net device view
	//+==========================================================================+
    protected void updateNetDeviceView() throws Exception
    {
        // NETDEVICE gains dpanetdevice.netsourceid1 and description1.
        String viewSelect = getViewSelect("NETDEVICE");
        if ( viewSelect != null ) {
        	// description1 is the only appended column given an explicit alias.
        	viewSelect += ", dpanetdevice.netsourceid1, " +
        		"dpanetdevice.description1 as description1";
            // Base and CFG rows are set to the same text, with embedded quotes doubled.
            executeSql("update maxview    set viewselect= '" + viewSelect.replace("'", "''") + "' where viewname='NETDEVICE'");
            executeSql("update maxviewcfg set viewselect= '" + viewSelect.replace("'", "''") + "' where viewname='NETDEVICE'");
        }
    }
    
	//+==========================================================================+
	//| Description: Drives the execution of the patch
	//+==========================================================================+
    public static void main(String[] argv)
    {   
        // Collects flags for the constructor, keyed by their two-character prefix.
        HashMap params = new HashMap();
        
        try
        {
	        for (int i=0; i<argv.length; i++)
	        {
	            // Each argument is a two-character flag followed directly by its value, e.g. -tABC
	            // gives key -t and value ABC. An argument shorter than two characters makes
	            // substring throw, which lands in the catch below.
	            String paramName = argv[i].substring(0,2);
	            String paramValue = argv[i].substring(2);
	            // substring never returns null here, so this only turns an empty value, as from a
	            // bare -t, into the empty string it already is.
	            if ((paramValue == null) || (paramValue.length() <= 0))
	            {
	                paramValue = "";
	            }
	            // A repeated flag overwrites the earlier value, so its last occurrence wins.
	            params.put(paramName, paramValue);
	        }
       
	        // Makes sure a -t entry exists, empty when not given, before the map reaches the
	        // constructor.
	        if (!params.containsKey("-t"))
	        {
	            params.put( "-t", "" );
	        }
	        
	        // The path is relative to the current working directory, two levels up, so main only
	        // finds the file when started from a directory with that layout; a missing file throws
	        // FileNotFoundException into the catch.
	        InputStream in = new FileInputStream(".." + File.separator + ".." + File.separator +
							"applications" + File.separator + 
							"maximo" + File.separator +
							"properties" + File.separator + 
							"maximo.properties");
	
			Properties properties = MXProperties.loadProperties(in, false);
       
	        // Missing keys fall back to the literal defaults given in these calls.
	        String url = properties.getProperty("mxe.db.url", "");
	        String user = properties.getProperty("mxe.db.user", "maximo");
	        String password = properties.getProperty("mxe.db.password", "maximo");
	        // The driver class is loaded by name and instantiated by reflection, then registered
	        // with DriverManager before the connection is opened.
	        Driver driver = (Driver)Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
	        DriverManager.registerDriver(driver);
	        Connection con = DriverManager.getConnection(url, user, password);
	        // With autocommit off nothing is persisted until an explicit commit, such as the one
	        // finish sends.
	        con.setAutoCommit(false);
                         
            // Only the constructor is called here; main neither keeps the object nor calls init or
            // process itself.
            new V7110_178(con, params, null);
        }
        catch (Exception e)
        {
            // Bad arguments, a missing properties file, a driver or connection failure and
            // anything thrown by the constructor all end here and are only printed.
            e.printStackTrace();
        }
        
        // Exits with status 0 whether or not an exception was caught, so the exit code does not
        // show whether the run succeeded.
        System.exit(0);
    }
}
