package com.ibm.tivoli.maximo.skd.model;

import java.util.Set;

/**
 * What a scheduler view needs to start: the user's locale data and the data groups it shows.
 */
public interface ISKDUIInfo {
	SKDUserLocaleData getSKDUserLocaleData();

	Set<SKDDataGroupInfoSet> getSKDDataGroupInfoSet();
}
