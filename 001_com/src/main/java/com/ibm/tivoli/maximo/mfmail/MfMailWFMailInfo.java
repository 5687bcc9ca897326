/*
 * Holds the parts of one workflow reply mail. The device class is fixed at construction, and the
 * assignment id is given then or set later. The other fields stay at 0 or null until set. The
 * values table and key set start empty, and their setters replace them with the caller's own
 * objects rather than copying them.
 */
package com.ibm.tivoli.maximo.mfmail;

import java.util.HashSet;
import java.util.Hashtable;

/** What a workflow reply mail carries: device class, assignment id, the chosen action number, memo and values. */
public class MfMailWFMailInfo {
	private final int deviceClass;
	private long wfid;
	private int selectionNumber;
	private String memo;
	/**
	 * Getters hand out these live collections, so changes callers make to them show up here.
	 */
	private Hashtable<String, String> values = new Hashtable<String, String>();
	private HashSet<String> keySet = new HashSet<String>();

	public MfMailWFMailInfo(int deviceClass) {
		this.deviceClass = deviceClass;
	}

	public MfMailWFMailInfo(int deviceClass, long wfid) {
		this.deviceClass = deviceClass;
		this.wfid = wfid;
	}

	public int getDeviceClass() {
		return deviceClass;
	}

	public long getWfid() {
		return wfid;
	}

	public void setWfid(long wfid) {
		this.wfid = wfid;
	}

	public int getSelectionNumber() {
		return selectionNumber;
	}

	public void setSelectionNumber(int selectionNumber) {
		this.selectionNumber = selectionNumber;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Hashtable<String, String> getValues() {
		return values;
	}

	public void setValues(Hashtable<String, String> values) {
		this.values = values;
	}

	public HashSet<String> getKeySet() {
		return keySet;
	}

	public void setKeySet(HashSet<String> keySet) {
		this.keySet = keySet;
	}
}
