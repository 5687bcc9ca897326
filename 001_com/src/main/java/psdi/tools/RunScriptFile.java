package psdi.tools;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import psdi.util.DBConnect;
import psdi.util.MXProperties;

/**
 * The script-file runner the translation expander calls: the upgrade script runner (setInputDir, setFileName,
 * loadScriptInfo) with its init step.  It runs the scripts where the expander writes them, the tools folder
 * ../../tools/maximo of the working directory (script en/<input dir>/<file>, log in log/), and connects with the
 * maximo.properties the expander uses: the tools layout's ../../applications/maximo/properties when there, else the
 * class path's.
 */
public class RunScriptFile extends UpdateDBtoDate
{
    /** Nothing to set up before loadScriptInfo. */
    public void init()
    {
    }

    /**
     * Relative to the working directory, so the runner must start two levels below the install
     * root. getCanonicalPath resolves the '..' parts.
     */
    @Override
    public String getRootDirectory() throws Exception
    {
        return new File(".." + File.separator + ".." + File.separator + "tools" + File.separator + "maximo").getCanonicalPath();
    }

    @Override
    public Connection getConnection()
    {
        // In the tools layout, the inherited connection is used. Otherwise the maximo.properties
        // on the class path is read.
        if (new File(".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator
                     + "properties" + File.separator + "maximo.properties").exists())
            return super.getConnection();
        try (InputStream in = RunScriptFile.class.getResourceAsStream("/maximo.properties"))
        {
            // Kept in the inherited properties field, not only in a local.
            properties = MXProperties.loadProperties(in, false);
            // The driver named by mxe.db.driver is registered explicitly. When the property is
            // absent, Class.forName fails and the catch below handles it.
            DriverManager.registerDriver((Driver) Class.forName(properties.getProperty("mxe.db.driver")).getDeclaredConstructor().newInstance());
            return DBConnect.getConnection(properties.getProperty("mxe.db.url", ""), properties.getProperty("mxe.db.user", "maximo"),
                                           properties.getProperty("mxe.db.password", "maximo"), properties.getProperty("mxe.db.schemaowner", "MAXIMO"));
        }
        catch (Exception e)
        {
            // Any failure is printed and null returned, so callers must check for a null
            // connection.
            e.printStackTrace();
            return null;
        }
    }
}
