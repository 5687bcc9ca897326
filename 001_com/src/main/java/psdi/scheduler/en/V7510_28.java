/*
 * Sets up service address support in three parts. It adds an ADDRESSCODEID autokey for each
 * organization that lacks one and sets that key's seed to 1000. It also adds menu entries for the
 * SRVAD application under the SETUP module and for the ADRMT option in the MULTISITE application
 * menu. process runs after the template's own processing and does the autokey work before the seed
 * update, so the newly inserted rows, created with seed 0, are also raised to 1000. Each menu row
 * is placed by asking for the next free position and subposition before menuAddRow, and the image
 * update comes last because it targets the SRVAD row just added.
 */
package psdi.scheduler.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

/**
 * Adds new autokeys and new menu entries
 *
 */
public class V7510_28 extends AutoUpgradeTemplate implements UpgConstants
{
    /**
     * Constructor
     *
     * @param conIn - Connection object
     */
    public V7510_28(Connection conIn) throws Exception
    {
        super(conIn);
    }

    /**
     * Constructor enabling output of error messages to be logged to a logfile
     *
     * @param conIn - Connection object
     * @param ps - overridden PrintStream object to enable logging of messages for configurator
     */
    public V7510_28(Connection conIn, PrintStream ps) throws Exception
    {
        super(conIn, ps);
    }

    /**
     * Constructor enabling output of error messages to be logged to a logfile, and
     * also enabling access to configspec properties
     *
     * @param conIn - Connection object
     * @param configspecProperties - properties extracted from configspec file
     * @param ps - overridden PrintStream object to enable logging of messages for configurator
     */
    public V7510_28(Connection conIn, HashMap<?, ?> configspecProperties, PrintStream ps) throws Exception
    {
        super(conIn, configspecProperties, ps);
    }


    /**
     * Overrides default initialisation
     */
    @Override
    protected void init() throws Exception
    {
        super.init();
        scriptFileName = "V7510_28";
    }

    /**
     * Do the processing
     */
    @Override
    protected void process() throws Exception
    {
        super.process();
        
        ArrayList<String> keys = new ArrayList<String>(1);
        keys.add("ADDRESSCODEID");
        addAutoKeys(keys);
        // The update runs after addAutoKeys and has no orgid filter, so it sets seed 1000 on every
        // ADDRESSCODEID row, both the new ones and any already present.
        executeSql("update autokey set seed=1000 where autokeyname='ADDRESSCODEID'");
        
        String nextAvailablePosition = null;
        String nextAvailableSubPosition = null;
       
       // Add New Menu Option for Service Address - MODULE.SETUP -> 0.10160 - MAXMENU - SRVAD
       nextAvailablePosition = menuGetNextPosition("MODULE", "SETUP", "10160");
       // The subposition lookup uses the position just returned, so the two calls must stay in
       // this order before the row is added.
       nextAvailableSubPosition = menuGetNextSubposition("MODULE", "SETUP", nextAvailablePosition, "0");
       menuAddRow("MODULE", "SETUP", "APP", "SRVAD", nextAvailablePosition, nextAvailableSubPosition, null);
      
      // Add New Option ADRMT to the MULTISITE application menu
       nextAvailablePosition = menuGetNextPosition("APPMENU", "MULTISITE", "43");
       nextAvailableSubPosition = menuGetNextSubposition("MODULE", "SETUP", nextAvailablePosition, "0");
       menuAddRow("APPMENU", "MULTISITE", "OPTION", "ADRMT", nextAvailablePosition, nextAvailableSubPosition, "MAIN");
       
       // Add Image to Menu
       executeSql("update maxmenu set image = 'appimg_serviceaddress.gif' where menutype = 'MODULE' and moduleapp = 'SETUP' and elementtype = 'APP' and keyvalue = 'SRVAD'");       
       
        
    }
    /**
     * Addition of an entry into the autokey table for each organization.
     * @param autokeynames arraylist of autokeys.
     * @throws Exception
     */
    protected void addAutoKeys(List<String> autokeynames) throws Exception
    {

        // Keys are inserted per organization and per name only where no autokey row exists for
        // that pair, so a rerun adds nothing twice. New rows get seed 0 and the base language as
        // langcode.
        ResultSet resultSet = null;
        ResultSet languageResultSet = null;
        Statement statement = null;
        boolean sequenceUpdated = false;
        long currSequenceValue = 0;
        String language = null;

        try
        {
            statement = con.createStatement();
            languageResultSet = statement.executeQuery("select varvalue from maxvars where varname = 'BASELANGUAGE'");
            languageResultSet.next();
            // The varvalue from the first BASELANGUAGE row becomes the langcode for every key
            // inserted below.
            language = languageResultSet.getString(1);
            languageResultSet.close();

            // For SQL Server, get the sequence value
            if (dbIn == dbMSS)
            {
                // On SQL Server the key id comes from the reserved value of AUTOKEYSEQ in
                // maxsequence rather than a nextval expression. That value is read once and then
                // incremented in memory for each insert.
                Statement stmnt = con.createStatement();

                if (stmnt != null)
                {
                    // Get the MAX value for the seq
                    stmnt.execute("select maxreserved from maxsequence where sequencename = 'AUTOKEYSEQ'");
                    ResultSet sequenceResultSet = stmnt.getResultSet();
                    if (sequenceResultSet != null)
                    {
                        try
                        {
                            sequenceResultSet.next();
                            currSequenceValue = sequenceResultSet.getInt(1);
                        }
                        finally
                        {
                            sequenceResultSet.close();
                        }
                    }

                    if (stmnt != null)
                        stmnt.close();
                }
            }


            Statement autokeyStatement = null;
            ResultSet autokeyResultSet = null;

            if (statement == null)
                statement = con.createStatement();

            resultSet = statement.executeQuery("select orgid from organization");
            try
            {

                // A second Statement serves the existence probe because re-executing the first
                // would close the organization result set that the loop is still iterating.
                autokeyStatement = con.createStatement();

                while (resultSet.next())
                {
                    for (String autokeyname:autokeynames)
                    {
                        // orgID is read inside the name loop, so every name in the list is checked
                        // against the same current organization row.
                        String orgID = resultSet.getString(1);

                        // A row returned by this probe means the organization already has the key,
                        // and no insert follows.
                        autokeyResultSet = autokeyStatement.executeQuery("select 1 from autokey where autokeyname = '" + autokeyname + "' and orgid = '" + orgID + "'");
                        if (!autokeyResultSet.next())
                        {
                            if (dbIn == dbOra)
                            {
                                executeSql("insert into autokey (seed, orgid, autokeyname, langcode, autokeyid) values " + "(0, '" + orgID + "', '" + autokeyname + "', '" + language + "', " + "autokeyseq.nextval)");
                            }
                            else if (dbIn == dbMSS)
                            {
                                // The pre-increment gives each SQL Server row the next id after
                                // the reserved value. With maxreserved 500 and three organizations
                                // lacking the key, the rows get ids 501, 502 and 503.
                                executeSql("insert into autokey (seed, orgid, autokeyname, langcode, autokeyid) values " + "(0, '" + orgID + "', '" + autokeyname + "', '" + language + "'," + (++currSequenceValue) + ")");
                                sequenceUpdated = true;
                            }
                            else if (dbIn == dbDB2)
                            {
                                executeSql("insert into autokey (seed, orgid, autokeyname, langcode, autokeyid) values " + "(0, '" + orgID + "', '" + autokeyname + "', '" + language + "', " + "nextval for autokeyseq)");
                            }
                        }
                    }
                }
                if (autokeyResultSet != null)
                    autokeyResultSet.close();

                if (autokeyStatement != null)
                    autokeyStatement.close();
            }
            finally
            {
                if (autokeyResultSet != null)
                    autokeyResultSet.close();

                if (autokeyStatement != null)
                    autokeyStatement.close();
            }

            // Only when SQL Server ids were handed out is the highest one written back as
            // maxreserved, for example 503 after the case above, so later allocations start past
            // the ids used here.
            if (sequenceUpdated)
            {
                PreparedStatement preparedStatement = null;
                try
                {
                    preparedStatement = con.prepareStatement("update maxsequence set maxreserved = ? where sequencename = 'AUTOKEYSEQ'");
                    preparedStatement.setLong(1, currSequenceValue);
                    preparedStatement.execute();
                }
                finally
                {
                    if (preparedStatement != null)
                        preparedStatement.close();
                }
            }
        }
        finally
        {
            // The outer finally closes the organization result set, the language result set and
            // the shared statement whether or not the inserts succeed.
            if (resultSet != null)
                resultSet.close();

            if (languageResultSet != null)
                languageResultSet.close();

            if (statement != null)
                statement.close();
        }
    }
}
