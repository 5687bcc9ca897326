/*
 * Holds one data group's settings as a plain serializable bean: its name, the scheduler object it
 * belongs to, a class name, a sequence number and an optional title.
 */
package com.ibm.tivoli.maximo.skd.service;

import java.io.Serializable;

/**
 * A data group of a scheduler object (SKDDATAGROUP row).
 */
public class SKDDataGroupInfo implements Serializable {
	/**
	 * Fixed serialization version; change it only when the serialized form changes in an
	 * incompatible way.
	 */
	private static final long serialVersionUID = 1L;

	private String groupName;
	private String sKDObjectName;
	private String className;
	private int groupSequence;
	private String title;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSKDObjectName() {
		return sKDObjectName;
	}

	public void setSKDObjectName(String sKDObjectName) {
		this.sKDObjectName = sKDObjectName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getGroupSequence() {
		return groupSequence;
	}

	public void setGroupSequence(int groupSequence) {
		this.groupSequence = groupSequence;
	}

	/** The group's title; its name when none was given. */
	public String getTitle() {
		// Only null falls back, so any non-null title wins; for example, a group named X with no
		// title set returns X.
		return title != null ? title : groupName;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
