/*
 * Standalone utility that reads a difference XML file with DifferenceReader over an Oracle
 * connection. It writes the text of each item produced to a SQL script through a TextLogger stream
 * tagged "sql". File paths and connection settings are fixed in the constructor, so main only
 * constructs the object. Errors are printed, and the connection and output stream are closed in
 * finally.
 */
package psdi.dbmanage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import psdi.dbmanage.connection.DatabaseConnection;
import psdi.dbmanage.connection.DatabaseConnectionFactory;

public class
 Diff2SQL
{

	public
	 	Diff2SQL()
	{
		File	diffFile;
		diffFile	=	new File("C:\\Documents and Settings\\Administrator\\Desktop\\Cairo.xml");
		
		DatabaseConnection	dc	=	null;
		OutputStream		sqlOutputScript = null;
		try
		{
			TextLogger logger = new TextLogger();
			String sOut	=	"C:\\Documents and Settings\\Administrator\\Desktop\\Working001.sql";
			sqlOutputScript	=	new PrintStream(sOut);
			logger.addTaggedStream("sql", new OracleSQLStream(sqlOutputScript));
			dc	=	DatabaseConnectionFactory.getDatabaseConnection("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@dbserver.example:1521:fishy", "maximo", "<password>", "maximo", null);
			DifferenceReader	dr	=	new DifferenceReader(diffFile, dc);
	
			Object  obj;
			// A null from next() ends the loop.
			while ((obj = dr.next()) != null)
			{
				logger.println("sql", obj.toString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (dc != null)
				{
					dc.close();
				}
				if (sqlOutputScript != null)
				{
					sqlOutputScript.close();
				}
			}
			catch (SQLException se)
			{
				se.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public
	 	static void
	 		main(String[]	args)
	{
		new Diff2SQL();
	}
	
}
