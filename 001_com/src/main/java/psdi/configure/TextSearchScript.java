/*
 * Command-line tool that writes DB2 text search setup into two script files, a .bat and a .sh with
 * escaped parentheses, instead of applying it directly. main turns each "-xVALUE" argument into a
 * parameter, then calls setup and process. endSetupInstance must run before process: it reads the
 * -t table list and opens both UTF-8 files. process writes connect and text-service header lines,
 * runs each table through a TextSearch helper that prints its DB2 text commands to the same
 * streams, appends alter-index commands, closes the files and commits.
 */
package psdi.configure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/**
 * Generates scripts to setup text search in a DB2 Database.
 */
public class TextSearchScript extends CommonShell implements UpgConstants {
    /**
     * Comma-separated table names from -t; null or empty means every table is processed.
     */
    String tbnames = null;
    TextSearch textSearchHelper = null;
    protected File db2TextFile = null;
    protected File db2TextFile2 = null;

    public TextSearchScript() {
    }

    public TextSearchScript(MXServer server) {
        super(server);
    }

    /**
     * Writes the text search setup commands to the batch and shell scripts. When the -t argument is used to indicate
     * table names, only these tables are processed rather than all of them.
     *
     * @throws Exception
     */
    @Override
    public void process() throws Exception {
        // Passing this as owner routes the helper's SQL, calls and messages through this shell,
        // and its DB2 text commands into the two open streams.
        textSearchHelper = new TextSearch(util, con, this);
        textSearchHelper.setDB2PrintStream(this.db2TextOut,this.db2TextOut2);

        //header for the sh file
        db2TextOut2.println("#!" + "/bin/sh");
        db2TextOut2.println("#");
        db2TextOut2.println("");
        
        // The database name is the text after the last "/" of the JDBC url, e.g. ".../MAXDB" gives
        // MAXDB.
        int idx = url.lastIndexOf("/");
        String dbName = url.substring(idx + 1);
        
        this.db2TextOut.println("db2 connect to " + dbName);
        this.db2TextOut2.println("db2 connect to " + dbName);

        this.db2TextOut.println("set DB2DBDFT = " + dbName);
        this.db2TextOut2.println("set DB2DBDFT = " + dbName);
        
        this.db2TextOut.println("db2text stop force");
        this.db2TextOut2.println("db2text stop force");

        this.db2TextOut.println("db2text start");
        this.db2TextOut2.println("db2text start");

        this.db2TextOut.println("db2text disable database for text force");
        this.db2TextOut2.println("db2text disable database for text force");

        this.db2TextOut.println("db2text enable database for text");
        this.db2TextOut2.println("db2text enable database for text");
        
        try {
            // Names are trimmed and uppercased, e.g. " workorder, asset" gives WORKORDER and
            // ASSET, to match the metadata map keys.
            if (tbnames != null && !tbnames.equals("")) {
                StringTokenizer st = new StringTokenizer(tbnames, ",");
                while (st.hasMoreTokens()) {
                    String tbname = (st.nextToken()).trim().toUpperCase();
                    TreeMap<String, HashMap<String, Object>> objects =
                            util.getObjectMeta(tbname, false, true, false, true, false, true, false);
                    HashMap tableInfo = objects.get(tbname);
                    textSearchHelper.adjustTextSearchOneTable(tableInfo);
                }
            } else {
                TreeMap<String, HashMap<String, Object>> objects =
                        util.getObjectMeta(null, false, true, false, true, false, true, false);
                Iterator i = objects.keySet().iterator();
                while (i.hasNext()) {
                    String tbname = (String) i.next();
                    HashMap tableInfo = objects.get(tbname);
                    textSearchHelper.adjustTextSearchOneTable(tableInfo);
                }
            }

            //DB2 needs this command after created/altered Net Search Indexes :
            ArrayList list = util.db2textAlterIndexes();
            if (!list.isEmpty()) {
                String sql;
                for (int xx = 0; xx < list.size(); xx++) {
                    sql = (String) list.get(xx);
                    this.db2TextOut.println(sql);
                    this.db2TextOut2.println(sql);
                }
            }
        } catch (Exception e) {
            try {
                con.rollback();
            } catch (Exception e1) {
            }
            throw e;
        } finally {
            // Both .bat and .sh script files are closed
            this.db2TextOut.flush();
            this.db2TextOut.close();
            this.db2TextOut2.flush();
            this.db2TextOut2.close();
        }

        // Reached only on success, after both scripts are closed.
        doSql("commit");
    }

    @Override
    public void endSetupInstance(String outdir, String outfile, HashMap params) throws Exception {
       
        // An empty -t value is rejected; with several keys differing only in case, the last one
        // iterated wins.
        Iterator i = params.keySet().iterator();
        while (i.hasNext()) {
            String paramName = (String) i.next();
            String paramValue = (String) params.get(paramName);
            if (paramName.equalsIgnoreCase("-t")) {
                if (paramValue.equals("")) {
                    throw new Exception("-t parameter was specified but no table names were provided.");
                } else {
                    tbnames = paramValue;
                }
            }
        }
        
        // A non-DB2 database throws before any file is created.
        if (util.dbIn == dbDB2) {

            //We need two script files for DB2 - one for batch and one for shell
            db2TextFile = new File(outdir, "db2text_tsscript.bat");
            FileOutputStream db2TextStream = new FileOutputStream(db2TextFile);
            this.db2TextOut = new PrintStream(db2TextStream, true, "UTF8");

            //Shell script for Unix/Linux
            db2TextFile2 = new File(outdir, "db2text_tsscript.sh");
            FileOutputStream db2TextStream2 = new FileOutputStream(db2TextFile2);
            this.db2TextOut2 = new PrintStream(db2TextStream2, true, "UTF8");

        } else {
            throw new Exception("TextSearchScript is used only for DB2");
        }
    }

    public static void main(String[] argv) {
        HashMap<String, String> params = new HashMap<String, String>();
        String paramName;
        String paramValue;
        System.out.print(new Date());
        System.out.println(" --- Starting ----");

        TextSearchScript script = null;
        boolean errors = false;
        try {
            script = new TextSearchScript();
            for (int i = 0; i < argv.length; i++) {
                // The first two characters are the name and the rest is the value, e.g.
                // "-tWORKORDER" gives "-t" and "WORKORDER"; "-help" is read as "-h". An argument
                // shorter than two characters throws.
                paramName = argv[i].substring(0, 2);
                paramValue = argv[i].substring(2);
                if (paramValue == null || paramValue.length() <= 0) {
                    paramValue = "";
                }
                if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help")) {
                    System.out.println(
                            "Usage : -f<properties filename> -d<output directory> -o<output filename> -a<db alias> -u<username> -p<password> -l -e -h<help> -t<table names>\n");
                    System.out.println("Also see javadocs.");
                    System.exit(0);
                } else {
                    params.put(paramName, paramValue);
                }
            }
            script.setup(params);
            script.process();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MXApplicationException) {
                script.showMXException((MXApplicationException) e);
            } else {
                script.showMsg(e.getMessage());
            }
            errors = true;
        } finally {
            try {
                script.endProcess(errors);
            } catch (Exception e) {
            }
        }
        System.exit(0);
    }
}
