package com.ibm.tivoli.maximo.weather;

/** Distances between two coordinates for the weather service. */
public class WeatherUtils {
	/**
	 * Great-circle distance between two points given in degrees: "K" kilometres, "N" nautical miles,
	 * any other unit statute miles.
	 */
	public static double geoDistance(double lat1, double lon1, double lat2, double lon2, String uom) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine formula with an Earth radius of 3958.7613 miles; the atan2 form stays accurate
		// for near and for opposite points.
		double miles = 3958.7613 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// There are 1.609344 kilometres and about 0.8684 nautical miles to a statute mile.
		if ("K".equalsIgnoreCase(uom))
			return miles * 1.609344;
		if ("N".equalsIgnoreCase(uom))
			return miles * 0.8684;
		return miles;
	}
}
