package com.ibm.tivoli.maximo.skd.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The resource selections of a scheduler project: the where clauses its SKDQUERY rows hold for
 * labor and for crews, joined with "or".
 */
public class SKDCommon {

	/** A where clause on LABOR; empty when the project selects no labor. */
	public static String getLaborQuery(MboRemote projectMbo) throws MXException, RemoteException {
		return getQuery(projectMbo, "LABOR");
	}

	/** A where clause on AMCREW; empty when the project selects no crews. */
	public static String getCrewQuery(MboRemote projectMbo) throws MXException, RemoteException {
		return getQuery(projectMbo, "AMCREW");
	}

	private static String getQuery(MboRemote projectMbo, String objectName) throws MXException, RemoteException {
		// A fresh set on each call, limited below to the project's rows for one object name.
		MboSetRemote set = MXServer.getMXServer().getMboSet("SKDQUERY", projectMbo.getUserInfo());
		SqlFormat sqf = new SqlFormat("skdprojectid = :1 and objectname = :2");
		sqf.setLong(1, projectMbo.getUniqueIDValue());
		sqf.setObject(2, "SKDQUERY", "OBJECTNAME", objectName);
		set.setWhere(sqf.format());
		StringBuilder sb = new StringBuilder();
		// getMbo returns null past the last row, which ends the loop. Rows with a null WHERECLAUSE
		// add nothing.
		for (int i = 0;; i++) {
			MboRemote q = set.getMbo(i);
			if (q == null) {
				break;
			}
			if (q.isNull("WHERECLAUSE")) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(" or ");
			}
			// Each clause is put in parentheses so that an "and" inside it cannot bind across the
			// "or": "a and b" and "c" give "(a and b) or (c)".
			sb.append("(").append(q.getString("WHERECLAUSE")).append(")");
		}
		return sb.toString();
	}
}
