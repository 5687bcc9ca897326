/*
 * Serializable bean describing one manager of a scheduler object: the object it serves, the class
 * name to use, its purpose text and an invocation sequence number. It only stores values; nothing
 * here checks them or orders managers by the sequence.
 */
package com.ibm.tivoli.maximo.skd.service;

import java.io.Serializable;

/**
 * A data manager of a scheduler object (SKDOBJECTMGR row): the class to create and what it is for.
 */
public class SKDObjectManagerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String objectName;
	private String sKDObjectName;
	private String className;
	private String purpose;
	/**
	 * Reads 0 until it is set; no range check is made.
	 */
	private int invocationSequence;

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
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

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public int getInvocationSequence() {
		return invocationSequence;
	}

	public void setInvocationSequence(int invocationSequence) {
		this.invocationSequence = invocationSequence;
	}

}
