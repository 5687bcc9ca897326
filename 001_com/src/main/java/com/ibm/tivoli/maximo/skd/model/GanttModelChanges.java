/*
 * Collects the changes of one project that a scheduler view sends back: changed activities,
 * reservations and constraints. Each change is added one at a time and read back through an
 * iterator. Activity changes are keyed by the changed activity's ID and kept in insertion order.
 * Reservation and constraint changes are kept as plain lists, duplicates included.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The changes of one project's model sent from a scheduler view. A later change of the same
 * activity replaces the earlier one.
 */
public class GanttModelChanges implements Serializable {
	private static final long serialVersionUID = 1L;

	private String projectId;
	/**
	 * A second change for the same ID replaces the stored value but keeps its first insertion
	 * position.
	 */
	private final LinkedHashMap<String, ActivityChange> activities = new LinkedHashMap<String, ActivityChange>();
	private final ArrayList<ReservationChange> reservations = new ArrayList<ReservationChange>();
	private final ArrayList<ConstraintChange> constraints = new ArrayList<ConstraintChange>();

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void addActivityChange(ActivityChange change) {
		// Requires getActivity() to be non-null; the key comes from the changed activity, not from
		// activityRef.
		activities.put(change.getActivity().getID(), change);
	}

	public Iterator<ActivityChange> getActivitiesChanged() {
		return activities.values().iterator();
	}

	/**
	 * Counts distinct activity IDs, not the number of addActivityChange calls.
	 */
	public int getActivitiesChangedSize() {
		return activities.size();
	}

	public void addReservationChange(ReservationChange change) {
		reservations.add(change);
	}

	public Iterator<ReservationChange> getReservationsChanged() {
		return reservations.iterator();
	}

	public void addConstraintChange(ConstraintChange change) {
		constraints.add(change);
	}

	public Iterator<ConstraintChange> getConstraintsChanged() {
		return constraints.iterator();
	}
}
