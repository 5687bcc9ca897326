/*
 * Answers a database health probe by timing one trivial query on the requesting user's connection
 * and reporting the elapsed milliseconds and a connectivity flag.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.iface.mic.MicUtil;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PingDBRouteHandler extends BaseResourceHandler
{
	public PingDBRouteHandler(BusResourceInfo resInfo, String contextURI)
	{
		super(resInfo, contextURI);
	}

	public BusResource handleRequest(ResourceContext resCtx, BusRequest request) throws MXException, RemoteException
	{
		BusResource map = new BusResource();
		PreparedStatement ps = null;
		try {
			// The measured span covers getting the connection, running the query and reading its
			// first row.
			long t1 = System.currentTimeMillis();
			Connection conn = MXServer.getMXServer().getDBManager().getConnection(request.getUserInfo().getConnectionKey());
			ps = conn.prepareStatement("select 1 from dummy_table");
			ResultSet rs = ps.executeQuery();
			rs.next();
			long t2 = System.currentTimeMillis();
			map.setProperty("totaltime", t2 - t1);
			map.setProperty("dbconnectivity", true);
		} catch (Exception e) {
			MicUtil.INTEGRATIONLOGGER.error("ping db connection error -- " + e.getMessage());
			return map;
		}finally
		{
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Frees by the request user's key even when getConnection threw.
			MXServer.getMXServer().getDBManager().freeConnection(request.getUserInfo().getConnectionKey());
		}
		return map;
	}
}
