// Stand-in for the framework's product version information.
package psdi.util;

public class Version {
	public static String getProductVersion() {
		return "7.6.1.0";
	}

	public static String getPatchString() {
		return "";
	}

	public static String getBaseProductName() {
		return "Base";
	}
}
