// Stand-in for the framework's arithmetic helper: division (by zero gives 0).
package psdi.util;

public final class MXMath {
	private MXMath() {
	}

	public static double divide(double a, double b) {
		return b == 0 ? 0 : a / b;
	}

	// sum and product
	public static double add(double a, double b) {
		return a + b;
	}

	public static double multiply(double a, double b) {
		return a * b;
	}
}
