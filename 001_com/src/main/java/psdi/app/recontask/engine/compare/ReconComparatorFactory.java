/*
 * Builds a comparator for one linked record pair per comparison rule. Each side's rule attribute
 * is looked up by its lower-cased name, turned into trimmed text and compared. The context decides
 * whether matches or mismatches produce a result row. That row records each present side's object,
 * attribute and value, and data set 2's keys.
 */
package psdi.app.recontask.engine.compare;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import psdi.app.recontask.engine.ComparisonRule;
import psdi.app.recontask.engine.ReconCompResult;
import psdi.app.recontask.engine.dataset.DataSet;
import psdi.util.MXException;

/** The comparator of a rule: data set 1's attribute must equal data set 2's (text, trimmed). */
public class ReconComparatorFactory {
	public static final String SUCCESSFUL = "SUCCESSFUL";
	public static final String FAILED = "FAILED";

	public ReconComparatorI getComparator(final ComparatorContext context, final ComparisonRule rule) {
		return new ReconComparatorI() {
			public List compare(Map value1, Map value2) throws MXException, RemoteException {
				DataSet ds1 = context.getReconInfo().getDataSet1();
				DataSet ds2 = context.getReconInfo().getDataSet2();
				Object v1 = value1 == null ? null : value1.get(rule.getDataSet1Attribute().toLowerCase(Locale.ROOT));
				Object v2 = value2 == null ? null : value2.get(rule.getDataSet2Attribute().toLowerCase(Locale.ROOT));
				// Both records must exist for a match; a null value reads as empty text, so a null
				// value and a blank one match.
				boolean same = value1 != null && value2 != null && text(v1).equals(text(v2));
				List results = new ArrayList();
				// A match is kept only with writeSuccesses and a mismatch only with writeFailures;
				// otherwise the returned list is empty.
				if (same ? !context.isWriteSuccesses() : !context.isWriteFailures()) {
					return results;
				}
				// The type is 1 when only data set 1 has a record, 2 when only data set 2 has one,
				// and 0 when both do.
				int type = value2 == null ? 1 : value1 == null ? 2 : 0;
				ReconCompResult r = new ReconCompResult(same ? SUCCESSFUL : FAILED, rule.getRuleName(), type, value1, value2);
				if (value1 != null) {
					r.setDataSet1Attribute("_Object Name", ds1.getMainObjectName());
					r.setDataSet1Attribute("_Attribute Name", rule.getDataSet1Attribute());
					r.setDataSet1Attribute("_Attribute Value", v1 == null ? null : v1.toString());
				}
				if (value2 != null) {
					r.setDataSet2Attribute("_Object Name", ds2.getMainObjectName());
					r.setDataSet2Attribute("_Attribute Name", rule.getDataSet2Attribute());
					r.setDataSet2Attribute("_Attribute Value", v2 == null ? null : v2.toString());
					StringBuilder names = new StringBuilder();
					StringBuilder values = new StringBuilder();
					for (String key : ds2.getMainObjectPrimaryKeys()) {
						names.append(names.length() == 0 ? "" : ",").append(key);
						Object kv = value2.get(key.toLowerCase(Locale.ROOT));
						// Values line up with names by position, and a null key value leaves an
						// empty slot, so keys A,B with values x and null give "x,".
						values.append(values.length() == 0 ? "" : ",").append(kv == null ? "" : kv);
					}
					r.setDataSet2Attribute("dpakeyname", names.toString());
					r.setDataSet2Attribute("dpakeyvalue", values.toString());
				}
				results.add(r);
				return results;
			}
		};
	}

	private static String text(Object o) {
		return o == null ? "" : o.toString().trim();
	}
}
