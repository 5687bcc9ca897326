/*
 * Runs the optimizer input loaders for project 101 on a fresh server. startOnProject sets the
 * optimization temp dir plus any property overrides, loads the project's model through the
 * scheduler service, and builds the input context and parameters. The work plan loader must fill
 * the task, dependency, requirement and parameter tables and write a dump file. The same loader
 * must fail with an empty solution count setting. The work assignment loader must fill its
 * parameter table and write a file.
 */
package com.ibm.tivoli.maximo.skd.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterInputDataContext;
import com.ibm.tivoli.maximo.optimization.service.OptimizationInputProcessParameters;
import com.ibm.tivoli.maximo.skd.optimization.workassignment765.LoadWorkAssignmentInputData;
import com.ibm.tivoli.maximo.skd.optimization.workplan765.LoadWorkPlanInputData;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/**
 * The optimizer input loaders on the shipped project SKDDEMO (101), after the scheduler service has filled its
 * staging tables.
 */
public class LoadODMAppInputDataTest {
	/**
	 * Both fields are set by startOnProject, which each test must call before using them.
	 */
	private OptimizationModelAdapterInputDataContext context;
	private OptimizationInputProcessParameters parameters;

	private void startOnProject(String... overrides) throws Exception {
		// The temp dir property always comes first, then the overrides. For example,
		// ("skd.capnumsolution=") gives [temp dir, "skd.capnumsolution="].
		String[] all = new String[overrides.length + 1];
		all[0] = "mxe.optimization.tempdir=target/optimization";
		System.arraycopy(overrides, 0, all, 1, overrides.length);
		FreshServer.start(all);
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		((SKDAppService) MXServer.getMXServer().lookup("SCHEDULER")).getFutureModel(ui, "101").get();
		context = new OptimizationModelAdapterInputDataContext(MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()), ui);
		// PROJECTID "101" tells the loaders which project to read.
		parameters = new OptimizationInputProcessParameters(ui, Collections.singletonMap("PROJECTID", "101"), new SKDInputParamInfo());
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void workPlanLoadFillsTheTaskAndParameterTablesAndWritesTheDump() throws Exception {
		startOnProject();
		// load returns the path of the dump file it wrote.
		String file = new LoadWorkPlanInputData(context, parameters).load();

		IloTable tasks = context.getScenarioRepositoryTable("app.TASKDO");
		List<String> names = new ArrayList<String>();
		for (IloRow row : tasks.getRows()) {
			names.add(row.getStringValue("TASKNAME"));
		}
		// The names are sorted so the check does not depend on row order.
		Collections.sort(names);
		assertEquals("[WORKORDER_5000-10_BEDFORD_EAGLENA, WORKORDER_5000-20_BEDFORD_EAGLENA, WORKORDER_5000_BEDFORD_EAGLENA]", names.toString());
		// Only the first dependency row is checked: 5000-10 must end before 5000-20 starts.
		IloRow dependency = context.getScenarioRepositoryTable("app.DEPENDENCYDO").getRows().iterator().next();
		assertEquals("END_START", dependency.getStringValue("TYPE"));
		assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA", dependency.getStringValue("TASK1NAME"));
		assertEquals("WORKORDER_5000-20_BEDFORD_EAGLENA", dependency.getStringValue("TASK2NAME"));
		List<String> requirements = new ArrayList<String>();
		for (IloRow row : context.getScenarioRepositoryTable("app.REQUIREMENTDO").getRows()) {
			if (row.getStringValue("SKILLNAME").startsWith("CF_")) // the crafts; skd-seed adds a rotating tool (TL_)
				requirements.add(row.getStringValue("TASKNAME") + " " + row.getStringValue("SKILLNAME") + " " + row.getIntValue("REQUIREMENTDURATIONSEC"));
		}
		Collections.sort(requirements);
		// Durations are in seconds: 7200 is 2 hours and 14400 is 4 hours.
		assertEquals("[WORKORDER_5000-10_BEDFORD_EAGLENA CF_MECH_EAGLENA 7200, WORKORDER_5000-20_BEDFORD_EAGLENA CF_ELECT_EAGLENA 14400]", requirements.toString());
		IloRow params = context.getScenarioRepositoryTable("app.PARAMDO").getRows().iterator().next();
		// The next test shows the load fails when the solution count setting is blank.
		assertEquals(100, params.getIntValue("CAPNUMSOLUTION"));
		String dump = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
		// The dump file's name ends with the project id.
		assertTrue(file, file.endsWith("workplan765input-101.txt"));
		assertTrue(dump.contains("WORKORDER_5000-20_BEDFORD_EAGLENA"));
	}

	@Test
	public void workPlanLoadNeedsTheSolutionCountSetting() throws Exception {
		// An empty value for the setting is given as a startup override.
		startOnProject("skd.capnumsolution=");
		try {
			new LoadWorkPlanInputData(context, parameters).load();
			// This line is reached only if load returns normally instead of throwing.
			fail();
		} catch (MXApplicationException e) {
			assertEquals("failedtoloadworkplandata", e.getErrorKey());
		}
	}

	@Test
	public void workAssignmentLoadFillsTheParameterTable() throws Exception {
		startOnProject();
		String file = new LoadWorkAssignmentInputData(context, parameters).load();

		assertEquals(1, context.getScenarioRepositoryTable("app.BO_PARAMETERS").getRows().size());
		// isFile confirms the returned path names an existing regular file.
		assertTrue(file, new File(file).isFile());
	}
}
