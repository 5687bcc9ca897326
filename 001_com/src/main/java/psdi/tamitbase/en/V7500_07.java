/*
 * Upgrade step that finds each attribute bound to the TLOAMPLATFORMBASE domain with a length below
 * 20 and sets it to 20. All matches are collected first, then turned into modify_attribute
 * statements that run as a single script.
 */
package psdi.tamitbase.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import psdi.dbmanage.ScriptRun;
import psdi.dbmanage.statement.ChangeStatement;
import psdi.dbmanage.statement.Script;
import psdi.dbmanage.taglog.LoggerSetup;
import psdi.dbmanage.taglog.TaggedLogger;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.DoubleUcaseKey;

/**
 * Sets the length of attributes in the TLOAMPLATFORMBASE domain to 20 where it is shorter.
 */
public class V7500_07 extends AutoUpgradeTemplate {

    public V7500_07(Connection con, PrintStream ps) throws Exception
    {
        this(con, null, ps);

    }

    public V7500_07(Connection con, HashMap map, PrintStream ps) throws Exception
    {
        super(con, map, ps);
    }


    @Override protected void init() throws Exception
    {
        scriptFileName = "V7500_07";
    }


    @Override protected void process() throws Exception
    {
        // All pairs are gathered and the statement is closed before the script runs, so no result
        // set is open while the script changes those attributes on the same connection.
        List<DoubleUcaseKey> updTargets = new LinkedList<>();
        Statement s = null;
        // The strict less-than leaves attributes of length 20 or more untouched; an attribute of
        // length 12 becomes 20.
        String sql = "select objectname, attributename from maxattribute where domainid = 'TLOAMPLATFORMBASE' and length < 20 ";
        try {
            s = con.createStatement();
            ResultSet rs = s.executeQuery(sql);
            while (rs.next()) {
                String objectName = rs.getString(1);
                String attrName = rs.getString(2);
                updTargets.add(new DoubleUcaseKey(objectName, attrName));
            }
        }
        finally {
            if (s != null) s.close();
        }

        // If nothing matched, the script has no statements but is still run.
        Script s1 = new Script(null);
        for (DoubleUcaseKey target : updTargets) {
            ChangeStatement mas2  = s1.addStatement("modify_attribute");
            mas2.set("object", target.getFirstKey());
            mas2.set("attribute", target.getSecondKey());
            mas2.set("length", 20);
        }

        ScriptRun run = new ScriptRun();
        TaggedLogger logger = new TaggedLogger();
        LoggerSetup.scriptOutput(logger, out);
        run.setLogger(logger);
        run.setConnection(con);
        run.setDevelopmentMode(false);
        run.setScript(s1);
        run.run();
    }
}
