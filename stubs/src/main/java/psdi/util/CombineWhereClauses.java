// Stand-in for the framework's where-clause combiner: the non-empty clauses joined by "and".
package psdi.util;

import java.util.ArrayList;
import java.util.List;

public class CombineWhereClauses {
	private final List<String> clauses = new ArrayList<String>();

	public CombineWhereClauses() {
	}

	public CombineWhereClauses(String where) {
		addWhere(where);
	}

	public void addWhere(String where) {
		if (where != null && !where.trim().isEmpty()) {
			clauses.add("(" + where + ")");
		}
	}

	public String getWhereClause() {
		return String.join(" and ", clauses);
	}
}
