// Stand-in for the server framework's numeric-range domain description: range segments per site/org pair.
package psdi.mbo;

import java.util.ArrayList;
import java.util.List;

public class NUMRANGEDomainInfoBase extends ALNDomainInfoBase {

	/** The segments (min, max, interval) of one site/org pair. */
	public static class Detail extends ALNDomainInfoBase.Detail {
		public final List<double[]> segments = new ArrayList<double[]>();
	}

	public NUMRANGEDomainInfoBase(String domainId, long rowstamp) {
		super(domainId, rowstamp);
	}

	public Detail initDetailObject(String siteId, String orgId) {
		Detail d = new Detail();
		d.siteId = siteId;
		d.orgId = orgId;
		return d;
	}

	public void addSegment(double min, double max, double interval, String siteId, String orgId) {
		((Detail) getDetail(siteId, orgId)).segments.add(new double[] { min, max, interval });
	}

	/** True when the value lies in a segment of the site/org pair and on its interval steps. */
	public boolean isValid(double value, String siteId, String orgId) {
		Detail d = (Detail) getDetail(siteId, orgId);
		if (d == null) {
			return false;
		}
		for (double[] s : d.segments) {
			if (value >= s[0] && value <= s[1] && (s[2] == Double.MAX_VALUE || Math.abs(Math.IEEEremainder(value - s[0], s[2])) < 1e-9)) {
				return true;
			}
		}
		return false;
	}
}
