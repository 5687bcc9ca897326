// Stand-in for the framework's two-part key of names, kept in upper case.
package psdi.util;

public class DoubleUcaseKey extends DoubleKey<String, String> implements Comparable<DoubleUcaseKey> {
	public DoubleUcaseKey(String first, String second) {
		super(first == null ? null : first.toUpperCase(), second == null ? null : second.toUpperCase());
	}

	public int compareTo(DoubleUcaseKey o) {
		return toString().compareTo(o.toString());
	}
}
