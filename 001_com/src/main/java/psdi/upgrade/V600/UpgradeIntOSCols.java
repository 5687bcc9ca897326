/*
 * Converts the USERCOLUMN rows of maxintobjcols during an upgrade: each one is either turned into
 * a NONPERSISTENT row or deleted, depending on whether maxattribute already defines the attribute
 * and whether that attribute is persistent. process() reads the database product name, runs
 * processAllCols() and then commits. For attributes not yet defined, processAllCols() first
 * inserts matching non-persistent ALN rows into maxattributecfg and maxattribute, and uses
 * isColumnExists() so that a NONPERSISTENT row is never created twice. Afterwards it removes
 * non-USERCOLUMN rows whose attribute is absent from maxattribute, flags SETTING attributes of
 * inbound Notify integration points as restricted, and deletes every SETTING row.
 */
package psdi.upgrade.V600;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;

/**
* This class updates existing non-native attributes defined as Outbound User columns/ Settings to NON PERSISTENT.
* Additionally, updates the restricted flag for attribute defined as settings.
**/
public class UpgradeIntOSCols extends UpgTemplate implements UpgConstants 
{
	/**
	 * Codes stored in intDB; 0 stands for any product name that matches none of these.
	 */
	static final int ORACLE=1, SQLSERVER = 2, DB2=3;
	/**
	 * Set by process() from the connection metadata and kept only on this instance.
	 */
	private int intDB=0;

	public UpgradeIntOSCols(CommonShell shell) throws Exception
	{
		super(shell);
	}

    	public boolean process() throws Exception  
	{
    		/*	Determine database type */
		String dbVenName = getDbConnection().getMetaData().
								  getDatabaseProductName().toUpperCase();
		// Matching is by substring of the upper-cased product name, tested in this order; for
		// example, "Microsoft SQL Server" contains "MICROSOFT" and gives SQLSERVER (2).
		if (dbVenName.indexOf("ORACLE") >= 0)
			intDB = ORACLE;
		else if (dbVenName.indexOf("MICROSOFT") >= 0)
			intDB = SQLSERVER;
		else if (dbVenName.indexOf("DB2") >= 0)
			intDB = DB2;
		else
			intDB = 0;
	
		processAllCols();
		// Commit is issued as plain SQL through doSql, after all the changes made in
		// processAllCols().
		doSql("commit");
		return true;
    	}

	int attributeno=0;
	/**
	 * Returns the highest attributeno recorded for the object in maxattributecfg, or 0 when the
	 * object has no rows. It also stores the result in the field attributeno. A value that is not
	 * an integer string makes the Integer constructor throw NumberFormatException.
	 */
	private int fetchAttributeID(String objectname) throws Exception
	{
		String strValue = getUtil().selectString("select max(attributeno) From maxattributecfg "+
					"where objectname='" + objectname + "'");

		// max() over no matching rows yields SQL null, which is treated here as 0.
		if (strValue == null)
			strValue = "0";
		
		attributeno = new Integer(strValue).intValue();
		
		return attributeno;
	}

    	/** Processes existing MAXINTOBJCOLS rows */
    	private void processAllCols() throws Exception
	{
		// TRANS_LANGCODE user columns are removed before the loop, so they never get attribute
		// rows or NONPERSISTENT entries.
		doSql("delete from maxintobjcols where name ='TRANS_LANGCODE' and intobjfldtype = 'USERCOLUMN'");

		/* For each USERCOLUMN in maxintobjcols */
		String sqlStmt = "select * from maxintobjcols where intobjfldtype = 'USERCOLUMN'"
								+ " order by objectname desc";
		Statement s = null, s1 = null;
		PreparedStatement ps = null;
		ResultSet rs = null, rs1 = null, rps = null;
		try
		{
			s = getDbConnection().createStatement();
			// Prepared once and reused for each row; both parameters are rebound on every
			// iteration.
			ps = getDbConnection().prepareStatement("select persistent from maxattribute where attributename=? and objectname=?");
			rs = s.executeQuery(sqlStmt);

			// i counts inserted attributes across the whole run, not per object. For example, for
			// an object whose max attributeno is 10, the first insert gives 10+1=11; a second
			// missing attribute on the same object then reads 11 and gets 11+2=13.
			int attrNo=0, i=0;
			/* Process resultset */
			while(rs.next())
			{
				String intObjName 	= rs.getString("intobjectname");
				String objName 		= rs.getString("objectname");
				String attrName 	= rs.getString("name");

				// The lookup uses the upper-cased object name, while the persistence query and the
				// inserts use objName as stored.
				attrNo=fetchAttributeID(objName.toUpperCase());

				ps.setString(1, attrName);
				ps.setString(2, objName);

				// alreadyPresent separates a missing attribute from one that exists with
				// persistent = 0.
				boolean persistent=false, alreadyPresent=false;
				try
				{
					rps = ps.executeQuery();

					if (rps.next())
					{
						alreadyPresent = true;
						// Any non-zero persistent value counts as persistent.
						persistent = rps.getInt(1) == 0 ? false : true;
					}
				}
				finally	{if(rps != null)	rps.close();}

				if (!alreadyPresent)
				{
					// Each table takes its own next id as max(maxattributeid)+1, so the two
					// inserted rows can have different ids.
					String maxattributeNextVal    = getUtil().selectString("select max(maxattributeid)+1 from maxattribute");
					String maxattributecfgNextVal = getUtil().selectString("select max(maxattributeid)+1 from maxattributecfg");

					i++;
					attrNo=attrNo+i;
					String sql="";

					// The new attribute is ALN with length 50, persistent 0, required 0,
					// userdefined 0, restricted 0 and changed 'N'; alias, remarks and title all
					// take the attribute name.
					sql = "insert into maxattributecfg (objectname, attributename, alias, autokeyname, attributeno," +
								"canautonum, classname, columnname, defaultvalue, domainid," +
								"eauditenabled, entityname, esigenabled, isldowner, ispositive," +
								"length, maxtype, mustbe, required, persistent," +
								"primarykeycolseq, remarks, sameasattribute, sameasobject, scale," +
								"title, userdefined, changed, searchtype, mlsupported, mlinuse," +
								"handlecolumnname, maxattributeid, restricted, localizable) " +
								"values " +
								
								"('" + objName + "', '"+ attrName + "', '" + attrName + "', null, " + attrNo + ","
								+ "0, null, null, null, null, 0, null, 0, 0, 0, " +
								"50, 'ALN', 1, 0, 0," +
								"null, '" + attrName + "', null, null, 0, " +
								"'" + attrName + "', 0, 'N', 'NONE', 0, 0, null, "+maxattributecfgNextVal+", 0, 0)";
					doSql(sql);

					// Same row for maxattribute, which has no changed column and takes its own id
					// value.
					sql = "insert into maxattribute (objectname, attributename, alias, autokeyname, attributeno," +
								"canautonum, classname, columnname, defaultvalue, domainid," +
								"eauditenabled, entityname, esigenabled, isldowner, ispositive," +
								"length, maxtype, mustbe, required, persistent," +
								"primarykeycolseq, remarks, sameasattribute, sameasobject, scale," +
								"title, userdefined, searchtype, mlsupported, mlinuse," +
								"handlecolumnname, maxattributeid, restricted, localizable) " +
								"values " +
	
								"('" + objName + "', '"+ attrName + "', '" + attrName + "', null, " + attrNo + ","
								+ "0, null, null, null, null, 0, null, 0, 0, 0, " +
								"50, 'ALN', 1, 0, 0, " +
								"null, '" + attrName + "', null, null, 0, " +
								"'" + attrName + "', 0, 'NONE', 0, 0, null, "+maxattributeNextVal+", 0, 0)";
					doSql(sql);
					
					// maxreserved in maxsequence is set to the ids just used so that they are
					// recorded as reserved for both tables.
					doSql("update maxsequence set maxreserved="+maxattributeNextVal+" where tbname='MAXATTRIBUTE'");
					doSql("update maxsequence set maxreserved="+maxattributecfgNextVal+" where tbname='MAXATTRIBUTECFG'");
					
					// If a NONPERSISTENT row with the same three keys already exists, the
					// USERCOLUMN row is deleted instead of converted, so the key never appears
					// twice as NONPERSISTENT.
					if(!isColumnExists("NONPERSISTENT", intObjName, objName, attrName))
						doSql("update maxintobjcols set intobjfldtype = 'NONPERSISTENT' where " +
							  "intobjectname='" +  intObjName 	+ "' and "  +
							  "objectname='"    +  objName     	+ "' and "  +
							  "name='"          +  attrName    	+ "' and "  +
							  "intobjfldtype = 'USERCOLUMN'");	
					else
						doSql("delete from maxintobjcols where " +
						 	  "intobjectname='" +  intObjName 	+ "' and "  +
							  "objectname='"	+  objName     	+ "' and "  +
						      "name='"          +  attrName    	+ "' and "  +
							  "intobjfldtype = 'USERCOLUMN'");
				}
				else
				{
					  // A persistent attribute needs no entry here, so its USERCOLUMN row is
					  // simply dropped.
					  if (persistent)
					  {
					  		doSql("delete from maxintobjcols where " +
							      "intobjectname='" +  intObjName 	+ "' and "  +
								  "objectname='"    +  objName     	+ "' and "  +
								  "name='"          +  attrName    	+ "' and "  +
								  "intobjfldtype = 'USERCOLUMN'");
					  }
					  else
					  {
						if (!isColumnExists("NONPERSISTENT", intObjName, objName, attrName))
						{
							// This one attribute keeps its USERCOLUMN type; continue moves on to
							// the next row, and the cleanup delete below leaves it because it only
							// removes non-USERCOLUMN rows.
							if (intObjName.equals("MXINVOICE") && objName.equals("INVOICELINE") && attrName.equals("PRICEVAR"))
								continue;
							else
								doSql("update maxintobjcols set intobjfldtype = 'NONPERSISTENT' where " +
									  "intobjectname='" +  intObjName 	+ "' and "  +
									  "objectname='"    +  objName     	+ "' and "  +
									  "name='"          +  attrName    	+ "' and "  +
									  "intobjfldtype = 'USERCOLUMN'");	
							
						}
						else
						{
							doSql("delete from maxintobjcols where " +
								  "intobjectname='" +  intObjName 	+ "' and "  +
								  "objectname='"	+  objName     	+ "' and "  +
								  "name='"          +  attrName    	+ "' and "  +
								  "intobjfldtype = 'USERCOLUMN'");
						}
					  }
				}
			}
			// Removes every non-USERCOLUMN row whose name has no maxattribute entry for its
			// object. Rows converted above survive because their attributes were inserted or found
			// earlier.
			doSql("delete from maxintobjcols where name not in (select attributename from maxattribute where " +
				  "objectname=maxintobjcols.objectname and attributename=maxintobjcols.name) and " +
				  "intobjfldtype != 'USERCOLUMN'");
			
			// Selects SETTING rows of integration objects that have an inbound Notify point. A
			// setting joined to several such points comes back more than once, and repeating the
			// same update has no further effect.
			sqlStmt = "select mc.intobjectname,mc.objectname,mc.name from maxintobjcols mc, " +
					  "maxintpoint mi where mc.intobjfldtype='SETTING' and mi.intobjectname=mc.intobjectname " +
					  "and mi.isinbound=1 and mi.messagetype='Notify' order by mc.intobjectname,mc.objectname,mc.name";
			
			s1 = getDbConnection().createStatement();
			rs1 = s1.executeQuery(sqlStmt);
			
			while(rs1.next())
			{
				String objName   	= rs1.getString(2);
				String attrName  	= rs1.getString(3);
				
				// PERSON.PERSONID is never flagged as restricted.
				if(objName.equalsIgnoreCase("PERSON") && attrName.equalsIgnoreCase("PERSONID"))
					continue;
				// The flag is set in both attribute tables so that they stay consistent.
				doSql("update maxattributecfg set restricted=1 where " +
					  "objectname='" + objName  +"' and "  +
					  "attributename='" + attrName + "'");
				doSql("update maxattribute set restricted=1 where " +
					  "objectname='" + objName  +"' and "  +
					  "attributename='" + attrName + "'");
			}
			// Every SETTING row is removed, including those the query above did not return.
			doSql("delete from maxintobjcols where intobjfldtype = 'SETTING'");
		}
		finally
		{
			// Under JDBC, closing a statement also closes its current result set.
			if (s != null)
				s.close();
		
			if (s1 != null)
				s1.close();
		
			if (ps != null)
				ps.close();
		}
    }//end processAllCols() 
    
    /**
     * This method checks if a column is exists for a specific object in maxintobjcols table or not
     * @param type field type.
     * @param intObjName integration object name.
     * @param objName object name.
     * @param attrName attribute name.     
     * @return true or false depending on found or not
     */
    private boolean isColumnExists(String type, String intObjName, String objName, String attrName) throws Exception
    {
    	// Returns true when at least one maxintobjcols row matches all four values. The result set
    	// is released when the statement is closed in the finally block.
    	Statement s = null;
    	
    	try
    	{    		
    		s = getDbConnection().createStatement();
    		
    		ResultSet rs = s.executeQuery("select intobjectname from maxintobjcols where " +
    									  "intobjectname='" + intObjName + "' and "  +
    				  					  "objectname='" 	+ objName   + "' and "  +
			      					  	  "name='"          + attrName  + "' and "  +
    									  "intobjfldtype = '"+ type + "'");
    		return rs.next();
    	}
    	finally
    	{
    		if (s != null)
    			s.close();
    	}
    }

} // end class
