// Stand-in for the optimizer data service: a row of a scenario table, named column values.
package ilog.odm.datasvc;

import java.util.LinkedHashMap;
import java.util.Map;

public class IloRow {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void setValue(String column, Object value) {
		values.put(column, value);
	}

	public void setIntValue(String column, int value) {
		values.put(column, Integer.valueOf(value));
	}

	public void setDoubleValue(String column, double value) {
		values.put(column, Double.valueOf(value));
	}

	public Object getValue(String column) {
		return values.get(column);
	}

	public String getStringValue(String column) {
		Object v = values.get(column);
		return v == null ? null : v.toString();
	}

	public int getIntValue(String column) {
		Object v = values.get(column);
		return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
	}

	public Map<String, Object> getValues() {
		return values;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
