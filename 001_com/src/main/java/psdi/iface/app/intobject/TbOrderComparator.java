package psdi.iface.app.intobject;

import java.util.Comparator;

/** Orders sibling details of an object structure by their object order. */
class TbOrderComparator implements Comparator<StructTree> {
	public int compare(StructTree a, StructTree b) {
		try {
			// Integer.compare rather than subtraction, so very large or negative orders cannot
			// overflow.
			return Integer.compare(a.getStructMbo().getInt("objectorder"), b.getStructMbo().getInt("objectorder"));
		} catch (Exception e) {
			// compare cannot declare getInt's checked exceptions. They are wrapped unchecked, so a
			// sort stops on them.
			throw new IllegalStateException(e);
		}
	}
}
