/*
 * Adds rows to maxendpointdtl so that every endpoint with handler JMS has each property the JMS
 * router handler declares beyond the fixed names in props. The constructor does all the work. It
 * instantiates the handler by class name and collects its extra property names along with a quoted
 * SQL IN list of them. Then, for each JMS endpoint, it queries which of those names are already
 * stored and queues one insert row for each name still missing. All rows go into a single Script
 * insert statement, which ScriptRun executes on the given connection.
 */
package psdi.script.en;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import psdi.dbmanage.ScriptRun;
import psdi.dbmanage.connection.DatabaseConnection;
import psdi.dbmanage.connection.DatabaseConnectionFactory;
import psdi.dbmanage.statement.InsertSQLStatement;
import psdi.dbmanage.statement.Script;
import psdi.dbmanage.statement.StatementElement;
import psdi.iface.router.RouterHandler;
import psdi.iface.router.RouterPropsInfo;
import psdi.util.MXSystemException;

public class V7609_05 {
	/**
	 * Property names skipped when reading the handler's list. Only names outside this list are
	 * checked and added.
	 */
	private static List<String> props = new ArrayList<String>();

	static {
		props.add("JMSEXIT");
		props.add("CONFACTORYJNDINAME");
		props.add("DESTJNDINAME");
		props.add("INITIALCNTXFACTORY");
		props.add("PROVIDERURL");
		props.add("ISCOMPRESS");
		props.add("DESTINATIONTYPE");
		props.add("USERNAME");
		props.add("PASSWORD");
		props.add("PROVIDERUSER");
		props.add("PROVIDERPASSWORD");
	}

	private static String endpointTable = "maxendpoint";
	private static String endpointPropertiesTable = "maxendpointdtl";
	
	public V7609_05(Connection con, HashMap params, PrintStream ps) throws Exception {
		
		List<String> propsToVerifyExistence = new ArrayList<String>();
		StringBuilder attrDefQuery = null;
		try {
			
			Class<?> handlerClass = Class.forName("psdi.iface.router.JMSHandler");
			RouterHandler handler = (RouterHandler) handlerClass.newInstance();
			List<RouterPropsInfo> prop = handler.getProperties();
			// If the handler declares no properties, or none outside props, the constructor
			// returns without touching the database.
			if (prop == null)
			{
				return;
			}

			int size = prop.size();
			for (int j = 0; j < size; j++) {
				RouterPropsInfo info = prop.get(j);
				if (!props.contains(info.getName())) {
					propsToVerifyExistence.add(info.getName());
					// Builds the IN list text. The builder starts with the first name and then
					// appends ", " plus that same name, so names X and Y give 'X', 'X', 'Y', which
					// matches the same rows as 'X', 'Y'.
					String queryValue = "'" + info.getName() + "'";
					if (attrDefQuery == null)
					{
						attrDefQuery = new StringBuilder().append(queryValue);
					}
					attrDefQuery.append(", ").append(queryValue);
				} 
			}
			
			// if there is nothing to add then we have finished
			if (propsToVerifyExistence.isEmpty())
			{
				return;
			}
		} catch (ClassNotFoundException e) {
			// A missing handler class is reported as an MXSystemException with the system/noclass
			// keys.
			throw new MXSystemException("system", "noclass", e);
		}
		
		DatabaseConnection dc = DatabaseConnectionFactory.getDatabaseConnection(con);
		String jmsEndPointsSQL = "select endpointname from "+ endpointTable +" where handlername='JMS'";
		AttributeStorageDefinition jmsEndPoints = new AttributeStorageDefinition(new String[] {"endpointname"});
		
		List<AttributeStorage> jmsEndPointList = SQLUtility.selectAll(dc, jmsEndPointsSQL, jmsEndPoints);
		
		Script script = null;
		InsertSQLStatement insertStatement = null;
		for (AttributeStorage jmsEndPoint : jmsEndPointList)
		{
			String epName = jmsEndPoint.getString("endpointname");
			String jmsNewerPropsCheckSQL = "select endpointname,property from "+ endpointPropertiesTable +" where endpointname='" + epName + "' and property in ("+attrDefQuery.toString() +")";
			AttributeStorageDefinition attributes = new AttributeStorageDefinition(new String[] {"endpointname","property"});
			List<AttributeStorage> jmsEndPointPropertiesList = SQLUtility.selectAll(dc, jmsNewerPropsCheckSQL, attributes);
			// A fresh copy is made per endpoint, so names removed for one endpoint are still added
			// for the next.
			List<String> propsToAdd = new ArrayList<String>();
			propsToAdd.addAll(propsToVerifyExistence);
			for  (AttributeStorage attribute : jmsEndPointPropertiesList)
			{
				propsToAdd.remove(attribute.getString("property"));
			}
			// The script and insert statement are created on the first endpoint and then shared,
			// so rows for all endpoints collect in one statement. Both stay null when no JMS
			// endpoint exists, and the script is then not run.
			if (script == null)
			{
				script = new Script(null);
			}
			if (insertStatement == null)
			{
				insertStatement = (InsertSQLStatement) script.addStatement("insert");
				insertStatement.set("table", endpointPropertiesTable);
				// make sure we ignore duplicates
				insertStatement.set("ignore_duplicates", Boolean.TRUE);
			}
			
			for (String propToAdd : propsToAdd)
			{
				// Each missing property becomes one row: the endpoint, the property, CHANGEBY set
				// to MAXIMO, CHANGEDATE set to sysdate and ALLOWOVERRIDE set to false.
				StatementElement row = insertStatement.addChild("row");
				java.util.List<StatementElement> InsertColumnList = new ArrayList<StatementElement>();
				StatementElement col_endpointname 	= row.addChild("column");
				col_endpointname.set("column", "ENDPOINTNAME");
				col_endpointname.set("string", epName);
				InsertColumnList.add(col_endpointname);
				
				StatementElement col_property = row.addChild("column");
				col_property.set("column", "PROPERTY");
				col_property.set("string", propToAdd);
				InsertColumnList.add(col_property);

				StatementElement col_changeby 	= row.addChild("column");
				col_changeby.set("column", "CHANGEBY");
				col_changeby.set("string", "MAXIMO");
				InsertColumnList.add(col_changeby);
				
				StatementElement col_changedate 	= row.addChild("column");
				col_changedate.set("column", "CHANGEDATE");
				col_changedate.set("date", "sysdate");
				InsertColumnList.add(col_changedate);
				
				StatementElement col_allowoverride 	= row.addChild("column");
				col_allowoverride.set("column", "ALLOWOVERRIDE");
				col_allowoverride.set("boolean", Boolean.FALSE);
				InsertColumnList.add(col_allowoverride);
			}
		}
		if (script != null)
		{
			// Replaces a null context with an empty string before the run.
			script.set("context", script.getString("context") != null ? script.getString("context") : "");

			ScriptRun run = new ScriptRun();
	        run.setConnection(con);
	       	run.setScript(script);
	        run.run();
		}
	}


}
