/*
 * Sets the display name of fifteen language codes in the language table, then marks
 * LANGUAGE.LANGUAGENAME as non-localizable in both maxattribute and maxattributecfg. Every
 * statement is printed to out, followed by sqlTerm, and then executed on one shared Statement. A
 * single commit follows all of them, and any exception is printed rather than passed to the
 * caller.
 */
package psdi.script.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;

public class V7114_21 extends AutoUpgradeTemplate implements UpgConstants
{

    public V7114_21(Connection connection)
        throws Exception
    {
        super(connection);
    }

    public V7114_21(Connection connection, PrintStream out)
        throws Exception
    {
        super(connection, out);
    }

    public V7114_21(Connection connection, HashMap commandLine, PrintStream out)
        throws Exception
    {
        super(connection, commandLine, out);
    }

    public void init()
        throws Exception
    {
        scriptFileName = "V7114_21";
    }

    protected void process()
        throws Exception
    {

        // text and code are parallel arrays: text[i] is written for code[i]. The loop runs over
        // code.length, so both arrays must keep the same length and order.
        String text[] = {"Português", "Français", "Deutsch","Italiano","日本語","한글","简体中文", "Español", "繁體中文", "Čeština","Nederlands","Magyar","Polski","Pycc\u0138\u0438\u0439","Svenska"};
        String code[] = {"PT", "FR","DE","IT", "JA","KO","ZH","ES", "ZHT", "CS", "NL","HU","PL","RU","SV"};

        Statement stmt = null;
        String sql = null;
        try
        {
            stmt = con.createStatement();
            for (int i=0; i<code.length; i++){
            	sql = "update language set languagename='"+text[i]+"' where maxlangcode='"+code[i]+"'";
            	out.println(sql);
                out.println(sqlTerm);
                stmt.execute("update language set languagename='"+text[i]+"' where maxlangcode='"+code[i]+"'");
            }
            
            //make LANGUAGENAME non-localizable
            
            sql = "update maxattribute set localizable = 0 where objectname = 'LANGUAGE' and attributename = 'LANGUAGENAME'";
			out.println(sql);
            out.println(sqlTerm);
			stmt.execute(sql);

			sql = "update maxattributecfg set localizable = 0 where objectname = 'LANGUAGE' and attributename = 'LANGUAGENAME'";
			out.println(sql);
            out.println(sqlTerm);
			stmt.execute(sql);

			// The statement is closed here and again in finally; under JDBC, closing an
			// already-closed Statement has no effect.
			stmt.close();
            // The commit is reached only if every update above succeeded.
            con.commit();
        }
        catch (Exception e)
        {
                e.printStackTrace();
        }
        finally
        {
                if (stmt != null)
                {
                    stmt.close();
                }
        }
    }

}
