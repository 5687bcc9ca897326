package psdi.tools;

import java.util.List;

/** Visits each combination that Combination enumerates (one element from each set, in set order). */
public interface CombinationVistor<T> {
	/**
	 * Each call gets a new list, so a visitor may keep it.
	 */
	void visit(List<T> combination);
}
