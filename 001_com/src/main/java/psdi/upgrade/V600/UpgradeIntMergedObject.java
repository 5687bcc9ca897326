/*
 * Deletes integration objects flagged as merged, other than MXGLTXN and MXRECEIPT, together with
 * their detail, column and alias rows and the interface processing rows tied to them, then
 * commits. It also trims MXGLTXN and MXRECEIPT down to their own table rows and removes their
 * interface conditions and processing rows. Each deletion runs only after at least one merged
 * object has been found.
 */
package psdi.upgrade.V600;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;

public class UpgradeIntMergedObject extends UpgTemplate implements UpgConstants
{
	//----------------------------------------------------------------
	
	public UpgradeIntMergedObject(CommonShell shell) throws Exception 
	{
		super(shell);
	}
	
	//----------------------------------------------------------------
	
	public boolean process() throws Exception
	{
		upgradeMergedObject();
		doSql("commit");
		return true;
	}
	
	//----------------------------------------------------------------
	
	private void upgradeMergedObject() throws Exception
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try
		{
			conn = getDbConnection();
			stmt = conn.createStatement();
			// Builds a quoted, comma-separated name list, for example 'MXA','MXB', which the IN
			// clauses below reuse.
			rs = stmt.executeQuery("select intobjectname from maxintobject where ismerge = 1 and intobjectname not in ('MXGLTXN','MXRECEIPT')");
			String mergeObjects = null;
			while(rs.next())
			{
				String intobjname = rs.getString(1);
				if(mergeObjects == null)
					mergeObjects = "'"+intobjname+"'";
				else
					mergeObjects += ",'"+intobjname+"'";
			}
			// With no merged objects the method returns before any delete, so the MXGLTXN and
			// MXRECEIPT cleanup is skipped as well.
			if(mergeObjects == null)
				return;
			String whereClause = "where intobjectname in ("+mergeObjects+")";
			// MAXINTOBJECT
			doSql("delete from maxintobject "+whereClause);
			// MAXINTOBJDETAIL
			doSql("delete from maxintobjdetail "+whereClause+
					" or (intobjectname in ('MXGLTXN','MXRECEIPT') and objectname not in('MXGLTXN','MXRECEIPT'))");
			// MAXINTOBJCOLS
			doSql("delete from maxintobjcols "+whereClause+
					" or (intobjectname in ('MXGLTXN','MXRECEIPT') and objectname not in('MXGLTXN','MXRECEIPT'))");
			// MAXINTOBJALIAS
			doSql("delete from maxintobjalias "+whereClause+
					" or (intobjectname in ('MXGLTXN','MXRECEIPT') and objectid is null)");
			String totalWhere = null;
			// maxiface rows are not deleted, so this query still finds interfaces of the objects
			// removed above; running it on the same statement closes the first result set.
			rs = stmt.executeQuery("select ifacename from maxiface "+whereClause);
			while(rs.next())
			{
				String ifacename = rs.getString(1);
				if(totalWhere == null)
					totalWhere = "'"+ifacename+"'";
				else
					totalWhere += ",'"+ifacename+"'";
			}
			// The interface deletes, including the fixed MXGLTXNInterface and MXRECEIPTInterface
			// rows, run only when some interface references a merged object.
			if(totalWhere != null)
			{
				// MAXIFACEIN
				doSql("delete from maxifacein where ifacename in("+totalWhere+")");
				// MAXIFACEOUT
				doSql("delete from maxifaceout where ifacename in("+totalWhere+")");
				// MAXEXTIFACEIN
				doSql("delete from maxextifacein where ifacename in("+totalWhere+")");
				// MAXEXTIFACEOUT
				doSql("delete from maxextifaceout where ifacename in("+totalWhere+")");
				// MAXIFACECOND
				doSql("delete from maxifacecond where ifacename in("+totalWhere+")"+
						" or ifacename in ('MXGLTXNInterface','MXRECEIPTInterface')");
				// MAXCONDDETAIL
				doSql("delete from maxconddetail where ifacename in("+totalWhere+")"+
						" or ifacename in ('MXGLTXNInterface','MXRECEIPTInterface')");
				// MAXIFACEPROC
				doSql("delete from maxifaceproc where ifacename in("+totalWhere+")"+
						" or ifacename in ('MXGLTXNInterface','MXRECEIPTInterface')");
				// MAXTRANSFORMPROC
				doSql("delete from maxtransformproc where ifacename in("+totalWhere+")"+
						" or ifacename in ('MXGLTXNInterface','MXRECEIPTInterface')");
				// MAXREPLACEPROC
				doSql("delete from maxreplaceproc where ifacename in("+totalWhere+")"+
						" or ifacename in ('MXGLTXNInterface','MXRECEIPTInterface')");
				// MAXPROCCOLS
				doSql("delete from maxproccols where ifacename in("+totalWhere+")"+
						" or ifacename in ('MXGLTXNInterface','MXRECEIPTInterface')");
			}
		}
		catch(SQLException e)
		{
			throw e;
		}
		finally
		{
			// rs holds the second result set at this point, and closing the statement also closes
			// any result set it opened.
			if(rs != null)
				rs.close();
			if(stmt != null)
				stmt.close();
		}
	}
}
