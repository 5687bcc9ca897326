/*
 * Rebuilds a scheduling project's extra-capacity records from its work-plan extra-capacity
 * entries. populateData borrows a pooled connection under the user's key and deletes the project's
 * existing skdextracapacity rows over plain JDBC. It then sums the work-plan values for each
 * resource, type, item set and organization, and adds one record per group. The connection is
 * freed in finally.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;

public class SKDWorkPlanExtCapSet extends MboSet implements SKDWorkPlanExtCapSetRemote {

	public SKDWorkPlanExtCapSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new SKDWorkPlanExtCap(ms);
	}

	public void populateData() throws MXException, RemoteException {
		UserInfo userInfo = getUserInfo();
		// initialize variables from parameters
		DBManager dbManager = null;
		Connection connection = null;
		MXServer mxServer = MXServer.getMXServer();
		// initialize database connection info
		dbManager = mxServer.getDBManager();
		// The same connection key is used to free this connection in the finally block.
		connection = dbManager.getConnection(userInfo.getConnectionKey());
		Statement stmt = null;
		PreparedStatement stmt1 = null;
		ResultSet rs1 = null;
		try {
			stmt = connection.createStatement();
			MboRemote firstMbo = getMbo(0);
			// When the set is empty both statements use "= null", which matches no row.
			String sql1 = "delete from skdextracapacity where skdprojectid = "
					+ (firstMbo != null ? String.valueOf(firstMbo.getLong("skdprojectid")) : "null");
			// The delete goes straight to the database, while the replacement rows below are only
			// added to the related Mbo set.
			stmt.executeUpdate(sql1);
			// This query is filtered by the first record's project. Its totals are added under the
			// first record.
			String sql = "select sum(value) as extraCap, skdprojectid as projId,resourcename as resource ,type as type ,itemsetid as setId ,orgId as orgid from skdworkplanextcap where skdprojectid = ? group by skdprojectid,resourcename,type,itemsetid,orgid";
			stmt1 = connection.prepareStatement(sql);
			if (firstMbo != null)
				stmt1.setLong(1, firstMbo.getLong("skdprojectid"));
			else
				stmt1.setNull(1, Types.BIGINT);
			rs1 = stmt1.executeQuery();
			while (rs1.next()) {
				// JDBC getLong gives 0 for a null sum and drops any fractional part, so a sum of
				// 2.5 becomes 2.
				long value = rs1.getLong("extraCap");
				long skdprojectid = rs1.getLong("projId");
				String resource = rs1.getString("resource");
				String type = rs1.getString("type");
				String setid = rs1.getString("setId");
				String orgid = rs1.getString("orgId");

				// Each result row becomes a new related record. An empty set binds a null
				// parameter, which returns no rows, so this getMbo(0) runs only when a first
				// record exists.
				MboRemote skdExtraCapCraft = getMbo(0).getMboSet("SKDExtraCapacity").add(2L);
				skdExtraCapCraft.setValue("skdprojectid", skdprojectid, 2L);
				skdExtraCapCraft.setValue("type", type, 2L);
				skdExtraCapCraft.setValue("resourcename", resource, 2L);
				skdExtraCapCraft.setValue("value", value, 2L);
				skdExtraCapCraft.setValue("itemsetid", setid, 2L);
				skdExtraCapCraft.setValue("orgid", orgid, 2L);
			} 
		} catch (SQLException e) {
			// The error is printed and the method returns normally, so callers see no exception.
			e.printStackTrace();
			return;
		} finally {
			// Each close has its own try, so one failure does not stop the rest.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				stmt = null;
			}
			if (stmt1 != null) {
				try {
					stmt1.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				stmt1 = null;
			}
			if (rs1 != null) {
				try {
					rs1.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				rs1 = null;
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}
}
