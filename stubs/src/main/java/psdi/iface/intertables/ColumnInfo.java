// Stand-in for the integration framework's flat-file column value.
package psdi.iface.intertables;

public class ColumnInfo {
	private final Object value;

	public ColumnInfo(Object value) {
		this.value = value;
	}

	public String getColumnValue() {
		return value == null ? null : value.toString();
	}
}
