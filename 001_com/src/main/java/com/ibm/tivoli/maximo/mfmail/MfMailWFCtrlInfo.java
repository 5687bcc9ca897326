/*
 * Holds one reply choice's workflow settings and cannot be changed after it is built. The
 * constructor trims the two template names and the selection attribute and turns blank ones into
 * null, while the attribute list is kept exactly as given.
 */
package com.ibm.tivoli.maximo.mfmail;

/** The MFMAILWF configuration of the choice a reply made: action, outcome, templates, selection attribute, attributes. */
public class MfMailWFCtrlInfo {
	private final int action;
	private final boolean success;
	private final String replyTemplate;
	private final String notifyTemplate;
	private final String selectionAttribute;
	private final String attributesList;

	public MfMailWFCtrlInfo(int action, boolean success, String replyTemplate, String notifyTemplate, String selectionAttribute, String attributesList) {
		this.action = action;
		this.success = success;
		this.replyTemplate = blankToNull(replyTemplate);
		this.notifyTemplate = blankToNull(notifyTemplate);
		this.selectionAttribute = blankToNull(selectionAttribute);
		// Not trimmed, so a blank list stays blank instead of becoming null.
		this.attributesList = attributesList;
	}

	/**
	 * For example "  T1 " becomes "T1", and "   " or null becomes null.
	 */
	private static String blankToNull(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	public int getAction() {
		return action;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getReplyTemplate() {
		return replyTemplate;
	}

	public String getNotifyTemplate() {
		return notifyTemplate;
	}

	public String getSelectionAttribute() {
		return selectionAttribute;
	}

	public String getAttributesList() {
		return attributesList;
	}
}
