/*
 * The start-up bundle of a scheduler view: the user's locale data and the data groups it shows.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The start-up data of a scheduler view.
 */
public class SKDUIInfo implements ISKDUIInfo, Serializable {
	private static final long serialVersionUID = 1L;

	private SKDUserLocaleData userLocaleData;
	/**
	 * The getter returns this live set, which is the only way to add groups. It keeps insertion
	 * order, and because SKDDataGroupInfoSet has no equals, two groups with equal fields are both
	 * kept.
	 */
	private final Set<SKDDataGroupInfoSet> dataGroups = new LinkedHashSet<SKDDataGroupInfoSet>();

	public SKDUserLocaleData getSKDUserLocaleData() {
		return userLocaleData;
	}

	public void setSKDUserLocaleData(SKDUserLocaleData userLocaleData) {
		this.userLocaleData = userLocaleData;
	}

	public Set<SKDDataGroupInfoSet> getSKDDataGroupInfoSet() {
		return dataGroups;
	}
}
