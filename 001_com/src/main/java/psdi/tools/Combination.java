package psdi.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Enumerates every combination of one element from each of the sets (their cartesian product). */
public class Combination<T> {
	public void enumerateCombinations(List<Set<T>> sets, CombinationVistor<T> visitor) {
		enumerate(sets, 0, new ArrayList<T>(), visitor);
	}

	private void enumerate(List<Set<T>> sets, int index, List<T> chosen, CombinationVistor<T> visitor) {
		if (index == sets.size()) {
			// Passes a copy because chosen keeps changing afterwards. An empty set anywhere means
			// no visits. An empty list of sets means one visit with an empty list. Example: {a,b}
			// and {1} give [a,1] and [b,1].
			visitor.visit(new ArrayList<T>(chosen));
			return;
		}
		for (T t : sets.get(index)) {
			chosen.add(t);
			enumerate(sets, index + 1, chosen, visitor);
			chosen.remove(chosen.size() - 1);
		}
	}
}
