package psdi.app.recontask.engine;

import java.util.ArrayList;
import java.util.List;

import psdi.app.recontask.engine.dataset.DataSet;

/** The records loaded for one object of a data set: attribute slots and one ReconValue per record. */
public class ReconValueSet {
	private final boolean isDataSet1;
	private final DataSet dataSet;
	private String objectName;
	private final List<String> attributes = new ArrayList<String>();
	private final List<ReconValue> values = new ArrayList<ReconValue>();

	public ReconValueSet(boolean isDataSet1, DataSet dataSet) {
		this.isDataSet1 = isDataSet1;
		this.dataSet = dataSet;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void addAttribute(String attributeName) {
		attributes.add(attributeName);
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	/** The slot of an attribute, matched by full or bare name, ignoring case; -1 when absent. */
	public int getIndexOfAttribute(String attributeName) {
		// Exact full names are tried on every slot before bare names, so a full-name match wins
		// even when an earlier slot's bare name also matches.
		for (int n = 0; n < attributes.size(); n++) {
			if (attributes.get(n).equalsIgnoreCase(attributeName)) {
				return n;
			}
		}
		for (int n = 0; n < attributes.size(); n++) {
			if (ReconUtil.getAttributeName(attributes.get(n)).equalsIgnoreCase(attributeName)) {
				return n;
			}
		}
		return -1;
	}

	/** Adds a record; the array is copied (callers reuse it), sized to the attribute slots. */
	public ReconValue addValue(Object[] rowValues) {
		return addValue(rowValues, null);
	}

	public ReconValue addValue(Object[] rowValues, Object[] units) {
		// The copy always has one entry per attribute slot. Extra row values are dropped and
		// missing ones stay null: 3 slots and a 5-value row keep the first 3.
		Object[] copy = new Object[attributes.size()];
		System.arraycopy(rowValues, 0, copy, 0, Math.min(rowValues.length, copy.length));
		ReconValue value = new ReconValue(this, copy, units);
		values.add(value);
		return value;
	}

	public int getValueCount() {
		return values.size();
	}

	public ReconValue getValue(int index) {
		return values.get(index);
	}
}
