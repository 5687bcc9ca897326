/*
 * Holds a record set across pages together with its row count, which is counted once when the
 * resource is made and never refreshed.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A record set kept between the pages of a stable-paging request.
 */
public class MboSetResource
{
	private final MboSetRemote mboSet;
	private final int totalCount;
	/**
	 * Stays -1 until a caller records an accessed count; maxRowStamp stays null until set.
	 */
	private int lastAccessedCount = -1;
	private Long maxRowStamp;

	public MboSetResource(MboSetRemote mboSet) throws MXException, RemoteException
	{
		this.mboSet = mboSet;
		this.totalCount = mboSet.count();
	}

	public MboSetRemote getMboSet() { return mboSet; }
	public int getTotalCount() { return totalCount; }
	public int getLastAccessedCount() { return lastAccessedCount; }
	public void setLastAccessedCount(int i) { lastAccessedCount = i; }
	public Long getMaxRowStamp() { return maxRowStamp; }
	public void setMaxRowStamp(Long l) { maxRowStamp = l; }
}
