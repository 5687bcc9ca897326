/*
 * Handles the define_view script statement by replacing any existing object of the same name,
 * writing the view's metadata rows, recording its column mappings and then creating the database
 * view. The maxview and maxobject rows, and their cfg copies, are inserted before the column data,
 * and fd.createView runs only after the column data is written. Primary key sequences are set from
 * the primary_key value when it is given. Any existing sequences are then checked and renumbered.
 * Finally an optional long description is stored.
 */
package psdi.dbmanage.statement;

import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;
import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;
import com.ibm.tivoli.maximo.integrity.repair.ParamBatchSQL;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jdom.Element;

import psdi.dbmanage.FrameworkData;
import psdi.dbmanage.ScriptFatalError;
import psdi.dbmanage.Utility;
import psdi.dbmanage.connection.DatabaseConnection;
import psdi.util.MXException;
import psdi.util.StringUtility;

/**
 * A DefineViewStatement represents the statement “define_view”.
 * 
 */
public class DefineViewStatement extends ChangeStatement {

	public static final String NODENAME = "define_view";

	public DefineViewStatement(
			Script script,
			Element fromElement)
			throws MXException {
		super(NODENAME, script, fromElement);
	}

	@Override
	public void run() throws Exception {
		DatabaseConnection dc = getConnection();
		FrameworkData fd = dc.getFrameworkData();
		String viewName = getString("name").toLowerCase();
		String viewNameUpper = viewName.toUpperCase();
		AttributeStorageDefinition asd = new AttributeStorageDefinition(
				new String[] { "userdefined", "isview" }, new AttributeClass[] {
						AttributeClass.Boolean, AttributeClass.Boolean });
		// The upper-cased name is concatenated into the SQL text. A null result means no maxobject
		// row exists, so nothing is dropped before the new view is defined.
		AttributeStorage as = fd.selectFirst(
				"select userdefined, isview from maxobject where objectname = '"
						+ viewNameUpper + "' ", asd);
		if (as != null) {
			// In development mode an existing object is always dropped as a view, without checking
			// its userdefined or isview flags.
			if (isDevelopmentMode()) {
				DropViewStatement dropView = new DropViewStatement(script, null);
				dropView.set("name", viewNameUpper);
				dropView.run();
			} else {
				// Outside development mode a userdefined object is never replaced: either branch
				// aborts the script with a ScriptFatalError.
				if (as.getBoolean("userdefined")) {
					if (as.getBoolean("isview"))
						throw new ScriptFatalError(
								"scriptrun",
								"DefViewUserTable",
								"Table {0} already exists and is userdefined. Cannot redefine.",
								new Object[] { viewNameUpper });
					else
						throw new ScriptFatalError(
								"scriptrun",
								"DefViewUserView",
								"View {0} already exists and is userdefined. Cannot redefine.",
								new Object[] { viewNameUpper });
				} else if (as.getBoolean("isview")) {
					// A non-userdefined view is removed with drop_view, while a non-userdefined
					// non-view object is removed with drop_mbo.
					DropViewStatement dropView = new DropViewStatement(script,
							null);
					dropView.set("name", viewNameUpper);
					dropView.run();
				} else {
					DropMboStatement dropMbo = new DropMboStatement(script,
							null);
					dropMbo.set("object", viewNameUpper);
					dropMbo.run();
				}
			}
		}
		// With autoselect, view columns come from every attribute of each listed table, and
		// view_column entries only adjust them. Without it, view_column entries alone define the
		// columns.
		boolean isAutoSelect = hasChild("autoselect");
		InsertSql is = new InsertSql("maxview", getConnection());
		is.addColumnStringValue("viewname", viewNameUpper);
		if (hasChild("view_select"))
			is.addColumnStringValue("viewselect", getContent("view_select"));
		// viewwhere is always added, unlike viewselect and viewfrom, which are added only when
		// their child elements exist.
		is.addColumnStringValue("viewwhere", getContent("view_where"));
		is.addColumnValue("autoselect", isAutoSelect);
		if (hasChild("view_from"))
			is.addColumnStringValue("viewfrom", getContent("view_from"));
		doSql(is.generateInsertSql());
		// changeTable retargets the same InsertSql, so maxviewcfg receives exactly the column
		// values just written to maxview.
		is.changeTable("maxviewcfg");
		doSql(is.generateInsertSql());
		InsertSql is1 = new InsertSql("maxobject", getConnection());
		is1.addColumnStringValue("objectname", viewNameUpper);
		is1.addColumnStringValue("classname", getString("classname"));
		is1.addColumnStringValue("description", getString("description"));
		is1.addColumnValue("eauditenabled", Boolean.FALSE);
		is1.addColumnStringValue("entityname", viewNameUpper);
		is1.addColumnStringValue("extendsobject",
				Utility.upperCaseString(getString("extends")));
		is1.addColumnValue("imported", Boolean.FALSE);
		is1.addColumnValue("isview", Boolean.TRUE);
		is1.addColumnValue("persistent", Boolean.TRUE);
		is1.addColumnStringValue("servicename",
				Utility.upperCaseString(getString("service")));
		is1.addColumnStringValue("siteorgtype",
				Utility.upperCaseString(getString("type")));
		is1.addColumnValue("userdefined", Boolean.FALSE);
		is1.addColumnValue("mainobject",
				getBooleanObject("mainobject"));
		is1.addColumnValue("internal",
				getBooleanObject("internal"));
		// HASLD and LANGCODE are added only when the connected schema has those columns, so the
		// insert also works on schemas without them.
		if(dc.hasColumn("MAXOBJECT","HASLD")){
			is1.addColumnValue("hasld",
					Boolean.FALSE);//this is for a view so its false
		}
        if(dc.hasColumn("MAXOBJECT","LANGCODE")){
        	is1.addColumnStringValue("langcode", fd.getBaseLanguageCode());
        }
        doSql(is1.generateInsertSql());
		is1.changeTable("maxobjectcfg");
		// changed = 'N' is added after the maxobject insert, so only the maxobjectcfg row carries
		// it.
		is1.addColumnStringValue("changed", "N");
		doSql(is1.generateInsertSql());
		ViewColumnInformation vci = ViewColumnInformation
				.createNewView(viewName);
		if (isAutoSelect) {
			// Attributes are read in attributeno order and each maps to a view column of the same
			// name. For example, table ASSET with ASSETNUM and SITEID yields view columns ASSETNUM
			// and SITEID sourced from ASSET. ROWSTAMP is added for every table, and TENANTID is
			// added only under multitenancy when the table's storage type is not SYSTEM.
			for (StatementElement element : getChildren("table")) {
				String tableName = element.getString("name").toUpperCase();
				AttributeStorageDefinition table_asd = new AttributeStorageDefinition(
						new String[] { "attributename", "columnname" });
				String query = "select attributename from maxattribute where objectname = '<tablename>' order by attributeno ";
				query = StringUtility.replaceAll(query, new Object[] {
						"<tablename>", tableName });
				List<String> tableColumns = SQLUtility.listAllStrings(getConnection(),query) ;
				for (String attributeName : tableColumns){
					vci.addColumnData(attributeName,
							tableName, attributeName);
				}
				if (dc.isMultitenancyEnabled()
						&& dc.getStorageType(tableName) != MTStorageType.SYSTEM)
					vci.addColumnData("TENANTID", tableName, "TENANTID");
				vci.addColumnData("ROWSTAMP", tableName, "ROWSTAMP");
			}

			// Runs after all tables are loaded so that each view_column entry can modify a mapping
			// the autoselect loop already created.
			for (StatementElement colInfo : getChildren("view_column")) {
				vci.modifyColumn(colInfo.getString("table"),
						colInfo.getString("column"),
						colInfo.getString("view_column"),
						colInfo.getString("same_storage_as"));
			}
		} else {
			for (StatementElement element : getChildren("view_column")) {
				vci.addColumnData(element.getString("view_column"),
						element.getString("table"),
						element.getString("column"),
						element.getString("same_storage_as"));
			}
		}
		vci.insertViewColumnData(getConnection());
		fd.createView(viewName);

		//Primary key
		if (isSet("primary_key")) {
			// Every existing sequence for the view is cleared in both maxattribute and
			// maxattributecfg first, so only the listed columns keep a key sequence.
			String sqlClear = "update maxattribute set primarykeycolseq = null where objectname = '"
					+ viewNameUpper + "' ";
			SQLUtility.doSql(dc, sqlClear);
			SQLUtility.doSql(dc, 
				sqlClear.replaceFirst("maxattribute", "maxattributecfg"));
			
			StringTokenizer st = new StringTokenizer(
					getString("primary_key"), " ,");
			String sql = "update maxattribute set primarykeycolseq = ? where objectname = '"
					+ viewNameUpper + "' and attributename = ? ";
			ParamBatchSQL pbs = new ParamBatchSQL(dc, sql,
					new AttributeClass[] { AttributeClass.Integer,
							AttributeClass.String });
			ParamBatchSQL pbscfg = new ParamBatchSQL(dc,
					sql.replaceFirst("maxattribute", "maxattributecfg"),
					new AttributeClass[] { AttributeClass.Integer,
							AttributeClass.String });
			// Tokens are split on spaces and commas and numbered from 1 in listed order. For
			// example, "ASSETNUM, SITEID" gives ASSETNUM = 1 and SITEID = 2 in both tables.
			for (int seq = 1; st.hasMoreTokens(); seq++) {
				String col = st.nextToken();
				pbs.addParamBatch(new Object[] { seq, col });
				pbscfg.addParamBatch(new Object[] { seq, col });
			}
			pbs.doRepair();
			pbscfg.doRepair();
		}
		//Since primary key is sometimes not defined in define view but via add_primary after the view is created.
		//we search for the primary key and order by primarykeycol seq and look for holes here.
		AttributeStorageDefinition keyDef = new AttributeStorageDefinition(
				new String[] { "attributename", "primarykeycolseq" },
				new AttributeClass[] { AttributeClass.String,
									   AttributeClass.Integer });
		String query = "select " + keyDef.getSelectColumns() +
				" from maxattribute where objectname = '" +
				viewNameUpper + "' " +
				"and primarykeycolseq is not null " +
				"order by primarykeycolseq ";
		
		
		// The rows arrive sorted by primarykeycolseq, so keySeq and keyCol stay aligned index by
		// index.
		List<AttributeStorage> keys = SQLUtility.selectAll(dc, query, keyDef);
		List<Integer> keySeq = new LinkedList<Integer>();
		List<String> keyCol = new LinkedList<String>();
		for (AttributeStorage k : keys){
			keySeq.add(k.getInt("primarykeycolseq"));
			keyCol.add(k.getString("attributename"));
		}
		if (!keySeq.isEmpty()){
			boolean notValid = false;
			int proper = 1;
			// The sequences are valid only if they are exactly 1, 2, 3 and so on. For 1, 3 the
			// second value is compared with 2, fails, and sets notValid.
			for (Integer dk : keySeq){
				if(dk != proper){
					notValid = true;
					break;
				} else{
					proper += 1;
				}
			}
			if(notValid){
				String sql = 
						"update maxattribute set primarykeycolseq = ? " +
						"where objectname = '" + viewNameUpper + "' " + 
						"and attributename = ? ";

				ParamBatchSQL pbs = new ParamBatchSQL(dc, sql,
				new AttributeClass[] { AttributeClass.Integer,
						AttributeClass.String });
				ParamBatchSQL pbscfg = new ParamBatchSQL(dc,
				sql.replaceFirst("maxattribute", "maxattributecfg"),
				new AttributeClass[] { AttributeClass.Integer,
						AttributeClass.String });

				// Renumbering keeps the existing order and closes the gaps. For example, stored
				// sequences 1, 3, 4 become 1, 2, 3 in both maxattribute and maxattributecfg.
				for (int i = 0; i < keyCol.size(); i++){
					String col = keyCol.get(i);
					int seq = i + 1;
					pbs.addParamBatch(new Object[] { seq, col });
					pbscfg.addParamBatch(new Object[] { seq, col });
				}
				pbs.doRepair();
				pbscfg.doRepair();
			}
		} else {
			// A view without any key rows is still kept: the case is only logged as a warning on
			// the statement logger.
			String warnText = "WARNING: View {0} created with no primary key defined.";
			MXExceptionWithDefault  mxewd =
					new MXExceptionWithDefault(
							"WarnNotice",
							"NoViewPriKey",
							warnText,
							new Object[] { viewNameUpper });
			Logger.getLogger("statement").warn(mxewd);
		}
		

		if (hasChild("longdescription")) {
			StatementElement se = getChild("longdescription");
			String longDescription = se.getText();
			// The long description is attached to the DESCRIPTION attribute using the lower-case
			// view name.
			MaxObjectLongDescription maxObjLD = new MaxObjectLongDescription(
					getConnection(), viewName);
			maxObjLD.setLongDescription("DESCRIPTION", longDescription);
		}		
		
	}

	@Override
	public String toString() {
		return "define_view " + getString("name");
	}

	/**
	 * validate performs no checks, so a missing name or other required value surfaces only when
	 * run reads it.
	 */
	public void validate() throws Exception {
	}
}
