/*
 * Holds one comparison outcome. The identity fields and root value maps are fixed at construction,
 * and the per-side attribute maps are filled afterwards through setter calls. isSameAs compares
 * the identity fields and both attribute maps but ignores the root values.
 */
package psdi.app.recontask.engine;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** One comparison result: its code, rule, type (0 both sides, 1 data set 1 only, 2 data set 2 only), the attributes
 * of each side and the linked root records. */
public class ReconCompResult {
	private final String code;
	private final String ruleName;
	private final int resultType;
	/**
	 * Setting a name again overwrites its earlier value; the getters return null both for names
	 * never set and for names set to null.
	 */
	private final Map<String, Object> dataSet1Attributes = new HashMap<String, Object>();
	private final Map<String, Object> dataSet2Attributes = new HashMap<String, Object>();
	/**
	 * The root maps are stored as given, not copied, so later changes the caller makes to them
	 * show through here.
	 */
	private final Map rootValue1;
	private final Map rootValue2;

	public ReconCompResult(String code, String ruleName, int resultType, Map rootValue1, Map rootValue2) {
		this.code = code;
		this.ruleName = ruleName;
		this.resultType = resultType;
		this.rootValue1 = rootValue1;
		this.rootValue2 = rootValue2;
	}

	public String getCode() {
		return code;
	}

	public String getRuleName() {
		return ruleName;
	}

	public int getResultType() {
		return resultType;
	}

	public void setDataSet1Attribute(String name, Object value) {
		dataSet1Attributes.put(name, value);
	}

	public void setDataSet2Attribute(String name, Object value) {
		dataSet2Attributes.put(name, value);
	}

	public Object getDataSet1Attribute(String name) {
		return dataSet1Attributes.get(name);
	}

	public Object getDataSet2Attribute(String name) {
		return dataSet2Attributes.get(name);
	}

	public Map getRootValue1() {
		return rootValue1;
	}

	public Map getRootValue2() {
		return rootValue2;
	}

	/** Same code, rule, type and attributes on both sides. */
	public boolean isSameAs(ReconCompResult other) {
		// Objects.equals lets a null code or rule match another null. The attribute maps compare
		// entry by entry, so their values need a proper equals. For example, results that match in
		// code and rule but have resultType 1 and 2 are not the same.
		return other != null && resultType == other.resultType && Objects.equals(code, other.code) && Objects.equals(ruleName, other.ruleName)
				&& dataSet1Attributes.equals(other.dataSet1Attributes) && dataSet2Attributes.equals(other.dataSet2Attributes);
	}
}
