// Stand-in for the work order status handler : where a status stands in the work order life cycle.
package psdi.app.workorder;

import java.util.Arrays;
import java.util.List;

import psdi.mbo.Translate;
import psdi.util.MXException;

public class WOStatusHandler {
	private static final List<String> ORDER = Arrays.asList("WAPPR", "APPR", "WSCH", "WMATL", "INPRG", "COMP", "CLOSE");

	/** -1, 0 or 1 as the first status (an external WOSTATUS value) stands before, at or after the second; 0 when either is off the path. */
	public static int compareStatusPosition(String status, String other, Translate translate) throws MXException {
		int a = ORDER.indexOf(translate.toInternalString("WOSTATUS", status));
		int b = ORDER.indexOf(translate.toInternalString("WOSTATUS", other));
		if (a < 0 || b < 0) {
			return 0;
		}
		return Integer.compare(a, b);
	}
}
