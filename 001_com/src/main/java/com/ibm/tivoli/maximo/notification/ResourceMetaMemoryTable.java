/*
 * Writes touch and access rows through MBO sets opened with a user info from
 * SecurityUtil.getNewUserInfo. registerRecordTouched skips a person already logged for the record
 * and reloads the touch cache after saving. registerApiAccess adds a row on every call.
 */
package com.ibm.tivoli.maximo.notification;

import java.rmi.RemoteException;

import psdi.iface.util.SecurityUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class ResourceMetaMemoryTable
{
	public static void registerRecordTouched(String resourceName, String touchedBy, long objectid) throws RemoteException
	{
		// lets make sure we don't touch it again
		boolean recordAlreadyTouched=RecordTouchedCache.getInstance().isRecordTouched(resourceName, objectid, touchedBy);
		if (recordAlreadyTouched)
			return;

		MboSetRemote msr = null;
		try
		{
			UserInfo micUserInfo = SecurityUtil.getNewUserInfo();
			msr = MXServer.getMXServer().getMboSet("OSRECORDTOUCHLOG", micUserInfo);
			MboRemote mr = msr.add();
			mr.setValue("INTOBJECTNAME", resourceName);
			mr.setValue("OBJECTID", objectid);
			mr.setValue("TOUCHEDBY", touchedBy);
			msr.save();
			// The whole cache is reloaded so that the next call for the same person and record
			// sees this row and returns early.
			RecordTouchedCache.getInstance().reload();
		}catch (MXException mxe)
		{
			// MXException is printed rather than thrown, so callers see only a RemoteException. A
			// failed save also skips the reload.
			mxe.printStackTrace();
		} finally
		{
			if (msr!=null)
				try
				{
					msr.close();
				} catch (MXException e)
				{
					e.printStackTrace();
				}
		}
	}

	public static void registerApiAccess(String resourceName, String accessedBy) throws RemoteException {
		MboSetRemote msr = null;
		try {
			UserInfo micUserInfo = SecurityUtil.getNewUserInfo();


			msr = MXServer.getMXServer().getMboSet("OSACCESSLOG", micUserInfo);
			MboRemote mr = msr.add();
			mr.setValue("INTOBJECTNAME", resourceName);
			mr.setValue("ACCESSEDBY", accessedBy);
			msr.save();
		}catch (MXException mxe) {
			mxe.printStackTrace();
		} finally {
			if (msr!=null)
				try
				{
					msr.close();
				} catch (MXException e)
				{
					e.printStackTrace();
				}
		}
	}
}
