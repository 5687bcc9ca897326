package com.ibm.tivoli.maximo.skd.model.datagroup.pm;

import java.io.Serializable;
import java.util.HashMap;

/** The answer of a PM reforecast: by PM (its object id), its reforecast segments by sequence number. */
public class PMReforecastResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final HashMap<Long, HashMap<Integer, PMReforecastSegmentInfo>> pmMap = new HashMap<Long, HashMap<Integer, PMReforecastSegmentInfo>>();

	public HashMap<Long, HashMap<Integer, PMReforecastSegmentInfo>> getPMMap() {
		return pmMap;
	}

	/**
	 * Creates the inner map on first use. A repeated sequence for the same PM replaces the earlier
	 * segment.
	 */
	public void addSegment(long pmObjectId, int sequence, PMReforecastSegmentInfo segment) {
		HashMap<Integer, PMReforecastSegmentInfo> m = pmMap.get(pmObjectId);
		if (m == null) {
			m = new HashMap<Integer, PMReforecastSegmentInfo>();
			pmMap.put(pmObjectId, m);
		}
		m.put(sequence, segment);
	}
}
