package psdi.configure;

import java.util.HashMap;

/**
 * Constants shared by the configuration and upgrade utilities: the database type numbers
 * (1 Oracle, 2 SQL Server, 3 DB2) and the message cache that CommonShell fills and UpgTemplate
 * reads (message key to {text, message id}).
 */
public interface UpgConstants
{
    int dbOra = 1;
    int dbMSS = 2;
    int dbDB2 = 3;

    /**
     * Aliases of the same numbers, so either name compares equal to the other.
     */
    int ORA = dbOra;
    int SQLSVR = dbMSS;
    int DB2 = dbDB2;

    /**
     * One map for the whole JVM, shared by every class that implements this interface.
     */
    HashMap messageCache = new HashMap();

    /** The tables holding the data dictionary itself; their rows are compared as metadata, not as data. */
    String[] SYSTEMTABLES = {"MAXATTRIBUTE", "MAXATTRIBUTECFG", "MAXOBJECT", "MAXOBJECTCFG", "MAXTABLE", "MAXTABLECFG",
        "MAXVIEW", "MAXVIEWCFG", "MAXVIEWCOLUMN", "MAXVIEWCOLUMNCFG", "MAXSYSINDEXES", "MAXSYSKEYS", "MAXRELATIONSHIP",
        "MAXDOMAIN", "MAXSEQUENCE"};

    /** The system data tables whose rows are compared between two databases. */
    String[] SYSDATATABLES = {"ALNDOMAIN", "SYNONYMDOMAIN", "NUMERICDOMAIN", "MAXAPPS", "SIGOPTION", "MAXMENU",
        "MAXMESSAGES", "MAXSERVICE", "CRONTASKDEF"};
}
