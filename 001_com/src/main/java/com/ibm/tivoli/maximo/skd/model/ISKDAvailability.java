package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The availability of resources of some classifications: the periods of their assets and locations.
 */
public interface ISKDAvailability extends Serializable {
	/** A period of an asset or location: its object (ASSET, LOCATIONS), key and description, its kind and its times. */
	class Period implements Serializable {
		/**
		 * Explicit version, so serialized periods stay readable when the class is rebuilt
		 * unchanged.
		 */
		private static final long serialVersionUID = 1L;

		public final String objectName;
		public final String key;
		public final String description;
		/** WorkPeriod, Maintenance or Operational (the names of AvailabilityActivity.ActivityType). */
		public final String type;
		public final Date start;
		public final Date end;

		/**
		 * The dates are stored as given, not copied, so later changes to them show in the period.
		 */
		public Period(String objectName, String key, String description, String type, Date start, Date end) {
			this.objectName = objectName;
			this.key = key;
			this.description = description;
			this.type = type;
			this.start = start;
			this.end = end;
		}
	}

	/** The periods, by object, key and start. */
	List<Period> getPeriods();
}
