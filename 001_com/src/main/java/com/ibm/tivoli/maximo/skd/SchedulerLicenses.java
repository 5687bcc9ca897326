package com.ibm.tivoli.maximo.skd;

import com.ibm.tivoli.maximo.skd.service.SKDAppService;

/**
 * Which scheduler add-ons the server is licensed for: each is on only when the server's licence
 * keys hold its key (the server's own keys; nothing here grants one).
 */
public class SchedulerLicenses {
	/**
	 * The instance holds no state, and every check asks the service again.
	 */
	private static final SchedulerLicenses INSTANCE = new SchedulerLicenses();

	public static SchedulerLicenses get() {
		return INSTANCE;
	}

	public boolean isSchedulerPlusEnabled() {
		return SKDAppService.isLicensePresent("SCHEDULERPLUS");
	}

	public boolean isSchedulerPlusWeatherEnabled() {
		// The weather add-on also needs the SchedulerPlus key; its own key alone does not enable
		// it.
		return isSchedulerPlusEnabled() && SKDAppService.isLicensePresent("SCHEDULERPLUSWEATHER");
	}
}
