/*
 * Immutable serializable pair of coordinates, longitude as X and latitude as Y, both set once in
 * the constructor.
 */
package com.ibm.tivoli.maximo.skd.service;

import java.io.Serializable;

/**
 * A place of the travel time matrix: its coordinates.
 */
public class SKDMAPInputParamInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double longitudeX;
	private final double latitudeY;

	public SKDMAPInputParamInfo(double longitudeX, double latitudeY) {
		this.longitudeX = longitudeX;
		this.latitudeY = latitudeY;
	}

	public double getLongitudeX() {
		return longitudeX;
	}

	public double getLatitudeY() {
		return latitudeY;
	}
}
