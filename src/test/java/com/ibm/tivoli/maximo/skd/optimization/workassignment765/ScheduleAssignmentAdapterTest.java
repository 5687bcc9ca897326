package com.ibm.tivoli.maximo.skd.optimization.workassignment765;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterInputDataContext;
import com.ibm.tivoli.maximo.skd.optimization.SKDInputParamInfo;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * The work assignment model's settings read from the project's scenario parameters (SKDDEMO, a LABORMOD project).
 */
public class ScheduleAssignmentAdapterTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void assignTimeBufferAndPercentBufferAreKeptApart() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		try (Statement s = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()).createStatement()) {
			s.executeUpdate("insert into projectscenario (projectscenarioid, skdprojectid) values (1, 101)");
			s.executeUpdate("insert into labormodparam (labormodparamid, projectscenarioid, vprioritydir, cincludepriority, cassigntimebuffer, cskdwindow) values (1, 1, 'ASCENDING', 1, 30, 1)");
		}
		OptimizationModelAdapterInputDataContext ctx = new OptimizationModelAdapterInputDataContext(
				MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()), ui);

		SKDInputParamInfo info = (SKDInputParamInfo) new ScheduleAssignmentAdapter().getInputParameters(ctx, 101L);

		assertEquals(30, info.getCAssigntimeBuffer());
		assertEquals(5, info.getCPerctBuffer());
		assertEquals(1, info.getCSkdWindow());
		assertEquals(1, info.getEnablePriorities());
	}
}
