/*
 * Holds an ordered list of pairs, each a result-table column and the object attribute that fills
 * it, with a root-object flag per pair; index n reads pair n.
 */
package psdi.app.recontask.engine;

import java.util.ArrayList;
import java.util.List;

/** Result-table columns of a data set and the object attributes they are filled from. */
public class ResultTableAttributes {
	private final List<String[]> attributes = new ArrayList<String[]>();
	private final List<Boolean> inRoot = new ArrayList<Boolean>();

	public void add(String resultTableAttribute, String objectTableAttribute, boolean objectTableAttributeInRoot) {
		// Both lists grow together, so index n in each refers to the same pair.
		attributes.add(new String[] { resultTableAttribute, objectTableAttribute });
		inRoot.add(objectTableAttributeInRoot);
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	public String getResultTableAttributeName(int n) {
		return attributes.get(n)[0];
	}

	public String getObjectTableAttributeName(int n) {
		return attributes.get(n)[1];
	}

	public boolean isObjectTableAttributeInRoot(int n) {
		return inRoot.get(n);
	}
}
