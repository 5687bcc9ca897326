/*
 * Upgrades the integration object metadata tables (maxintobject, maxintobjdetail, maxintobjalias,
 * maxintobjcols, plus maxtablecfg) in place and commits once at the end. process runs three steps
 * in a fixed order: fix up object rows, clean and renumber detail rows, then clean and extend
 * alias rows. The detail step fills intObjects with every object whose usewith is the default
 * INTEGRATION value and attaches its detail rows. The alias step reads that map, so it must run
 * after the detail step. Changes are built as SQL text and run through the inherited doSql.
 */
package psdi.upgrade.V600;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;
import psdi.util.MXSystemException;

public class UpgradeIntMaxIntObject extends UpgTemplate implements UpgConstants
{
	/**
	 * Integration object name to UpgradeIntObjInfo, filled by loadMosTables and read by every
	 * later step; holds only objects whose usewith matches the default INTEGRATION synonym value.
	 */
	private Map intObjects;

	//----------------------------------------------------------------
	
	public UpgradeIntMaxIntObject(CommonShell shell) throws Exception 
	{
		super(shell);
		intObjects = new HashMap();
	}
	
	//----------------------------------------------------------------
	
	public boolean process() throws Exception
	{
		// Order matters: upgradeMaxIntObjAlias relies on intObjects loaded inside
		// upgradeMaxIntObjectDetail, and one commit covers all three steps.
		upgradeMaxIntObject();
		upgradeMaxIntObjectDetail();
		upgradeMaxIntObjAlias();
		doSql("commit");
		return true;
	}
	
	//----------------------------------------------------------------
	
	private void upgradeMaxIntObject() throws Exception
	{
		ArrayList stmtList = new ArrayList();
	
		// Both flags are reset on every row, while the next three statements only fill in nulls
		// and keep existing values.
		stmtList.add("update maxintobject set flatsupported=0, aliasconflict=0");
		stmtList.add("update maxintobject set configurable=1 where configurable is null");
		stmtList.add("update maxintobject set queryonly=0 where queryonly is null");
		// The default usewith is the INTUSEWITH synonym value that maps to INTEGRATION and is
		// flagged as default; the same subquery selects integration objects throughout this class.
		stmtList.add("update maxintobject set usewith= (select value from synonymdomain where domainid='INTUSEWITH' and maxvalue='INTEGRATION' and defaults=1) where usewith is null");
		
		// special case for MXINVBAL
		stmtList.add("update maxintobject set procclass=(select intpointclass from maxintpoint b where b.intobjectname='MXINVBAL' and b.isinbound=1 and b.messagetype='Notify') where intobjectname='MXINVBAL'");
		stmtList.add("update maxintobject set defclass=(select intpointclass from maxintpoint b where b.intobjectname='MXINVBAL' and b.isinbound=0 and b.messagetype='Notify') where intobjectname='MXINVBAL'");
		// If a user defined object has more than one inbound or outbound integration point, the
		// aggregate keeps the subquery to a single row.
		stmtList.add("update maxintobject set procclass=(select max(intpointclass) from maxintpoint b where b.intobjectname=maxintobject.intobjectname and b.isinbound=1) where intobjectname not in ('MXINVBAL') and userdefined=1 and usewith= (select value from synonymdomain where domainid='INTUSEWITH' and maxvalue='INTEGRATION' and defaults=1)");
		stmtList.add("update maxintobject set defclass=(select max(intpointclass) from maxintpoint b where b.intobjectname=maxintobject.intobjectname and b.isinbound=0) where intobjectname not in ('MXINVBAL') and userdefined=1 and usewith= (select value from synonymdomain where domainid='INTUSEWITH' and maxvalue='INTEGRATION' and defaults=1)");

		// These names are also purged from maxintobjcols and maxintobjalias in
		// upgradeMaxIntObjAlias, but only the MX5X names are purged from maxintobjdetail.
		stmtList.add("delete from maxintobject where intobjectname in ('MXIFACE','MXIFACETYPE', 'MXMAXROLE', 'MXWF'," +
			        "'MX5XPR','MX5XSRL','MX5XPO','MX5XITM','MX5XCOM','MX5XCOA','MX5XGLCOMP'," + 
		            "'MX5XJRNL','MX5XRCV','MX5XFC','MX5XWO','MX5XRSV','MX5XAP','MX5XISU','MX5XLPY')");
		
		// The statements run in list order, so the procclass and defclass updates finish before
		// the deletes.
		doSql(stmtList);		
	}
	
	//----------------------------------------------------------------
	
	private void upgradeMaxIntObjectDetail() throws Exception
	{
		Statement stmt = null;
		try
		{
			// Any failure in this method, including those from the loading steps it calls, is
			// rethrown as an MXSystemException.
			doSql("delete from maxintobjdetail where intobjectname in ('MX5XPR','MX5XSRL','MX5XPO','MX5XITM','MX5XCOM','MX5XCOA','MX5XGLCOMP'," +
					"'MX5XJRNL','MX5XRCV','MX5XFC','MX5XWO','MX5XRSV','MX5XAP','MX5XISU','MX5XLPY')");
			doSql("update maxintobjdetail set parentobjname='LOCATIONS' where intobjectname='DEVOPERLOC' and parentobjname='LOCATION'");
			
			// Only non-user-defined rows without an objectid are dropped; user-defined rows
			// without an id stay and get ids later in createMosDetailStructure.
			doSql("delete from maxintobjdetail where userdefined=0 and objectid is null");
			
			// table names that show up more than once in the same integration object
			// get their user defined duplicates removed
			Connection conn1 = getDbConnection();
			stmt = conn1.createStatement();
			// Finds (integration object, table) pairs listed more than once among integration
			// objects; only the user-defined copies of each pair are removed below.
			stmt.execute("select a.intobjectname,a.objectname from maxintobjdetail a where a.intobjectname in (select b.intobjectname from  maxintobject b where b.usewith in (select value from synonymdomain where domainid='INTUSEWITH' and maxvalue='INTEGRATION' and defaults=1)) group by a.intobjectname,a.objectname having count(*) > 1");
			ResultSet rSet = stmt.getResultSet();
			while(rSet.next())
			{
				//remove references in setting tables
				doSql("delete maxintobjcols where intobjfldtype='SETTING' and intobjectname in (select intobjectname from maxintobjdetail where intobjectname='"+rSet.getString(1)+"' and objectname='"+rSet.getString(2)+"' and userdefined=1)");
				// just remove the objectname from this intobject
				doSql("delete from maxintobjdetail where intobjectname='"+rSet.getString(1)+"' and objectname='"+rSet.getString(2)+"' and userdefined=1");
			}

			// Loading runs after the cleanup so the in-memory model matches the cleaned tables.
			loadMosTables();
		}
		catch(Exception e)
		{
			throw new MXSystemException("system", "major" , e);
		}
		finally
		{
			try
			{
				// Close errors are swallowed so they cannot hide an exception already in flight.
				if(stmt != null)
					stmt.close();
			}
			catch(Exception e){}
		}			
	}

	//----------------------------------------------------------------

	private void loadMosTables() throws Exception
	{
		Statement stmt = null;
		try
		{
			Connection conn = getDbConnection();
			stmt = conn.createStatement();

			// Ordered by name, but intObjects is a HashMap, so later iteration order does not
			// follow this order.
			stmt.execute("select intobjectname, usewith,userdefined from maxintobject where usewith in (select value from synonymdomain where domainid='INTUSEWITH' and maxvalue='INTEGRATION' and defaults=1) order by intobjectname");
			ResultSet rSet = stmt.getResultSet();
        	while (rSet.next()) 
        	{
        		int k = 1;
	        	String intObjectName = rSet.getString(k++);
	        	UpgradeIntObjInfo mosInfo = new UpgradeIntObjInfo(intObjectName);
	        	
	        	String useWith = rSet.getString(k++);
	        	if (!rSet.wasNull()) mosInfo.setUseWithApp(useWith);
	        	
	        	// getInt returns 0 for a SQL null, so a null userdefined is treated as not user
	        	// defined.
	        	int userDef = rSet.getInt(k++);
	        	mosInfo.setUserDefined(userDef);
	        	// A repeated name would replace the earlier entry.
	        	intObjects.put(intObjectName, mosInfo);
        	}
        	
        	// now load the detail records
        	
        	loadMosDetailTables();
		}
		finally
		{
			try
			{
				if (stmt != null) stmt.close();
			}
			catch (Exception e){}
		}
		
	}

	//----------------------------------------------------------------

	private void loadMosDetailTables() throws Exception
	{
		Statement stmt = null;
		try
		{
			Connection conn = getDbConnection();
			stmt = conn.createStatement();

			// Uses the same INTEGRATION filter as loadMosTables, so each detail row's object is
			// already in intObjects; ordering by processorder builds each object's detail list in
			// processing order.
			stmt.execute("select intobjectname,objectid, objectname, parentobjid, objectorder, processorder, hierarchypath, parentobjname, userdefined, altkey from maxintobjdetail where intobjectname in (select a.intobjectname from maxintobject a where a.usewith in (select value from synonymdomain where domainid='INTUSEWITH' and maxvalue='INTEGRATION' and defaults=1)) order by intobjectname, processorder, objectname");
			ResultSet rSet = stmt.getResultSet();
			
        	while (rSet.next()) 
        	{
        		int k = 1;
	        	String intObjectName = rSet.getString(k++);
	        	
	        	UpgradeIntObjDetInfo mosDetailInfo = new UpgradeIntObjDetInfo(intObjectName);
	        	
	        	// OBJECTID
	        	int objectId = rSet.getInt(k++);
	        	// A null objectid is read as 0, which createMosDetailStructure treats as no id
	        	// assigned yet.
	        	mosDetailInfo.setObjectId(objectId);
	        	
	        	// OBJECTNAME
	        	String objectName = rSet.getString(k++);
        		if (!rSet.wasNull()) mosDetailInfo.setObjectName(objectName);	        		
	        	

	        	// PARENTOBJID
	        	int parentObjId = rSet.getInt(k++);
       			// A null parent is read as 0, which createMosDetailUpgradeStmts treats as a row
       			// without a parent.
       			mosDetailInfo.setParentObjId(parentObjId);
	        	
	        	// OBJECTORDER
	        	int objectOrder = rSet.getInt(k++);
	        	// Null object and process orders default to 1.
	        	if (rSet.wasNull()) objectOrder = 1;
	        	mosDetailInfo.setObjectOrder(objectOrder);
	        	
	        	// PROCESSORDER
	        	int processorder = rSet.getInt(k++);
	        	if (rSet.wasNull()) processorder = 1;
	        	mosDetailInfo.setProcessOrder(processorder);
	        	
	        	// HIERARCHYPATH
	        	String objectPath = rSet.getString(k++);
	        	if (!rSet.wasNull()) mosDetailInfo.setObjectPath(objectPath);
	        	
	        	// PARENTOBJNAME
	        	String parentObjName = rSet.getString(k++);
       			if (!rSet.wasNull()) mosDetailInfo.setParentObjName(parentObjName);

       			// USERDEFINED
	        	int userDef = rSet.getInt(k++);
	        	mosDetailInfo.setUserDefined(userDef);
	        	
	        	// ALTKEY
	        	String key = rSet.getString(k++);
       			if (!rSet.wasNull()) mosDetailInfo.setAltKey(key);
       			
       			UpgradeIntObjInfo mosInfo = (UpgradeIntObjInfo)intObjects.get(intObjectName);
       			mosDetailInfo.setMosInfo(mosInfo);
       			
       			if (userDef == 1)
       			{
       				// A single user-defined detail row marks the whole object, so the later steps
       				// process all of its details, not just that row.
       				mosInfo.setMarkedForProcess(1);
       			}
       			
       			mosInfo.addToMosDetailList(mosDetailInfo);
       			
       			// Whichever detail reports itself as the primary table becomes the object's
       			// primary; later rows that do so replace earlier ones.
       			if (mosDetailInfo.isPrimaryTable())
       			{
       				mosInfo.setPrimaryMosDetailInfo(mosDetailInfo);
       			}
        	}
        	
        	// now process all UDI's and PKs
        	
        	createMosDetailStructure();
        	// Statements are built only after the structure pass, because they read the ids, paths
        	// and orders it set.
        	createMosDetailUpgradeStmts();
		}
		finally
		{
			try
			{
				if (stmt != null) stmt.close();
			}
			catch (Exception e){}
		}
		
	}

	//----------------------------------------------------------------
	
	private void createMosDetailStructure()
	{
		int oIdCounter = 1;

		Iterator itr = intObjects.keySet().iterator();
       	while (itr.hasNext()) 
       	{
       		String intObjectName = (String)itr.next();
       		UpgradeIntObjInfo mInfo = (UpgradeIntObjInfo)intObjects.get(intObjectName);
       		// Only objects with at least one user-defined detail row are processed.
       		if (!mInfo.isMarkedForProcess()) continue;
       		
       		List objDetailLst = mInfo.getMosDetailList();
       		
       		UpgradeIntObjDetInfo primaryInfo = mInfo.getPrimaryMosDetailInfo();
       		
       		// a primary table without an object id gets the first id and its own name as path
    		if (primaryInfo.getObjectId() == 0)
    		{
    			// oIdCounter is not changed in this loop, so every primary without an id gets 1.
    			primaryInfo.setObjectId(oIdCounter);
    			primaryInfo.setObjectPath(primaryInfo.getObjectName());
    		}
    		// if tool table the object order has to be 1
    		if (!mInfo.isUserDefined())
    		{
    			primaryInfo.setObjectOrder(1);
    			// Objects that are not user defined get object order 1 and a process order from
    			// getNextProcessOrder on their object.
    			primaryInfo.setProcessOrder(mInfo.getNextProcessOrder());
    		}
    		
    		// The primary is given the whole detail list, which includes the primary itself.
    		primaryInfo.setChild(objDetailLst);
       	}
	}
	
	//----------------------------------------------------------------

	private void createMosDetailUpgradeStmts() throws Exception
	{
		ArrayList stmtList = new ArrayList();
		
		Iterator itr = intObjects.keySet().iterator();
       	while (itr.hasNext()) 
       	{
       		String intObjectName = (String)itr.next();
       		UpgradeIntObjInfo mInfo = (UpgradeIntObjInfo)intObjects.get(intObjectName);
       		if (!mInfo.isMarkedForProcess()) continue;

       		List objDetailLst = mInfo.getMosDetailList();

			Iterator itr2 = objDetailLst.iterator();
			while (itr2.hasNext())
			{
				UpgradeIntObjDetInfo detailInfo = (UpgradeIntObjDetInfo) itr2.next();
        		
        		// tool table records
        		if (!mInfo.isUserDefined())
        		{
        			// For objects that are not user defined, every detail row's object and process
        			// order is written back, matched by object and table name.
        			stmtList.add("update maxintobjdetail set objectorder=" + detailInfo.getObjectOrder() + 
		        			", processorder=" + detailInfo.getProcessOrder() + 
		        			" where intobjectname='"+intObjectName+
		        			"' and objectname='"+detailInfo.getObjectName()+"'");
	        	}
        		
        		// UDI records that are marked
        		if (detailInfo.isUserDefined())
        		{
        			// UDI primaries have no parent
        			if (detailInfo.getParentObjId() == 0)
        			{
		        		// With parent id 0, only objectid and hierarchypath are written and
		        		// parentobjid is left unchanged.
		        		stmtList.add("update maxintobjdetail set objectid=" + detailInfo.getObjectId() + 
		        			", hierarchypath='" + detailInfo.getObjectPath() + 
		        			"' where intobjectname='"+intObjectName+
		        			"' and objectname='"+detailInfo.getObjectName()+"'");
        			}
        			else
        			{
		        		stmtList.add("update maxintobjdetail set objectid=" + detailInfo.getObjectId() + 
		        			", parentobjid=" + detailInfo.getParentObjId() +
		        			", hierarchypath='" + detailInfo.getObjectPath() + 
		        			"' where intobjectname='"+intObjectName+
		        			"' and objectname='"+detailInfo.getObjectName()+"'");
        			}
	        		
	        		// A detail with an alternate key copies it to maxtablecfg.altixname for its
	        		// table, which applies to that table for every object using it.
	        		if (detailInfo.getAltKey() != null)
        			{
	        			stmtList.add("update maxtablecfg set altixname='"+detailInfo.getAltKey()+
	        				"' where tablename='"+detailInfo.getObjectName()+"'");
        			}
	        	}
			}
       	}
       	
       	// All updates run together after both loops have finished reading the in-memory model.
       	doSql(stmtList);
	}
	
	//----------------------------------------------------------------
	
	private void upgradeMaxIntObjAlias() throws Exception
	{
		Statement stmt = null;

		try
		{
			ArrayList stmtList = new ArrayList();
			
			// remove all DE references in alias tables and columns
			doSql("delete from maxintobjcols where intobjectname in ('MXIFACE','MXIFACETYPE', 'MXMAXROLE', 'MXWF', " +
			        "'MX5XPR','MX5XSRL','MX5XPO','MX5XITM','MX5XCOM','MX5XCOA','MX5XGLCOMP'," + 
		            "'MX5XJRNL','MX5XRCV','MX5XFC','MX5XWO','MX5XRSV','MX5XAP','MX5XISU','MX5XLPY')");
			doSql("delete from maxintobjalias where intobjectname in ('MXIFACE','MXIFACETYPE', 'MXMAXROLE', 'MXWF', " +
				    "'MX5XPR','MX5XSRL','MX5XPO','MX5XITM','MX5XCOM','MX5XCOA','MX5XGLCOMP'," + 
	                "'MX5XJRNL','MX5XRCV','MX5XFC','MX5XWO','MX5XRSV','MX5XAP','MX5XISU','MX5XLPY')");
			
			// fix orphans
			doSql("delete from maxintobjalias where intobjectname not in (select intobjectname from maxintobject)");
			
			// fill in missing hierarchypaths and objectids from the detail records
			doSql("update maxintobjalias set hierarchypath=(select b.hierarchypath from maxintobjdetail b where b.intobjectname=maxintobjalias.intobjectname and b.objectname=maxintobjalias.objectname) where hierarchypath is null");
			doSql("update maxintobjalias set objectid=(select b.objectid from maxintobjdetail b where b.intobjectname=maxintobjalias.intobjectname and b.objectname=maxintobjalias.objectname) where objectid is null");
			
			Connection conn1 = getDbConnection();
			stmt = conn1.createStatement();
			// Finds alias names that occur more than once for the same object and hierarchy path.
			stmt.execute("select intobjectname,hierarchypath,name from maxintobjalias group by intobjectname,hierarchypath,name having count(*) > 1");
			ResultSet rSet = stmt.getResultSet();
			while(rSet.next())
			{
				// Within each duplicate group only the rows with a null objectname are removed;
				// statements are collected while the result set is open and run afterwards.
				stmtList.add("delete from maxintobjalias where intobjectname='"+rSet.getString(1)+"' and hierarchypath='"+
					rSet.getString(2)+"' and name='"+rSet.getString(3)+"' and objectname is null");

			}
			
			doSql(stmtList);

			// loadColumns looks up objects in intObjects, so this step depends on the detail step
			// having loaded them.
			loadColumns();
			// Runs after loadColumns because it checks the column and alias sets that loadColumns
			// fills.
			createAliasUpgradeStmts();
			
		}
		catch(Exception e)
		{
			throw new MXSystemException("system", "major" , e);
		}
		finally
		{
			try
			{
				if(stmt != null)
					stmt.close();
			}
			catch(Exception e){}
		}
	}
	
	//----------------------------------------------------------------
	
	private UpgradeIntObjDetInfo getDetailInfo(UpgradeIntObjInfo mInfo, int objectid)
	{
		// Linear scan that returns the first detail with the given objectid, or null when none
		// matches.
		List objectList = mInfo.getMosDetailList();
		Iterator itr = objectList.iterator();
		while (itr.hasNext())
		{
			UpgradeIntObjDetInfo info = (UpgradeIntObjDetInfo)itr.next();
			// An alias row with a null objectid reads as 0 and matches a detail whose id is still
			// 0.
			if (info.getObjectId() == objectid)
			{
				return info;
			}
		}
		
		return null;
	}

	//----------------------------------------------------------------

	private void loadColumns() throws Exception
	{
		Statement intObjAliasStmt = null;

        try
        {
        	// Reads every alias row; rows of objects outside intObjects are skipped below.
        	String prepStatement = "select intobjectname, objectid, name, aliasname from maxintobjalias order by intobjectname, objectid, name";
        	Connection conn = getDbConnection();
        	intObjAliasStmt = conn.createStatement();

			intObjAliasStmt.execute(prepStatement);
        	ResultSet rSet = intObjAliasStmt.getResultSet();
        	
        	while (rSet.next()) 
        	{
        		int k = 1;

	        	String intObjectName = rSet.getString(k++);
	        	
	        	int objectid = rSet.getInt(k++);

	        	UpgradeIntObjInfo mInfo = (UpgradeIntObjInfo)intObjects.get(intObjectName);
	        	// only integration objects were loaded
	        	if (mInfo == null) continue;
	        	UpgradeIntObjDetInfo detInfo = getDetailInfo(mInfo, objectid);
	        	// Alias rows whose objectid matches no loaded detail are ignored.
	        	if (detInfo == null) continue;	      
	        	
	        	String name = rSet.getString(k++);
	        	// Records the attribute name on the detail so createAliasUpgradeStmts can see that
	        	// this attribute already has an alias row.
	        	detInfo.setColumns(name);
	        	
	        	String aliasname = rSet.getString(k++);
	        	// Records the alias name for the whole object, whatever table it belongs to.
	        	mInfo.setAliasNameSet(aliasname);
        	}
        }
        finally
        {
        	try
			{
				if (intObjAliasStmt != null) intObjAliasStmt.close();
			}
			catch (Exception e){}
        }
	}
	
	//----------------------------------------------------------------
	
	private void createAliasUpgradeStmts() throws Exception
	{
		Statement intMaxAttAliasStmt = null;
		ArrayList stmtList = new ArrayList();
		try
        {
			// Lists attributes whose alias differs from the attribute name, on tables used by any
			// integration object.
			String prepStatement = "select distinct a.objectname, a.attributename, a.alias from maxattribute a, maxintobjdetail b, maxintobject dd where a.attributename <> a.alias and a.objectname=b.objectname and b.intobjectname = dd.intobjectname and dd.usewith in (select value from synonymdomain where domainid='INTUSEWITH' and maxvalue='INTEGRATION' and defaults=1)";
        	Connection conn = getDbConnection();
        	intMaxAttAliasStmt = conn.createStatement();

			intMaxAttAliasStmt.execute(prepStatement);
        	ResultSet rSet = intMaxAttAliasStmt.getResultSet();
        	
        	while (rSet.next()) 
        	{
        		int k = 1;
	        	String objectName = rSet.getString(k++);        			
	        	String attributeName = rSet.getString(k++);
	        	String alias = rSet.getString(k++);
	        	// null check
	        	if (rSet.wasNull()) continue;

        		// skip objects that already use the alias
			   	// do this before checking the detail tables
			   	Iterator itr = intObjects.keySet().iterator();
              	while (itr.hasNext()) 
              	{
              		String intObjectName = (String)itr.next();

              		// MXGLTXN and MXRECEIPT are left out
              		if (intObjectName.equalsIgnoreCase("MXGLTXN") || intObjectName.equalsIgnoreCase("MXRECEIPT")) continue;

              		UpgradeIntObjInfo mInfo = (UpgradeIntObjInfo)intObjects.get(intObjectName);
              		Set aliasSet = mInfo.getAliasNameSet();
              		// An alias already used anywhere in this object skips the object entirely.
              		if (aliasSet.contains(alias)) continue;

	              	// look for same tablename, add if attribute does not exist
	              	List objDetailLst = mInfo.getMosDetailList();
					Iterator itr2 = objDetailLst.iterator();
					while (itr2.hasNext())
					{
						UpgradeIntObjDetInfo detailInfo = (UpgradeIntObjDetInfo) itr2.next();
	        			// Matches the table name case-insensitively against the object's detail
	        			// rows.
	        			if (detailInfo.getObjectName().equalsIgnoreCase(objectName))
	        			{
            				Set colSet = detailInfo.getColumns();
            				// This continue moves on to the next detail row of the same table, not
            				// to the next object.
            				if (colSet.contains(attributeName)) continue;

							// The key column is written as 0, and the objectid and path come from
							// the matching detail row.
							stmtList.add("insert into maxintobjalias(maxintobjaliasid, intobjectname, name, aliasname, objectid, hierarchypath) values("+
								"0, "+
								"'"+intObjectName+"', "+
								"'"+attributeName+"', "+
								"'"+alias+"',"+
								detailInfo.getObjectId()+", "+
								"'"+detailInfo.getObjectPath()+"')");
							// Adding the alias to the set keeps a later attribute with the same
							// alias from being inserted for this object, and break limits each
							// object to one insert per alias row.
							mInfo.setAliasNameSet(alias);
							break;
	        			}
	        		}
              	}
        	}
        	
        	// All inserts run after the result set has been fully read.
        	doSql(stmtList);
        }
        finally
        {
        	try
			{
				if (intMaxAttAliasStmt != null) intMaxAttAliasStmt.close();
			}
			catch (Exception e){}
        }
		
	}
}
