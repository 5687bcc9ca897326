package psdi.app.recontask.engine;

/** One loaded record: its values (and units) in the attribute slots of its value set. */
public class ReconValue {
	private final ReconValueSet set;
	private final Object[] values;
	private final String[] units;
	private ReconValue parentValue;

	ReconValue(ReconValueSet set, Object[] values, Object[] units) {
		this.set = set;
		// The array is stored as given, so setValue also changes the caller's array.
		this.values = values;
		// units is always as long as values. Extra units are dropped and missing ones stay null.
		this.units = new String[values.length];
		if (units != null) {
			for (int n = 0; n < units.length && n < values.length; n++) {
				this.units[n] = units[n] == null ? null : units[n].toString();
			}
		}
	}

	public Object getValue(int index) {
		// An index outside the slots throws ArrayIndexOutOfBoundsException.
		return values[index];
	}

	/** The value of an attribute by name; null when the set has no such attribute. */
	public Object getValue(String attributeName) {
		int index = set.getIndexOfAttribute(attributeName);
		return index < 0 ? null : values[index];
	}

	public void setValue(Object value, int index) {
		values[index] = value;
	}

	public void setUnit(String unit, int index) {
		units[index] = unit;
	}

	public String getUnit(int index) {
		return units[index];
	}

	public void setParentValue(ReconValue parent) {
		this.parentValue = parent;
	}

	public ReconValue getParentValue() {
		return parentValue;
	}
}
