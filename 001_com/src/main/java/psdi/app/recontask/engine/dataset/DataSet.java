package psdi.app.recontask.engine.dataset;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;

import psdi.app.recontask.engine.ResultTableAttributes;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/** One side of a reconciliation: its main object (table), the unique id and key attributes of that object, and the
 * result-table columns its keys fill. */
public class DataSet {
	private final String mainObjectName;
	private final String mainObjectUID;
	private final String[] primaryKeys;
	private String fixedWhereClause;

	public DataSet(String mainObjectName, String mainObjectUID, String... primaryKeys) {
		this.mainObjectName = mainObjectName;
		this.mainObjectUID = mainObjectUID;
		this.primaryKeys = primaryKeys;
	}

	public String getMainObjectName() {
		return mainObjectName;
	}

	public String getMainObjectUID() {
		return mainObjectUID;
	}

	public String[] getMainObjectPrimaryKeys() {
		return primaryKeys;
	}

	/** The unique id attribute of an object: the main object's, else objectname + "id". */
	public String getObjectUID(String objectName) {
		// The main object matches case-insensitively. Any other object gets a lower-case derived
		// name: "WORKORDER" gives "workorderid".
		return objectName.equalsIgnoreCase(mainObjectName) ? mainObjectUID : objectName.toLowerCase(Locale.ROOT) + "id";
	}

	/** The spec table of an object (ASSET -> ASSETSPEC). */
	public String getSpecForMaster(String objectName) {
		return objectName.toUpperCase(Locale.ROOT) + "SPEC";
	}

	public void setFixedTaskFilterWhereClause(String where) {
		this.fixedWhereClause = where;
	}

	public String getFixedTaskFilterWhereClause() {
		return fixedWhereClause;
	}

	/** No tables are joined besides the object's own. */
	public String[] getExtraTableNamesForComparison(String objectName) {
		// Returns null, not an empty array.
		return null;
	}

	/** The link of an object's rows: the main object's keys equal to the linked record's values (all rows without a link). */
	public String getTableJoinWhereClauseForComparison(String objectName, Map link) throws MXException, RemoteException {
		if (link == null) {
			// Without a link, the clause matches every row.
			return "1=1";
		}
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < primaryKeys.length; n++) {
			// Builds "obj.key1=:1 and obj.key2=:2", where key n binds parameter n+1. Keys SITEID
			// and ASSETNUM on ASSET give "asset.siteid=:1 and asset.assetnum=:2".
			sb.append(n == 0 ? "" : " and ").append(objectName.toLowerCase(Locale.ROOT)).append('.').append(primaryKeys[n].toLowerCase(Locale.ROOT)).append("=:").append(n + 1);
		}
		SqlFormat sf = new SqlFormat(sb.toString());
		for (int n = 0; n < primaryKeys.length; n++) {
			// Link values are looked up by lower-case key and bound as text. A key missing from
			// the link binds null.
			Object v = link.get(primaryKeys[n].toLowerCase(Locale.ROOT));
			sf.setObject(n + 1, objectName, primaryKeys[n], v == null ? null : v.toString());
		}
		return sf.format();
	}

	/** Data set 1's keys fill the result columns of the same name; data set 2's key goes to dpakeyfield/dpakeyvalue. */
	public ResultTableAttributes getReconResultAttributeNamesForComparison(boolean isDataSet1) {
		ResultTableAttributes attributes = new ResultTableAttributes();
		// Only data set 1 maps any columns; data set 2 gets an empty set.
		if (isDataSet1) {
			for (String key : primaryKeys) {
				// The result column is the lower-cased key, while the object attribute keeps its
				// case and is taken from the root object.
				attributes.add(key.toLowerCase(Locale.ROOT), key, true);
			}
		}
		return attributes;
	}
}
