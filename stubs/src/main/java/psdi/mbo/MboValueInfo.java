// Stand-in for the server framework's attribute description (from the object's table columns).
package psdi.mbo;

import java.io.Serializable;

public class MboValueInfo implements Serializable, MboValueInfoStatic {
	private final String name;
	private final int sqlType;
	private final int length;
	private final boolean persistent;
	private final boolean required;

	MboValueInfo(String name, int sqlType, int length, boolean persistent, boolean required) {
		this.name = name;
		this.sqlType = sqlType;
		this.length = length;
		this.persistent = persistent;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	/** The column of the attribute in its table. */
	public String getEntityColumnName() {
		return getName();
	}

	public String getAttributeName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	public boolean isPersistent() {
		return persistent;
	}

	// the attribute's place in the primary key (0: not a key column; no primary keys are described here)
	public int getPrimaryKeyColSeq() {
		return 0;
	}

	public boolean isRequired() {
		return required;
	}

	int getSqlType() {
		return sqlType;
	}

	private String entityName;

	void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/** The object the attribute belongs to. */
	public String getEntityName() {
		return entityName;
	}

	/** The attribute's type code: 0 ALN, 3 DATE, 4 DATETIME, 5 TIME, 6 INTEGER, 7 SMALLINT, 8 FLOAT, 9 DECIMAL, 12 YORN, 19 BIGINT. */
	/** The attribute's default value (none kept here). */
	public String getDefaultValue() {
		return null;
	}

	/** The attribute's type name (ALN, YORN, INTEGER, ...), from its column type. */
	public String getMaxType() {
		switch (getTypeAsInt()) {
		case 3:
			return "DATE";
		case 4:
			return "DATETIME";
		case 5:
			return "TIME";
		case 6:
			return "INTEGER";
		case 7:
			return "SMALLINT";
		case 8:
			return "FLOAT";
		case 9:
			return "DECIMAL";
		case 12:
			return "YORN";
		case 19:
			return "BIGINT";
		default:
			return "ALN";
		}
	}

	/**
	 * Derived here from the column's JDBC type; the framework reads the type from the attribute's
	 * data dictionary entry.
	 */
	public int getTypeAsInt() {
		switch (sqlType) {
		case java.sql.Types.DATE:
			return 3;
		case java.sql.Types.TIMESTAMP:
		case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
			return 4;
		case java.sql.Types.TIME:
			return 5;
		case java.sql.Types.INTEGER:
			return 6;
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TINYINT:
			return 7;
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
		case java.sql.Types.DOUBLE:
			return 8;
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
			return 9;
		case java.sql.Types.BOOLEAN:
		case java.sql.Types.BIT:
			return 12;
		case java.sql.Types.BIGINT:
			return 19;
		default:
			return 0;
		}
	}

	public boolean isNumeric() {
		int t = getTypeAsInt();
		return t >= 6 && t <= 11 || t == 19;
	}

	// plain descriptions the REST serializer reads: no domain, title = name, scale 0, not user-defined
	public String getTitle() { return name; }
	public String getRemarks() { return null; }
	public String getDomainId() { return null; }
	public DomainInfo getDomainInfo() { return null; }
	public int getScale() { return 0; }
	public String getObjectName() { return entityName; }
	public boolean isUserdefined() { return false; }
	public boolean isESigEnabled() { return false; }
	public int getSearchType() { return 0; }
	public String getType() { return getMaxType(); }
	// no attribute is multi-language here
	public boolean isMLInUse() { return false; }
}
