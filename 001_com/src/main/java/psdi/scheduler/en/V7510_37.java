/*
 * Upgrade step that extends the REP_WORKORDER integration object, and only when that object
 * exists. It appends a WOSERVICEADDRESS child under WORKORDER and records its HASLD and LANGCODE
 * columns with field type EXCLUDE. process writes the three inserts in Oracle syntax and rewrites
 * each one for DB2 or SQL Server as dbIn requires. It then hands the whole list to executeSql in a
 * single call. If REP_WORKORDER is absent, nothing is written.
 */
package psdi.scheduler.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V7510_37 extends AutoUpgradeTemplate implements UpgConstants
{
    public V7510_37(Connection con, HashMap<?,?> fscMap, PrintStream auditStream)
            throws Exception
    {
        super(con, fscMap, auditStream);
    }

    protected void init() throws Exception
    {
        super.init();
        scriptFileName = "V7510_37"; //$NON-NLS-1$
    }


    protected void process() throws Exception
    {     
        super.process();
        //Statement handles
        Statement st = null;
        ResultSet rs = null;
        try
        {
            st = con.createStatement();            
            // Existence probe: any returned row means the structure is present.
            rs = st.executeQuery("select 1 from maxintobject where intobjectname='REP_WORKORDER'");
            if(rs.next())
            {
            	rs.close();
            	// An aggregate query without GROUP BY always returns one row, so the result of
            	// next() is not checked. If there are no detail rows, the maxima are SQL NULL and
            	// getInt reads each as 0.
            	rs = st.executeQuery("select max(processorder), max(objectid), max(objectorder) from maxintobjdetail where intobjectname='REP_WORKORDER'");
            	rs.next();
            	int procOrder = rs.getInt(1);
            	int objID= rs.getInt(2);
            	int objOrder = rs.getInt(3);
            	//if the interface exists then add the new object, WOSERVICEADDRESS to it
            	ArrayList<String> sqlList = new ArrayList<String>();
            	// New values continue one past the current maxima. For example, maxima objectorder
            	// 3, processorder 4 and objectid 5 give 4, 5 and 6. The parent object id is 1 and
            	// the row id comes from maxintobjdetailseq.
            	String sql = "insert into maxintobjdetail (intobjectname, objectname, relation, objectorder,"
            			+" processorder, userdefined, changeby, changedate, maxintobjdetailid, objectid,"
            			+ " parentobjid, hierarchypath, description, altkey, excludeparentkey,"
            			+" deleteoncreate, propagateevent) values ('REP_WORKORDER', 'WOSERVICEADDRESS',"
            			+ " 'SERVICEADDRESS', " + ++objOrder + ", " + ++procOrder + ", 0, 'MAXIMO', sysdate,"
            			+" maxintobjdetailseq.nextval, " + ++objID + ", 1, 'WORKORDER/WOSERVICEADDRESS',"
            			+" null, null, 1, 1, 0)";
            	
            	sqlList.add(sql);
            	
            	// One row per WOSERVICEADDRESS column, each with type EXCLUDE and an id drawn from
            	// maxintobjcolsseq.
            	sql = "insert into maxintobjcols (intobjectname, objectname, name, intobjfldtype, changeby, changedate, maxintobjcolsid) values ('REP_WORKORDER', 'WOSERVICEADDRESS', 'HASLD', 'EXCLUDE', 'MAXIMO', sysdate, maxintobjcolsseq.nextval)";
            	sqlList.add(sql);
            	
            	sql = "insert into maxintobjcols (intobjectname, objectname, name, intobjfldtype, changeby, changedate, maxintobjcolsid) values ('REP_WORKORDER', 'WOSERVICEADDRESS', 'LANGCODE', 'EXCLUDE', 'MAXIMO', sysdate, maxintobjcolsseq.nextval)";
            	sqlList.add(sql);
            	//3 = DB2, 2 = SQL Server
            	if(dbIn == dbDB2)
            	{
            		// DB2 gets its reformat pass first. Then every occurrence of sysdate in the
            		// text is replaced with current timestamp.
            		for(int i=0; i<sqlList.size(); i++)
                	{
            			sql = CommonShell.reformatForDB2(con,sqlList.get(i));
            			sql = sql.replace("sysdate", "current timestamp");
            			
            		    sqlList.set(i, sql);
                	}
            	}
            	else if (dbIn == dbMSS)
            	{
            		// The same rewrite for SQL Server, using getdate() as the timestamp. On Oracle
            		// the list runs unchanged.
            		for(int i=0; i<sqlList.size(); i++)
                	{
            			sql = CommonShell.reformatForSqlsvr(con,sqlList.get(i));
            			sql = sql.replace("sysdate", "getdate()");
            			
            		    sqlList.set(i, sql);
                	}
            	}
            	//Now execute all of the statements we've accumulated in the list
            	executeSql(sqlList);
            }
        // Reached on both paths, including when the probe found no row; the repeat closes in the
        // finally block then have no effect.
        rs.close();
        st.close();
        }
        finally
        {
            if(st != null) st.close();
            if(rs != null) rs.close();             
        }
        
    }
}
