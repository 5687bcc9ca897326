/*
 * Drives the OPTIMIZATION service, looked up from a fresh server, through one run's life: start,
 * messages, finish and clean-up. After each step it checks the skdodmerun and skdodmemsg tables by
 * SQL. A second test deploys without the optimizer's jars and expects the scheduler error.
 */
package com.ibm.tivoli.maximo.optimization.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Run bookkeeping of the optimization service the server started (maxservice OPTIMIZATION); without the optimizer's jars a
 * deployment is refused. */
public class OptimizationServiceTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Answers the first column of the first row as a string, or null when the query returns no
	 * rows.
	 */
	private static String query(String sql) throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void runIsStartedMessagedAndFinished() throws Exception {
		MXServer server = FreshServer.start();
		OptimizationService service = (OptimizationService) server.lookup("OPTIMIZATION");
		UserInfo ui = server.getSystemUserInfo();

		// Project 101 gets a run and project 102 has none, so only 101 reads as running.
		long runId = service.startSKDODMERUN(101, "MAXADMIN", "STARTED");
		assertTrue(service.ODMEIsRunning(101));
		assertFalse(service.ODMEIsRunning(102));
		service.ODMEaddRunMsg(101, ui, "Model loaded", false);
		service.ODMEaddRunMsg(101, ui, "Solved", false);
		String msgs = query("select message from skdodmemsg where skdprojectid = 101");
		// Messages are kept newest first in one text. "Solved" leads, and the earlier "Model
		// loaded" follows after a CRLF; each message is followed by a space and more text. The
		// whole text serves as the assertion message on failure.
		assertTrue(msgs, msgs.startsWith("Solved ") && msgs.contains("\r\nModel loaded "));

		service.finishSKDODMERUN(101, "PROCESSED", runId);
		assertFalse(service.ODMEIsRunning(101));
		// Finishing with the run id stores the status PROCESSED on that run.
		assertEquals("PROCESSED", query("select status from skdodmerun where skdodmerunid = " + runId));
		service.ODMEclearRunMsg(101);
		// After clearing, the project has no message row left, so the helper answers null.
		assertEquals(null, query("select message from skdodmemsg where skdprojectid = 101"));
		service.ODMEclearCompleted();
		// count(*) read through getString gives "0" once the completed runs are cleared.
		assertEquals("0", query("select count(*) from skdodmerun"));
	}

	@Test
	public void deployingWithoutTheOptimizersJarsFails() throws Exception {
		MXServer server = FreshServer.start();
		OptimizationService service = (OptimizationService) server.lookup("OPTIMIZATION");
		try {
			service.deployOptimizationApp("SKDMODEL", new ODMAppDeployInfo(), server.getSystemUserInfo());
			fail();
		} catch (MXException expected) {
			// The error group and key are joined with '#' so that one assertion compares both.
			assertEquals("scheduler#deploymentfailed", expected.getErrorGroup() + "#" + expected.getErrorKey());
		}
	}
}
