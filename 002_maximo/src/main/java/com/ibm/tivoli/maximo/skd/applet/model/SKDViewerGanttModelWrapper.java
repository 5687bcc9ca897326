/*
 * Exposes a Gantt model by forwarding every IlvGanttModel method to the one IlvDefaultGanttModel
 * supplied at construction, passing the same arguments in the same order and returning the wrapped
 * model's result unchanged. The wrapper keeps no state of its own. Activities, resources,
 * constraints, reservations, listeners and the adjusting and batching flags all live in the
 * wrapped model. As a result, changes made through the wrapper and changes made directly on the
 * wrapped model are seen by both, and listeners added here are held and notified by the wrapped
 * model.
 */
package com.ibm.tivoli.maximo.skd.applet.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.GanttModelPropertyListener;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceListener;
import ilog.views.gantt.model.IlvDefaultGanttModel;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Implements the whole IlvGanttModel interface, so it can be handed to code expecting that type
 * while the wrapped default model does the work. Because it is Serializable with a non-transient
 * field, default serialization also writes the wrapped model.
 */
public class SKDViewerGanttModelWrapper implements IlvGanttModel, Serializable {

	/**
	 * This is the only state. The constructor sets it and it is never reassigned, so every call
	 * reaches the same model.
	 */
	private IlvDefaultGanttModel ganttModel = null;

	/**
	 * The argument is stored without a check; if it is null, the first forwarded call throws
	 * NullPointerException.
	 */
	public SKDViewerGanttModelWrapper(IlvDefaultGanttModel ganttModel) {
		this.ganttModel = ganttModel;
	}

	public Iterator activityPreorderIterator(IlvActivity activity) {
		 return ganttModel.activityPreorderIterator(activity);
	}

	/**
	 * Adds the activity to the wrapped model's tree under the given parent. This form leaves the
	 * position to the wrapped model, while the overload below passes an explicit child index.
	 */
	public void addActivity(IlvActivity newActivity, IlvActivity parentActivity) {
		ganttModel.addActivity(newActivity, parentActivity);
	}

	public void addActivity(IlvActivity newActivity,
			IlvActivity parentActivity, int index) {
		ganttModel.addActivity(newActivity, parentActivity, index);
	}

	/**
	 * Registration goes straight to the wrapped model, so a listener added here can be removed
	 * through the wrapper or on the wrapped model. It hears events from changes made by either
	 * route.
	 */
	public void addActivityHierarchyListener(ActivityHierarchyListener listener) {
		ganttModel.addActivityHierarchyListener(listener);
	}

	public void addActivityListener(ActivityListener listener) {
		ganttModel.addActivityListener(listener);
	}

	public void addConstraint(IlvConstraint constraint) {
		ganttModel.addConstraint(constraint);
	}

	public void addConstraintListener(ConstraintListener listener) {
		ganttModel.addConstraintListener(listener);
	}

	public void addGanttModelPropertyListener(
			GanttModelPropertyListener listener) {
		ganttModel.addGanttModelPropertyListener(listener);
	}

	public void addReservation(IlvReservation reservation) {
		ganttModel.addReservation(reservation);
	}

	public void addReservationListener(ReservationListener listener) {
		ganttModel.addReservationListener(listener);
	}

	public void addResource(IlvResource newResource, IlvResource parentResource) {
		ganttModel.addResource(newResource, parentResource);
	}

	public void addResource(IlvResource newResource,
			IlvResource parentResource, int index) {
		ganttModel.addResource(newResource, parentResource, index);
	}

	public void addResourceHierarchyListener(ResourceHierarchyListener listener) {
		ganttModel.addResourceHierarchyListener(listener);
	}

	public void addResourceListener(ResourceListener listener) {
		ganttModel.addResourceListener(listener);
	}

	public Iterator childActivityIterator(IlvActivity parentActivity) {
		return ganttModel.childActivityIterator(parentActivity);
	}

	public Iterator childResourceIterator(IlvResource parentResource) {
		return ganttModel.childResourceIterator(parentResource);
	}

	public Iterator constraintIterator() {
		return ganttModel.constraintIterator();
	}

	public Iterator constraintIteratorFromActivity(IlvActivity activity) {
		return ganttModel.constraintIteratorFromActivity(activity);
	}

	public Iterator constraintIteratorToActivity(IlvActivity activity) {
		return ganttModel.constraintIteratorToActivity(activity);
	}

	public boolean contains(IlvHierarchyNode node) {
		return ganttModel.contains(node);
	}

	public boolean contains(IlvConstraint constraint) {
		return ganttModel.contains(constraint);
	}

	public boolean contains(IlvReservation reservation) {
		return ganttModel.contains(reservation);
	}

	/**
	 * Events are handed to the wrapped model, which notifies the listeners it holds; the wrapper
	 * does no filtering or copying of its own.
	 */
	public void fireActivityEvent(ActivityEvent event) {
		ganttModel.fireActivityEvent(event);
	}

	public void fireConstraintEvent(ConstraintEvent event) {
		ganttModel.fireConstraintEvent(event);
	}

	public void fireReservationEvent(ReservationEvent event) {
		ganttModel.fireReservationEvent(event);
	}

	public void fireResourceEvent(ResourceEvent event) {
		ganttModel.fireResourceEvent(event);
	}

	/**
	 * Child, index and parent queries are answered entirely by the wrapped model's hierarchy, so
	 * counts and indexes are the wrapped model's values rather than positions kept by the wrapper.
	 */
	public IlvHierarchyNode getChild(IlvHierarchyNode parent, int index) {
		return ganttModel.getChild(parent, index);
	}

	public IlvActivity getChildActivity(IlvActivity parentActivity, int index) {
		return ganttModel.getChildActivity(parentActivity, index);
	}

	public int getChildActivityCount(IlvActivity parentActivity) {
		return ganttModel.getChildActivityCount(parentActivity);
	}

	public int getChildActivityIndex(IlvActivity parentActivity,
			IlvActivity childActivity) {
		return ganttModel.getChildActivityIndex(parentActivity, childActivity);
	}

	public int getChildCount(IlvHierarchyNode parent) {
		return ganttModel.getChildCount(parent);
	}

	public int getChildIndex(IlvHierarchyNode parent, IlvHierarchyNode child) {
		return ganttModel.getChildIndex(parent, child);
	}

	public IlvResource getChildResource(IlvResource parent, int index) {
		return ganttModel.getChildResource(parent, index);
	}

	public int getChildResourceCount(IlvResource parent) {
		return ganttModel.getChildResourceCount(parent);
	}

	public int getChildResourceIndex(IlvResource parent,
			IlvResource childResource) {
		return ganttModel.getChildResourceIndex(parent, childResource);
	}

	public IlvHierarchyNode getParent(IlvHierarchyNode node) {
		return ganttModel.getParent(node);
	}

	public IlvActivity getParentActivity(IlvActivity activity) {
		return ganttModel.getParentActivity(activity);
	}

	public int getParentActivityIndex(IlvActivity activity) {
		return ganttModel.getParentActivityIndex(activity);
	}

	public int getParentIndex(IlvHierarchyNode node) {
		return ganttModel.getParentIndex(node);
	}

	public IlvResource getParentResource(IlvResource resource) {
		return ganttModel.getParentResource(resource);
	}

	public int getParentResourceIndex(IlvResource resource) {
		return ganttModel.getParentResourceIndex(resource);
	}

	public IlvActivity getRootActivity() {
		return ganttModel.getRootActivity();
	}

	public IlvResource getRootResource() {
		return ganttModel.getRootResource();
	}

	/**
	 * Reads the wrapped model's flag, so a value set through setAdjusting here or directly on the
	 * wrapped model is the same flag.
	 */
	public boolean isAdjusting() {
		return ganttModel.isAdjusting();
	}

	/**
	 * Both activities and the index reach the wrapped model in the order received; the wrapper
	 * does not check that either belongs to the model.
	 */
	public void moveActivity(IlvActivity activity1,
			IlvActivity activity2, int index) {
		ganttModel.moveActivity(activity1, activity2, index);
	}

	public void moveResource(IlvResource resource1,
			IlvResource resource2, int index) {
		ganttModel.moveResource(resource1, resource2, index);
	}

	public void removeActivity(IlvActivity activity) {
		ganttModel.removeActivity(activity);
	}

	/**
	 * newDepth is passed through untouched; its effect is decided by the wrapped model.
	 */
	public void removeActivity(IlvActivity activity, int newDepth) {
		ganttModel.removeActivity(activity, newDepth);

	}

	public void removeActivityHierarchyListener(
			ActivityHierarchyListener listener) {
		ganttModel.removeActivityHierarchyListener(listener);

	}

	public void removeActivityListener(ActivityListener listener) {
		ganttModel.removeActivityListener(listener);

	}

	public void removeConstraint(IlvConstraint constraint) {
		ganttModel.removeConstraint(constraint);
	}

	public void removeConstraintListener(ConstraintListener listener) {
		ganttModel.removeConstraintListener(listener);
	}

	public void removeGanttModelPropertyListener(
			GanttModelPropertyListener listener) {
		ganttModel.removeGanttModelPropertyListener(listener);
	}

	public void removeReservation(IlvReservation reservation) {
		ganttModel.removeReservation(reservation);
	}

	public void removeReservationListener(ReservationListener listener) {
		ganttModel.removeReservationListener(listener);
	}

	public void removeResource(IlvResource resource) {
		ganttModel.removeResource(resource);
	}

	public void removeResource(IlvResource resource, int newDepth) {
		ganttModel.removeResource(resource, newDepth);
	}

	public void removeResourceHierarchyListener(
			ResourceHierarchyListener listener) {
		ganttModel.removeResourceHierarchyListener(listener);
	}

	public void removeResourceListener(ResourceListener listener) {
		ganttModel.removeResourceListener(listener);
	}

	/**
	 * Each reservationIterator overload returns the wrapped model's iterator object itself, not a
	 * copy made by the wrapper.
	 */
	public Iterator reservationIterator() {
		return ganttModel.reservationIterator();
	}

	public Iterator reservationIterator(IlvActivity activity) {
		return ganttModel.reservationIterator(activity);
	}

	public Iterator reservationIterator(IlvResource resource) {
		return ganttModel.reservationIterator(resource);
	}

	/**
	 * The time interval is forwarded as is, so any filtering of reservations by time happens in
	 * the wrapped model.
	 */
	public Iterator reservationIterator(IlvResource resource,
			IlvTimeInterval timeInterval) {
		return ganttModel.reservationIterator(resource,timeInterval);
	}

	public Iterator resourcePreorderIterator(IlvResource resource) {
		return ganttModel.resourcePreorderIterator(resource);
	}

	public void setAdjusting(boolean adjusting) {
		ganttModel.setAdjusting(adjusting);
	}

	/**
	 * Replacing a root changes the wrapped model's tree. Every later iterator and child query made
	 * through this wrapper then starts from the new root.
	 */
	public void setRootActivity(IlvActivity activity) {
		ganttModel.setRootActivity(activity);
	}

	public void setRootResource(IlvResource resource) {
		ganttModel.setRootResource(resource);
	}

	/**
	 * Like the adjusting flag, batching state is held only by the wrapped model; setBatching and
	 * isBatching here write and read that state.
	 */
	public boolean isBatching() {
		return ganttModel.isBatching();
	}

	public void setBatching(boolean batching) {
		ganttModel.setBatching(batching);
	}

}
