// Stand-in for the web services library's Base64 helper (the served axiom-api no longer has this class).
package org.apache.axiom.om.util;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
