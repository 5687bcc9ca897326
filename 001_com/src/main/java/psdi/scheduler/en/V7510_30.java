/*
 * Upgrade step that registers an autokey named MAPNAME for the database's base language, then adds
 * the MPMAN application to the SETUP module menu. process first reads the base language from
 * MAXVARS. It then inserts the autokey row, getting its id the way the platform in dbIn requires.
 * Last, it appends the menu entry at the next position reported for the SETUP module. The
 * connection, dbIn and executeSql come from AutoUpgradeTemplate.
 */
package psdi.scheduler.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V7510_30 extends AutoUpgradeTemplate implements UpgConstants
{
    public V7510_30(Connection con) throws Exception
    {
        super(con);
    }

    public V7510_30(Connection con, PrintStream auditStream) throws Exception
    {
        super(con, auditStream);
    }

    public V7510_30(Connection con, HashMap<?,?> fscMap, PrintStream auditStream)
            throws Exception
    {
        super(con, fscMap, auditStream);
    }

    protected void init() throws Exception
    {
        super.init();
        scriptFileName = "V7510_30"; //$NON-NLS-1$
    }


    protected void process() throws Exception
    {     
        super.process();
        //Statement handles
        Statement st = null;
        ResultSet rs = null;

        // Used when MAXVARS has no BASELANGUAGE row; the value is concatenated directly into the
        // insert text below.
        String language = "EN";
        try
        {
            st = con.createStatement();
            //Grab BASELANGUAGE from MAXVARS
            rs = st.executeQuery("select varvalue from maxvars where varname = 'BASELANGUAGE'"); //$NON-NLS-1$
            if(rs.next())
                language = rs.getString(1);
            // Closed before the statement is reused. On Oracle and DB2 the database sequence
            // supplies autokeyid inside the insert, so no further read is needed there.
            rs.close();
            //Now add the autokey row (1 = Oracle, 3 = DB2, 2 = SQL Server)
            if(dbIn == dbOra)
                executeSql("insert into autokey (seed, autokeyname, langcode, autokeyid) values (1000, 'MAPNAME', '" + language + "', autokeyseq.nextval)");  //$NON-NLS-1$//$NON-NLS-2$
            else if(dbIn == dbDB2)
                executeSql("insert into autokey (seed, autokeyname, langcode, autokeyid) values (1000, 'MAPNAME', '" + language + "', nextval for autokeyseq)");  //$NON-NLS-1$//$NON-NLS-2$
            else if(dbIn == dbMSS)
            {
                // SQL Server takes the id from MAXSEQUENCE instead: a maxreserved of 41 is
                // pre-incremented to 42, used as autokeyid, and 42 is written back. With no
                // AUTOKEYSEQ row the value stays 0, the id becomes 1 and the update changes no
                // rows.
                int currSequenceValue = 0;
                //Grab the current value out of MAXSEQUENCE
                rs = st.executeQuery("select maxreserved from maxsequence where sequencename = 'AUTOKEYSEQ'"); //$NON-NLS-1$
                if(rs.next())
                    currSequenceValue = rs.getInt(1);
                rs.close();
                //Now use the next value
                executeSql("insert into autokey (seed, autokeyname, langcode, autokeyid) values (1000, 'MAPNAME', '" + language + "', " + ++currSequenceValue + ")");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$     
                //Also increment that value in MAXSEQUENCE
                executeSql("update maxsequence set maxreserved = " + currSequenceValue + " where sequencename = 'AUTOKEYSEQ'"); //$NON-NLS-1$ //$NON-NLS-2$ 
            }
            st.close();
        }
        finally
        {
            // Runs on failure as well; closing objects that were already closed above has no
            // effect under JDBC.
            if(st != null) st.close();
            if(rs != null) rs.close();    
        }
        //Adds the MPMAN application to the SETUP module menu
        menuAddRow("MODULE", "SETUP", "APP", "MPMAN", menuGetNextPosition("MODULE", "SETUP", "10170"), "0", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }
}
