package psdi.tools.upgrade.ui.util;

/** A key and its value, as an MXHashtable holds them. */
public class Attribute {
	private final Object key;
	private Object value;

	public Attribute(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Package-private: the key is fixed, and the value changes only through classes of this
	 * package such as MXHashtable.
	 */
	void setValue(Object value) {
		this.value = value;
	}
}
