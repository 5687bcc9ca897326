package com.ibm.tivoli.maximo.mfmail;

import java.util.ArrayList;
import java.util.List;

/** The assignees of a workflow instance's active assignments, as a list for a mail. */
public class MfMailAssigneeInfo {
	private final List<String> names = new ArrayList<String>();

	/**
	 * Package-private, so only this package fills the list. Order and repeats are kept.
	 */
	void add(String name) {
		names.add(name);
	}

	public int count() {
		return names.size();
	}

	/** One line per assignee, each ending in "<br>". */
	public String getList() {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			sb.append(n).append("<br>");
		}
		return sb.toString();
	}
}
