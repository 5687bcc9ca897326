package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.model.IMXResource;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Builds a reservation from a row of the resource's assignment query (planned labor, tool hours). */
public class ReservationBuilder {
	/**
	 * The result set must stand on a row, and the query must return all four columns, or getObject
	 * throws SQLException. SQL NULL is kept as null.
	 */
	public Reservation build(IMXResource resource, Activity activity, ResultSet resultSet) throws SQLException {
		Reservation reservation = new Reservation(resource, activity);
		reservation.setProperty("QUANTITY", resultSet.getObject("QUANTITY"));
		reservation.setProperty("LABORHRS", resultSet.getObject("LABORHRS"));
		reservation.setProperty("HOURS", resultSet.getObject("HOURS"));
		reservation.setProperty("ITEMQTY", resultSet.getObject("ITEMQTY"));
		return reservation;
	}
}
