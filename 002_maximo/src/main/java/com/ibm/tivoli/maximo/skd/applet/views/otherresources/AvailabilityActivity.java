package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

/** An activity of the other resources' availability view: what kind of time it shows. */
public class AvailabilityActivity {
	/** Working period, maintenance (down) or operational time of an asset or location. */
	public enum ActivityType {
		/**
		 * Only the name Operational marks a service period as taken; every other type counts as
		 * available.
		 */
		WorkPeriod, Maintenance, Operational
	}
}
