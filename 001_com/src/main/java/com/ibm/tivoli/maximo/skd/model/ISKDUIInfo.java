package com.ibm.tivoli.maximo.skd.model;

import java.util.Set;

/**
 * What a scheduler view needs to start: the user's locale data and the data groups it shows.
 */
public interface ISKDUIInfo {
	SKDUserLocaleData getSKDUserLocaleData();

	/**
	 * A set, so one data group info set appears at most once by its equals.
	 */
	Set<SKDDataGroupInfoSet> getSKDDataGroupInfoSet();

	/** The server found the scheduler 7.5.2 licence (appointment lock/notes menus); none is installed here. */
	default boolean isScheduler7520LicensePresent() {
		return false;
	}
}
