// Stand-in for the optimizer engine (host) that the optimization service loads: a plain feasible schedule of the input it is given.
package com.ibm.tivoli.maximo.optimization.service;

import com.ibm.tivoli.maximo.optimization.adapter.DefaultOptimizationModelAdapter;
import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterInputDataContext;
import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterOutputDataContext;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.logging.MXLogger;

/**
 * Runs an optimization application: the application's adapter (named in the engine's optimizationapps.properties)
 * loads the input tables, the engine answers app.AllocationOutput, the adapter processes it. The answer: each task at
 * its earliest start (its SNE date or the first work period, after its predecessors: FS, SS, FF, SF with lag) over the
 * work periods of the labor it needs (any shift when it needs none), split into slices at the period ends when it is
 * interruptible; a requirement gets the first labor of its craft (or its named labor) free over all the slices. A
 * task with sub-tasks spans them. One row a slice; a slice after the first carries the task's first requirement; a task
 * that needs no labor is one row over its whole span.
 */
public class ODMEOptimizationService {
	private static final String MODEL_DATE = "yyyy-MM-dd HH:mm:ss";
	private static final String OUTPUT_DATE = "MM/dd/yyyy HH:mm:ss SSS";

	private MXLogger logger;

	public void setServiceLogger(MXLogger logger) {
		this.logger = logger;
	}

	public void init() {
	}

	public boolean runOptimization(UserInfo userInfo, String odmApplicationName, OptimizationInputProcessParameters inputProcessParameters,
			OptimizationOutputProcessParameters outputProcessParameters) throws Exception {
		Properties apps = new Properties();
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("optimizationapps.properties")) {
			if (in != null) {
				apps.load(in);
			}
		}
		String adapterClass = apps.getProperty(odmApplicationName);
		if (adapterClass == null) {
			throw new MXApplicationException("scheduler", "failedaccessoptmzservices");
		}
		DefaultOptimizationModelAdapter adapter = (DefaultOptimizationModelAdapter) Class.forName(adapterClass.trim(), true,
				Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
		OptimizationModelAdapterInputDataContext input = new OptimizationModelAdapterInputDataContext(con, userInfo);
		String projectId = (String) inputProcessParameters.getInputProcessParameter("PROJECTID");
		Serializable settings = (Serializable) inputProcessParameters.getInputParameters();
		if (settings == null) {
			settings = adapter.getInputParameters(input, Long.valueOf(projectId));
		}
		adapter.prepareInputData(input, new OptimizationInputProcessParameters(userInfo, Collections.singletonMap("PROJECTID", projectId), settings));
		OptimizationModelAdapterOutputDataContext output = new OptimizationModelAdapterOutputDataContext(con, userInfo);
		solve(input, output.getScenarioRepositoryTable("app.AllocationOutput"));
		if (logger != null && logger.isInfoEnabled()) {
			logger.info(odmApplicationName + " project " + projectId + ": " + output.getScenarioRepositoryTable("app.AllocationOutput").getRows().size() + " allocations");
		}
		adapter.processOutputData(output, outputProcessParameters);
		return true;
	}

	private static final class Task {
		String name;
		String parent;
		long duration;
		Date earliest;
		boolean interruptible;
		final List<Map<String, Object>> requirements = new ArrayList<Map<String, Object>>();
		final List<long[]> slices = new ArrayList<long[]>();
		final List<String> labor = new ArrayList<String>();
	}

	private static Date date(Object text, String pattern) throws Exception {
		return text == null || text.toString().trim().isEmpty() || "null".equals(text) ? null : new SimpleDateFormat(pattern).parse(text.toString());
	}

	private static String text(IloRow row, String column) {
		Object v = row.getValue(column);
		return v == null ? "" : v.toString();
	}

	private void solve(OptimizationModelAdapterInputDataContext input, IloTable allocations) throws Exception {
		Map<String, List<long[]>> periods = new HashMap<String, List<long[]>>(); // by shift; "" holds every shift's
		for (IloRow p : input.getScenarioRepositoryTable("app.BO_WORKPERIOD").getRows()) {
			long start = date(p.getValue("STARTTIME"), MODEL_DATE).getTime();
			long[] period = { start, start + 1000L * p.getIntValue("DURATIONSEC") };
			periods.computeIfAbsent(text(p, "SHIFTNAME"), k -> new ArrayList<long[]>()).add(period);
			periods.computeIfAbsent("", k -> new ArrayList<long[]>()).add(period);
		}
		for (List<long[]> l : periods.values()) {
			l.sort((a, b) -> Long.compare(a[0], b[0]));
		}
		List<long[]> all = periods.getOrDefault("", new ArrayList<long[]>());
		long horizon = all.isEmpty() ? System.currentTimeMillis() : all.get(0)[0];

		Map<String, Task> tasks = new LinkedHashMap<String, Task>();
		for (IloRow r : input.getScenarioRepositoryTable("app.BO_TASK").getRows()) {
			Task t = new Task();
			t.name = text(r, "TASKNAME");
			t.parent = text(r, "PARENTTASKNAME");
			t.duration = 1000L * r.getIntValue("DURATIONSEC");
			t.earliest = date(r.getValue("EARLIESTSTARTDATE"), MODEL_DATE);
			t.interruptible = r.getIntValue("ISINTERRUPTIBLE") != 0;
			tasks.put(t.name, t);
		}
		for (IloRow r : input.getScenarioRepositoryTable("app.BO_REQUIREMENT").getRows()) {
			Task t = tasks.get(text(r, "TASKNAME"));
			if (t != null) {
				Map<String, Object> req = new HashMap<String, Object>();
				req.put("id", text(r, "REQUIREMENTID"));
				req.put("craft", text(r, "CRAFT"));
				req.put("labor", text(r, "LABORCODE"));
				req.put("type", text(r, "RESOURCETYPE"));
				t.requirements.add(req);
			}
		}
		Map<String, String> shiftOf = new HashMap<String, String>();
		Map<String, List<String>> laborOfCraft = new LinkedHashMap<String, List<String>>();
		for (IloRow r : input.getScenarioRepositoryTable("app.BO_RESOURCE").getRows()) {
			shiftOf.put(text(r, "LABORCODE"), text(r, "SHIFTNAME"));
			laborOfCraft.computeIfAbsent(text(r, "CRAFT"), k -> new ArrayList<String>()).add(text(r, "LABORCODE"));
		}
		List<IloRow> dependencies = new ArrayList<IloRow>(input.getScenarioRepositoryTable("app.BO_DEPENDENCY").getRows());
		java.util.Set<String> parents = new java.util.HashSet<String>();
		for (Task t : tasks.values()) {
			parents.add(t.parent);
		}

		Map<String, List<long[]>> busy = new HashMap<String, List<long[]>>();
		List<Task> done = new ArrayList<Task>();
		List<Task> open = new ArrayList<Task>();
		for (Task t : tasks.values()) {
			if (!parents.contains(t.name)) {
				open.add(t);
			}
		}
		while (!open.isEmpty()) { // a task goes when its predecessors are placed (all left on a cycle: the first)
			Task next = open.get(0);
			for (Task t : open) {
				boolean ready = true;
				for (IloRow d : dependencies) {
					Task pred = tasks.get(text(d, "TASK1NAME"));
					ready &= !(text(d, "TASK2NAME").equals(t.name) && pred != null && open.contains(pred));
				}
				if (ready) {
					next = t;
					break;
				}
			}
			open.remove(next);
			place(next, horizon, dependencies, tasks, periods, shiftOf, laborOfCraft, busy);
			done.add(next);
		}
		for (Task t : tasks.values()) { // a task with sub-tasks spans them
			if (parents.contains(t.name)) {
				long start = Long.MAX_VALUE, end = Long.MIN_VALUE;
				for (Task c : done) {
					if (t.name.equals(c.parent) && !c.slices.isEmpty()) {
						start = Math.min(start, c.slices.get(0)[0]);
						end = Math.max(end, c.slices.get(c.slices.size() - 1)[1]);
					}
				}
				if (start < end) {
					t.slices.add(new long[] { start, end });
					done.add(t);
				}
			}
		}
		SimpleDateFormat out = new SimpleDateFormat(OUTPUT_DATE);
		for (Task t : done) {
			if (t.requirements.isEmpty() && t.slices.size() > 1) { // slices are labor's: a task needing none is one allocation
				long[] span = { t.slices.get(0)[0], t.slices.get(t.slices.size() - 1)[1] };
				t.slices.clear();
				t.slices.add(span);
			}
			for (int s = 0; s < t.slices.size(); s++) {
				int reqs = t.requirements.isEmpty() ? 1 : s == 0 ? t.requirements.size() : 1;
				for (int q = 0; q < reqs; q++) {
					Map<String, Object> req = t.requirements.isEmpty() ? null : t.requirements.get(q);
					IloRow row = allocations.makeNewRow();
					row.setValue("Taskname", t.name);
					row.setIntValue("TaskSliceId", s + 1);
					row.setValue("RequirementId", req == null ? "" : req.get("id"));
					row.setValue("ResourceType", req == null ? "" : req.get("type"));
					row.setValue("Laborcode", req == null ? "" : t.labor.get(q));
					row.setIntValue("StartTimeSec", (int) ((t.slices.get(s)[0] - horizon) / 1000));
					row.setValue("StartTimeDate", out.format(new Date(t.slices.get(s)[0])));
					row.setIntValue("EndTimeSec", (int) ((t.slices.get(s)[1] - horizon) / 1000));
					row.setValue("EndTimeDate", out.format(new Date(t.slices.get(s)[1])));
					allocations.addRow(row);
				}
			}
		}
	}

	/** Places the task at the earliest time its predecessors, its work periods and its labor allow. */
	private void place(Task t, long horizon, List<IloRow> dependencies, Map<String, Task> tasks, Map<String, List<long[]>> periods,
			Map<String, String> shiftOf, Map<String, List<String>> laborOfCraft, Map<String, List<long[]>> busy) {
		long from = Math.max(horizon, t.earliest == null ? horizon : t.earliest.getTime());
		for (IloRow d : dependencies) {
			Task pred = tasks.get(text(d, "TASK1NAME"));
			if (!text(d, "TASK2NAME").equals(t.name) || pred == null || pred.slices.isEmpty()) {
				continue;
			}
			long lag = 1000L * (d.getValue("LAGSEC") == null ? 0 : Long.parseLong(d.getValue("LAGSEC").toString()));
			long predStart = pred.slices.get(0)[0];
			long predEnd = pred.slices.get(pred.slices.size() - 1)[1];
			String type = text(d, "TYPE");
			long bound = "START_START".equals(type) ? predStart : "END_END".equals(type) ? predEnd - t.duration
					: "START_END".equals(type) ? predStart - t.duration : predEnd;
			from = Math.max(from, bound + lag);
		}
		List<long[]> own = periods.getOrDefault("", new ArrayList<long[]>());
		if (!t.requirements.isEmpty()) {
			String labor = candidates(t.requirements.get(0), laborOfCraft).stream().findFirst().orElse("");
			own = periods.getOrDefault(shiftOf.getOrDefault(labor, ""), own);
		}
		for (int attempt = 0; attempt < 1000; attempt++) {
			List<long[]> slices = slices(from, t.duration, t.interruptible, own);
			List<String> chosen = new ArrayList<String>();
			long retry = Long.MAX_VALUE;
			for (Map<String, Object> req : t.requirements) {
				String free = "";
				long wait = Long.MAX_VALUE;
				for (String labor : candidates(req, laborOfCraft)) {
					long clash = chosen.contains(labor) ? Long.MAX_VALUE : clash(busy.get(labor), slices);
					if (clash < 0) {
						free = labor;
						break;
					}
					wait = Math.min(wait, clash);
				}
				if (free.isEmpty() && wait != Long.MAX_VALUE) {
					retry = Math.min(retry, wait); // its labor is busy then: try again when the first is free
				}
				chosen.add(free); // no labor of the craft at all: the requirement stays without
			}
			if (retry == Long.MAX_VALUE || attempt == 999) {
				t.slices.addAll(slices);
				t.labor.addAll(chosen);
				for (String labor : chosen) {
					if (!labor.isEmpty()) {
						busy.computeIfAbsent(labor, k -> new ArrayList<long[]>()).addAll(slices);
					}
				}
				return;
			}
			from = retry;
		}
	}

	private static List<String> candidates(Map<String, Object> req, Map<String, List<String>> laborOfCraft) {
		String named = (String) req.get("labor");
		return named != null && !named.isEmpty() ? Collections.singletonList(named) : laborOfCraft.getOrDefault(req.get("craft"), new ArrayList<String>());
	}

	/** The end of the first busy interval that overlaps a slice; -1 when none does. */
	private static long clash(List<long[]> busy, List<long[]> slices) {
		if (busy != null) {
			for (long[] b : busy) {
				for (long[] s : slices) {
					if (b[0] < s[1] && s[0] < b[1]) {
						return b[1];
					}
				}
			}
		}
		return -1;
	}

	/** The task's slices from the time on over the periods (elapsed time when there are none). */
	private static List<long[]> slices(long from, long duration, boolean interruptible, List<long[]> periods) {
		List<long[]> slices = new ArrayList<long[]>();
		if (periods.isEmpty()) {
			slices.add(new long[] { from, from + duration });
			return slices;
		}
		long left = duration;
		for (long[] p : periods) {
			long start = Math.max(from, p[0]);
			if (start >= p[1] || (!interruptible && p[1] - start < duration)) {
				continue;
			}
			long end = Math.min(p[1], start + left);
			slices.add(new long[] { start, end });
			left -= end - start;
			if (left <= 0) {
				return slices;
			}
		}
		long start = slices.isEmpty() ? Math.max(from, periods.get(periods.size() - 1)[1]) : slices.get(slices.size() - 1)[1];
		slices.add(new long[] { start, start + left }); // past the last period: the rest runs on
		return slices;
	}
}
