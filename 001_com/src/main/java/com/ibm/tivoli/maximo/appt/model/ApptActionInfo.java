/*
 * Immutable holder of four strings describing an action: every field is final and set once by the
 * constructor, and the getters only return them.
 */
package com.ibm.tivoli.maximo.appt.model;

/** An action offered on selected appointments: its menu title, action name, object and dialog. */
public class ApptActionInfo {
	private final String title;
	private final String actionName;
	private final String objectName;
	private final String dialogName;

	public ApptActionInfo(String title, String actionName, String objectName, String dialogName) {
		this.title = title;
		this.actionName = actionName;
		this.objectName = objectName;
		this.dialogName = dialogName;
	}

	public String getTitle() {
		return title;
	}

	public String getActionName() {
		return actionName;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getDialogName() {
		return dialogName;
	}

	/**
	 * The string form is only the action name, so a list or log that prints an instance shows
	 * neither its title nor its dialog.
	 */
	public String toString() {
		return actionName;
	}
}
