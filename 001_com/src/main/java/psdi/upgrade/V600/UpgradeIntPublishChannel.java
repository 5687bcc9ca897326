/*
 * Upgrades integration publish channels in place. process() first deletes user-defined MX5X
 * outbound interfaces, a fixed list of outbound interfaces, the mxe.mea.nombocache property and
 * every outbound interface whose integration point uses message type Response; it then runs
 * processAllChannels() and commits. These deletes run before the join, so the removed channels are
 * never processed. processAllChannels() joins maxifaceout with maxiface and maxintpoint. For each
 * joined row it copies interface-level settings onto outbound rows that are user defined or not of
 * type MAXIMO, copies a non-blank interface table name, and fills in the integration object and
 * hierarchy path of each processing rule.
 */
package psdi.upgrade.V600;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;

/**
* This class updates interface related tables. The publish channel data is
* either updated in place or deleted.
**/
public class UpgradeIntPublishChannel extends UpgTemplate implements UpgConstants 
{
	/**
	 * Codes stored in intDB; 0 stands for an unrecognised product name.
	 */
	static final int ORACLE=1, SQLSERVER = 2, DB2=3;
	private int intDB=0;

	public UpgradeIntPublishChannel(CommonShell shell) throws Exception
	{
		super(shell);
	}

    	public boolean process() throws Exception  
	{
    		/*	Determine database type */

		String dbVenName = getDbConnection().getMetaData().
								  getDatabaseProductName().toUpperCase();
		// Substring tests on the upper-cased product name, in this order; for example, a name
		// containing "DB2" gives 3.
		if (dbVenName.indexOf("ORACLE") >= 0)
			intDB = ORACLE;
		else if (dbVenName.indexOf("MICROSOFT") >= 0)
			intDB = SQLSERVER;
		else if (dbVenName.indexOf("DB2") >= 0)
			intDB = DB2;
		else
			intDB = 0;
	
		delete5XData();
		doSql("delete from maxifaceout where ifacename in ('MXACTIONInterface', 'MXDOMAINInterface', 'MXENDPOINTInterface', 'MXEXTSYSInterface', 'MXINTIFACEInterface', 'MXINTOBJInterface', 'MXINTTYPEInterface', 'MXMAXROLEInterface', 'MXMESSAGEInterface', 'MXOBJECTCFGInterface','MXWFInterface')");

		removeNoMboCache();
		removeResponseIface();

		processAllChannels();
		doSql("commit");

		return true;
    	}

	/**
	 * Remove the NOMBO cache setting.
	 */
	private void removeNoMboCache() throws Exception
	{
		// Both the property definition and its stored values are removed.
		doSql("delete from maxprop where propname='mxe.mea.nombocache'");
		doSql("delete from maxpropvalue where propname='mxe.mea.nombocache'");
	}

	/**
	 * Delete all Response channels.
	 */
	private void removeResponseIface() throws Exception
	{
		// Every outbound row whose integration point has message type Response is deleted,
		// whatever its interface name or type.
		doSql("delete from maxifaceout where intpointname in (select intpointname from maxintpoint where messagetype='Response')");
	}

    	/** Processes existing maxiface rows */
    	private void processAllChannels() throws Exception
	{
    		/* For each channel in maxiface */
		String sqlStmt = "select mo.ifacename, mo.ifacetype, mo.intpointname, mo.userdefined, "
							   + "mo.ifaceexitclass, mo.ifaceuserexitclass, mo.ifacemapname, "
							   + "mx.messagetype, mx.langcode, mx.description, mx.hasld, "
							   + "mp.intobjectname, mp.listener, mo.maxifaceoutid, "
							   + "mx.maxifaceid, mx.ifacetbname "
							   + "from maxifaceout mo, maxiface mx, maxintpoint mp where "
							   + "mo.ifacename = mx.ifacename and mo.ifacetype = mx.ifacetype "
							   + "and mo.intpointname = mp.intpointname order by "
							   + "mo.ifacetype, mo.ifacename desc";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sqlStmt);

			/* Process resultset */
			while(rs.next())
			{
				// Columns are read by position in the select list: 1 ifacename, 2 ifacetype, 3
				// intpointname, 4 userdefined, 12 intobjectname, 14 maxifaceoutid, 15 maxifaceid,
				// 16 ifacetbname.
				String ifacename = rs.getString(1);
				String ifacetype = rs.getString(2);
				String intpoint = rs.getString(3);
				int userDefined = rs.getInt(4);
				String ifacetbname = rs.getString(16);

				// Rows of type MAXIMO that are not user defined skip the settings copy but still
				// get the table-name and rule updates.
				if (userDefined == 1 || !ifacetype.equals("MAXIMO"))
					upgradePublishChannels(rs);
				// A null table name, or one made only of whitespace, is skipped.
				if (ifacetbname != null && ifacetbname.trim().length() > 0) {
					upgradeIfaceTb(ifacename, ifacetbname);
				}

				processRules(ifacename, ifacetype, intpoint, rs.getString(12));
			}//end while()
		}
		finally
		{
			if (s != null)
				s.close();
		}
    	}//end processAllChannels()


	/**
	 * The update matches on ifacename only, so every outbound row with that name gets the table
	 * name, whatever its type or point.
	 */
	private void upgradeIfaceTb(String ifacename, String ifacetbname)
	throws Exception
	{
		String sql = "update maxifaceout set ifacetbname='" + ifacetbname + "' where ifacename='" + ifacename + "'";
		doSql(sql);		
	}

	/**
	 * Reads the current row of the caller's result set, so it must be called while that set is
	 * positioned on a row. Each channel becomes a Publish channel with retainmbos 1 and with
	 * transaction tracking and message storing off.
	 */
	private void upgradePublishChannels(ResultSet rs) throws Exception
	{
		PreparedStatement upd = null;
		StringBuffer strBuf = new StringBuffer("update maxifaceout set retainmbos=1, messagetype='Publish', langcode = '" + rs.getString(9) + "'");
	
		strBuf.append (", intobjectname = '" + rs.getString(12) + "'");
		strBuf.append (", hasld = " + rs.getInt(11) + "");
		strBuf.append (", listener = " + rs.getInt(13) + "");
		strBuf.append(", usetxntracking = 0, storemsg = 0");

		strBuf.append("  where ifacename = '" + rs.getString(1) + "' and ifacetype = '" + rs.getString(2) +"'");
	
		String stmt = strBuf.toString();
		System.out.println(stmt);
		doSql(stmt);

		// wasNull() checks whether column 10 was SQL null. The description is bound as a parameter
		// and written only to the row that also matches the integration point.
		String desc = rs.getString(10);
		if (!rs.wasNull())
		{
			upd = getDbConnection().prepareStatement("update maxifaceout set description = ?"
								+ " where ifacename = ? and ifacetype = ? and intpointname = ?");

			upd.setString(1, desc);
			upd.setString(2, rs.getString(1));
			upd.setString(3, rs.getString(2));
			upd.setString(4, rs.getString(3));
			upd.executeUpdate();
			upd.close();
		}

		// When the interface has long descriptions, they are copied from the maxiface id (column
		// 15) to the new outbound id (column 14).
		if (rs.getInt(11) == 1)
			addLongDescription(rs.getLong(15), rs.getLong(14), "MAXIFACEOUT");
	}

	/**
	 * Delete the user-defined 5X Integration Framework data.
	 */
	private void delete5XData() throws Exception 
	{
		doSql("delete from maxifaceout where userdefined = 1 and ifacetype = 'MX5X'");
	}

	/**
	 * Copies each longdescription row owned by MAXIFACE with key ifaceid, giving the copy key id
	 * and the owner table passed in ifacename, and keeping its column, text and language. For
	 * example, ifaceid 7 and id 42 copy the rows with ldkey 7 as new rows with ldkey 42 owned by
	 * MAXIFACEOUT. Each copy gets longdescriptionid 0.
	 */
	private void addLongDescription(long ifaceid, long id, String ifacename)
	throws Exception
	{
		String stmt = "insert into longdescription ( ldkey, ldownertable, ldownercol, " +
					  "ldtext, langcode, longdescriptionid) select " + id + 
					  ", '" + ifacename + "', ldownercol, ldtext, langcode, " +
					  "0 from longdescription where ldownertable = 'MAXIFACE' "
					+ "and ldkey = "+ifaceid+"";
		doSql(stmt);
	}

	/**
	 * For each processing rule of the channel, records the channel's integration object and the
	 * rule object's hierarchy path from maxintobjdetail.
	 */
	private void processRules(String ifacename, String ifacetype, String intPointName, String intObjectName)
	throws Exception
	{
		/* For each processing rule of the channel */
		String sqlStmt = "select procname, objectname from maxifaceproc where " +
						 "ifacename = '" + ifacename + "' and "  +
						 "ifacetype = '" + ifacetype + "' and "  +
						 "intpointname = '" + intPointName + "'";
		Statement s = null;
		ResultSet rs = null;
		
		String where = null;
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sqlStmt);

			/* Process resultset */
			while(rs.next())
			{
				String procName = rs.getString(1);
				String objectName = rs.getString(2);

				// The hierarchy path lookup can return null, which is written as SQL null.
				String path = getHierarchPath(intObjectName, objectName);
				// The update matches on ifacename and procname only, so rules with the same name
				// are updated for every type and point of that interface.
				String stmt = "update maxifaceproc set intobjectname = '" + intObjectName + "', "
					   		+ "hierarchypath = " + (path == null ? "null" : "'" + path + "'") + " "
					   		+ "where ifacename = '" + ifacename + "' and procname = '" + procName + "'";

				doSql(stmt);
			}//end while()

			if (where == null)
				return;

			String totalWhere = "where ifacename = '" + ifacename + "' and procname in (" + where + ")";

			doSql("delete from maxifaceproc " + totalWhere);
			doSql("delete from maxtransformproc " + totalWhere);
			doSql("delete from maxreplaceproc " + totalWhere);
			doSql("delete from maxproccols " + totalWhere);
			doSql("delete from maxifacecond " + totalWhere);
			doSql("delete from maxconddetail " + totalWhere);
		}
		finally
		{
			if (s != null)
				s.close();
		}
	}//end processRules()


	/**
	 * Returns the hierarchypath of the first matching maxintobjdetail row. It returns null when no
	 * row matches, and also when that column itself is null.
	 */
	private String getHierarchPath(String intObjectName, String objectName) throws Exception
	{
		String sqlStmt = "select hierarchypath from maxintobjdetail where " +
						 "intobjectname = '" + intObjectName +
						 "' and objectname = '" + objectName + "'";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			s = getDbConnection().createStatement();
			rs = s.executeQuery(sqlStmt);

			if (!rs.next())
				return null;
			return rs.getString(1);
		}
		finally
		{
			if (s != null)
				s.close();			
		}
	}//end getHierarchPath()



} // end class
