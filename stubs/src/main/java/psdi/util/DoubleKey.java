// Stand-in for the framework's two-part key: equal when both parts are equal.
package psdi.util;

import java.util.Objects;

public class DoubleKey<A, B> {
	private final A first;
	private final B second;

	public DoubleKey(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirstKey() {
		return first;
	}

	public B getSecondKey() {
		return second;
	}

	public boolean equals(Object o) {
		if (!(o instanceof DoubleKey))
			return false;
		DoubleKey<?, ?> k = (DoubleKey<?, ?>) o;
		return Objects.equals(first, k.first) && Objects.equals(second, k.second);
	}

	public int hashCode() {
		return Objects.hash(first, second);
	}

	public String toString() {
		return first + "." + second;
	}
}
