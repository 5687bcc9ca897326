/*
 * Cron task that deletes rows of apicsrftoken whose lastaccess is earlier than server time minus a
 * configurable number of hours. It commits when the delete succeeds, and it logs and rolls back on
 * any exception.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import psdi.app.system.CrontaskParamInfo;
import psdi.iface.mic.MicUtil;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.SimpleMTCronTask;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class ApiCSRFTokenCleanupTask extends SimpleMTCronTask {

	/**
	 * No cron task parameters are defined, so getParameters returns null.
	 */
	private static CrontaskParamInfo [] params = null;
	protected static final MXLogger integrationLogger = MXLoggerFactory.getLogger("maximo.integration");

	@Override
	public void cronActionMT(UserInfo userInfo) 
	{
		String sqlDel = "delete from apicsrftoken where lastaccess<?";

		Connection conn = null;
		try 
		{
			conn = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
			// The mxe.apicsrftoken.expiry property replaces the default of 6 hours. A non-numeric
			// value makes parseInt throw, and the catch below logs it and rolls back.
			String expiryTime = MicUtil.getProperty("mxe.apicsrftoken.expiry");
			int expiryHrs = 6;
			if (expiryTime != null && !expiryTime.isEmpty())
				expiryHrs = Integer.parseInt(expiryTime);
			PreparedStatement ps = conn.prepareStatement(sqlDel);
			Date d = MXServer.getMXServer().getDate();
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.HOUR, -1 * expiryHrs);
			// The cutoff is server time minus expiry hours. For example, 12:00 with 6 hours gives
			// 06:00. It is bound as a timestamp, so the time of day counts.
			ps.setTimestamp(1, new java.sql.Timestamp(cal.getTimeInMillis()));
			ps.executeUpdate();
			conn.commit();
		}
		catch (Exception e)
		{
			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(),e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
		finally
		{
			// The connection is given back by its connection key after success and after failure
			// alike.
			if (userInfo != null)
				try {
					MXServer.getMXServer().getDBManager().freeConnection(userInfo.getConnectionKey());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
	}

	@Override
	public CrontaskParamInfo[] getParameters() throws MXException, RemoteException {
		return params;
	}

}
