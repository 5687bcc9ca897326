package com.ibm.tivoli.maximo.skd.max.model;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Builds a project's constraints from its SKDCONSTRAINT rows and records that the rows it read are
 * initialized.
 */
public class ConstraintBuilder {
	private final MXServer mxServer;

	public ConstraintBuilder(MXServer mxServer) {
		this.mxServer = mxServer;
	}

	/** Marks the project's constraint rows initialized. */
	public void saveInitializedConstraintChanges(UserInfo userInfo, MboRemote projectMbo) throws MXException, RemoteException {
		Connection con = mxServer.getDBManager().getConnection(userInfo.getConnectionKey());
		try (PreparedStatement ps = con.prepareStatement("update skdconstraint set initialized = 1 where skdprojectid = ? and (initialized is null or initialized = 0)")) {
			ps.setLong(1, projectMbo.getUniqueIDValue());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new MXApplicationException("scheduler", "failedtosaveinitconstraints", e);
		}
	}
}
