/*
 * Answers a tool tip template's bucket place holders from one shift bucket's date range. The
 * inherited resolve calls lookup, formats the dates and value it returns, and falls back to any
 * added resolvers on null.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.tooltips;

import com.ibm.tivoli.maximo.miniapps.scheduler.AbstractTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;

import psdi.security.UserInfo;

/** A shift bucket's values for a tool tip: "bucketstart", "bucketend", "bucketvalue". */
public class BucketTextResolver extends GenericTextResolver {
	private final AbstractTreeGridMiniAppBean.BucketInfo bucket;

	public BucketTextResolver(AbstractTreeGridMiniAppBean.BucketInfo bucket, IMXGanttModel model, UserInfo userInfo) {
		super(model, userInfo);
		this.bucket = bucket;
	}

	@Override
	protected Object lookup(String name) {
		// With no bucket or no range, every name gives null, leaving it to other resolvers.
		if (bucket == null || bucket.dateRange == null) {
			return null;
		}
		if ("bucketstart".equals(name)) {
			return bucket.dateRange.getStart();
		}
		if ("bucketend".equals(name)) {
			return bucket.dateRange.getEnd();
		}
		if ("bucketvalue".equals(name)) {
			return bucket.dateRange.getValue();
		}
		return null;
	}
}
