/*
 * Describes one object to load for a comparison and owns the value set that receives its records.
 * The constructor registers the plain attributes and then the spec attributes as slots, in that
 * order. The loaded flag is only stored here, for callers to set and read.
 */
package psdi.app.recontask.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One object of a comparison: the attributes (and spec attributes) to load for it and the records loaded. */
public class ComparisonStatementHelper {
	private final String objectName;
	private final List<String> attributes;
	private final List<String> specAttributes;
	private final boolean filter;
	private final ReconValueSet recordData;
	private boolean loaded;

	public ComparisonStatementHelper(String objectName, List<String> attributes, List<String> specAttributes, boolean filter) {
		this.objectName = objectName;
		this.attributes = attributes;
		// A null spec list becomes an empty one, so neither the loop below nor getSpecAttributes
		// ever sees null.
		this.specAttributes = specAttributes == null ? new ArrayList<String>() : specAttributes;
		this.filter = filter;
		// This value set is bound to no data set (null) and is flagged as not belonging to data
		// set 1.
		this.recordData = new ReconValueSet(false, null);
		recordData.setObjectName(objectName);
		// Slot order matters: with attributes [a, b] and spec attributes [c], c gets index 2.
		for (String a : attributes) {
			recordData.addAttribute(a);
		}
		for (String a : this.specAttributes) {
			recordData.addAttribute(a);
		}
	}

	public String getObjectName() {
		return objectName;
	}

	public List<String> getAttributes() {
		return attributes;
	}

	public List<String> getSpecAttributes() {
		return specAttributes;
	}

	public ReconValueSet getRecordData() {
		return recordData;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isFilter() {
		return filter;
	}

	/** No measure-unit columns are selected for plain attributes. */
	public Map getUnitsMap() {
		return null;
	}

	/**
	 * Returns an empty array, which matches having no unit columns.
	 */
	public int[] getUnitToAttributeIndex() {
		return new int[0];
	}

	public String getSelectClauseForUnits() {
		return null;
	}
}
