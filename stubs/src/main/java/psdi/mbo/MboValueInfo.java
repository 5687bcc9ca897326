// Stand-in for the server framework's attribute description (from the object's table columns).
package psdi.mbo;

import java.io.Serializable;

public class MboValueInfo implements Serializable {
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

	public String getAttributeName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public boolean isRequired() {
		return required;
	}

	int getSqlType() {
		return sqlType;
	}
}
