package com.ibm.tivoli.maximo.skd.max.model;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Builds a project's constraints from its SKDCONSTRAINT rows and records that the rows it read are
 * initialized.
 */
public class ConstraintBuilder {
	private final MXServer mxServer;

	public ConstraintBuilder(MXServer mxServer) {
		this.mxServer = mxServer;
	}

	/**
	 * The constraint of the current SKDCONSTRAINT row between the activities of the map (keyed by
	 * activity id); an end outside the map is an activity with only its id.
	 */
	public Constraint build(MboRemote projectMbo, ResultSet resultSet, Map<String, Activity> activities) throws SQLException {
		String fromId = resultSet.getString("FROMACTIVITYID");
		String toId = resultSet.getString("TOACTIVITYID");
		Activity from = activities.get(fromId);
		Activity to = activities.get(toId);
		String type = resultSet.getString("TYPE");
		// An id missing from the map gets a new Activity holding only that id. It is not added to
		// the map, so two constraints to the same missing id reach two distinct activities.
		Constraint constraint = new Constraint(from != null ? from : new Activity(fromId), to != null ? to : new Activity(toId),
				Constraint.fromPersistence(type));
		// Both ends are told of the constraint so that Constraint.remove() can take it off again.
		constraint.getFromActivity().getFromConstraints().add(constraint);
		constraint.getToActivity().getToConstraints().add(constraint);
		// The raw TYPE is kept even where fromPersistence gives null for a null TYPE.
		constraint.put("_SAVEDCONSTRAINTTYPE", type);
		constraint.put("_OBJECTNAME", resultSet.getString("OBJECTNAME"));
		constraint.put("_REFOBJECTNAME", resultSet.getString("REFOBJNAME"));
		// getLong reads SQL NULL as 0. wasNull tells the two apart, so a null OBJECTID stays null.
		long objectId = resultSet.getLong("OBJECTID");
		constraint.put("_OBJECTID", resultSet.wasNull() ? null : Long.valueOf(objectId));
		// SQL NULL reads as 0 here and as false for OPTIMIZE and MODIFIED.
		constraint.put("LEADLAGHOURS", Double.valueOf(resultSet.getDouble("LEADLAGHOURS")));
		constraint.put("OPTIMIZE", Boolean.valueOf(resultSet.getBoolean("OPTIMIZE")));
		// The row's MODIFIED flag becomes _UNCOMMITTED.
		constraint.put("_UNCOMMITTED", Boolean.valueOf(resultSet.getBoolean("MODIFIED")));
		return constraint;
	}

	/** A new constraint of that type between two activities, known to both ends (not saved yet). */
	public Constraint build(Activity from, Activity to, ilog.views.gantt.IlvConstraintType type) {
		Constraint constraint = new Constraint(from, to, type);
		from.getFromConstraints().add(constraint);
		to.getToConstraints().add(constraint);
		return constraint;
	}

	/** Marks the project's constraint rows initialized. */
	public void saveInitializedConstraintChanges(UserInfo userInfo, MboRemote projectMbo) throws MXException, RemoteException {
		Connection con = mxServer.getDBManager().getConnection(userInfo.getConnectionKey());
		// Only rows not yet initialized are touched, and NULL counts as not initialized.
		try (PreparedStatement ps = con.prepareStatement("update skdconstraint set initialized = 1 where skdprojectid = ? and (initialized is null or initialized = 0)")) {
			ps.setLong(1, projectMbo.getUniqueIDValue());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new MXApplicationException("scheduler", "failedtosaveinitconstraints", e);
		} finally {
			// The connection is given back on every path, including failure.
			mxServer.getDBManager().freeConnection(userInfo.getConnectionKey());
		}
	}
}
