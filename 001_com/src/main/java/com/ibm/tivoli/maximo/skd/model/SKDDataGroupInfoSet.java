/*
 * An immutable description of one data group. The constructor fixes its name, title and sequence,
 * and only getters expose them, so one instance can be shared without copying.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/**
 * A data group a scheduler view shows, with its title and order.
 */
public class SKDDataGroupInfoSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String groupName;
	private final String title;
	private final int groupSequence;

	public SKDDataGroupInfoSet(String groupName, String title, int groupSequence) {
		this.groupName = groupName;
		this.title = title;
		this.groupSequence = groupSequence;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getTitle() {
		return title;
	}

	public int getGroupSequence() {
		return groupSequence;
	}
}
