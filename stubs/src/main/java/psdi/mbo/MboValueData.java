// Stand-in for the server framework's value snapshot of one attribute of a record.
package psdi.mbo;

public class MboValueData implements java.io.Serializable {
	private final Object data;

	public MboValueData(Object data) {
		this.data = data;
	}

	// the attribute's length from the data dictionary
	private int length;

	public MboValueData(Object data, int length) {
		this(data);
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	// no value
	public boolean isNull() {
		return data == null || "".equals(data);
	}

	public Object getDataAsObject() {
		return data;
	}

	// the value as a number (0 when absent)
	public long getDataAsLong() {
		if (data instanceof Number) {
			return ((Number) data).longValue();
		}
		return isNull() ? 0L : Long.parseLong(data.toString().trim());
	}

	// the value as a string ("" when absent)
	public String getData() {
		return data == null ? "" : data.toString();
	}
}
