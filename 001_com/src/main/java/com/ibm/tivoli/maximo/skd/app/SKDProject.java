package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

import com.ibm.tivoli.maximo.optimization.service.OptimizationInputProcessParameters;
import com.ibm.tivoli.maximo.optimization.service.OptimizationOutputProcessParameters;
import com.ibm.tivoli.maximo.optimization.service.OptimizationService;
import com.ibm.tivoli.maximo.optimization.service.OptimizationServiceRemote;

import com.ibm.tivoli.maximo.skd.service.SKDAppService;

/**
 * A scheduler project record (SKDPROJECT). It keeps, while it is loaded, the where clauses of its
 * asset and location queries (by "name|objectname|queryname") and the quick-query values of its
 * queries (by query id).
 */
public class SKDProject extends Mbo implements SKDProjectRemote {
	private final HashMap<String, String> assetLocWhere = new HashMap<String, String>();
	private final HashMap<Long, Hashtable<String, String>> quickQueryQbe = new HashMap<Long, Hashtable<String, String>>();

	public SKDProject(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void setAssetLocWhere(String key, String whereClause) {
		assetLocWhere.put(key, whereClause);
	}

	public String getAssetLocWhere(String key) {
		return assetLocWhere.get(key);
	}

	public void putQuickQueryQbe(long queryId, Hashtable<String, String> qbe) {
		quickQueryQbe.put(Long.valueOf(queryId), qbe);
	}

	/**
	 * This is the live map, so a caller's changes show on this project.
	 */
	public HashMap<Long, Hashtable<String, String>> getQuickQueryQbe() {
		return quickQueryQbe;
	}

	/**
	 * Brings the project's staging data up to date with its current dates and queries: the
	 * scheduler service drops the user's model of the project and builds it again.
	 */
	public void updateProjectData() throws MXException, RemoteException {
		// The model is removed before getModel, so what getModel returns is built from the current
		// data.
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		String projectId = String.valueOf(getLong("skdprojectid"));
		service.removeFutureModel(getUserInfo(), projectId);
		service.getModel(getUserInfo(), projectId);
	}

	/** The cron task whose instances run a project's optimization or roll (parameters SKDPROJECTID, ACTION). */
	public static final String CRONTASK = "SKDPROJECTRUN";

	/** The cron task instance of the project's scheduled optimization (or, with kind ROLL, roll), one-time or repeating. */
	public String getCronTaskInstanceName(boolean once, String kind) throws MXException, RemoteException {
		// For example, unique id 42 with once and no kind gives OPTIMIZEONCE42. A repeating ROLL
		// gives ROLL42.
		return (kind == null ? "OPTIMIZE" : kind) + (once ? "ONCE" : "") + getUniqueIDValue();
	}

	public void removeCronTaskInstance(boolean once) throws MXException, RemoteException {
		removeCronTaskInstance(once, null);
	}

	public void removeCronTaskInstance(boolean once, String kind) throws MXException, RemoteException {
		try {
			Connection con = connection(getUserInfo());
			// The parameter rows are deleted before the instance row they belong to.
			for (String table : new String[] { "crontaskparam", "crontaskinstance" }) {
				// Only the table name is concatenated, and it comes from the fixed array; the
				// values are bound.
				try (PreparedStatement ps = con.prepareStatement("delete from " + table + " where crontaskname = ? and instancename = ?")) {
					ps.setString(1, CRONTASK);
					ps.setString(2, getCronTaskInstanceName(once, kind));
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}

	public void createCronTaskInstance(boolean once) throws MXException, RemoteException {
		createCronTaskInstance(once, null);
	}

	/**
	 * Schedules the project's optimization (kind null) or roll (ROLL): an active instance of the SKDPROJECTRUN cron task,
	 * run as the user, daily; a one-time instance removes itself after its run. The server starts the instances of its
	 * cron task tables when it starts.
	 */
	public void createCronTaskInstance(boolean once, String kind) throws MXException, RemoteException {
		// Removing first makes the call repeatable: calling it again replaces the instance instead
		// of adding a second row.
		removeCronTaskInstance(once, kind);
		String instance = getCronTaskInstanceName(once, kind);
		try {
			Connection con = connection(getUserInfo());
			try (PreparedStatement ps = con.prepareStatement("insert into crontaskinstance (crontaskname, instancename, schedule, active, runasuserid) values (?, ?, ?, 1, ?)")) {
				ps.setString(1, CRONTASK);
				ps.setString(2, instance);
				ps.setString(3, "1d");
				ps.setString(4, getUserInfo().getUserName());
				ps.executeUpdate();
			}
			// SKDPROJECTID is the unique id that ends the instance name. ONCE is "1" or "0".
			String[][] params = { { "SKDPROJECTID", String.valueOf(getUniqueIDValue()) }, { "ACTION", kind == null ? "OPTIMIZE" : kind }, { "ONCE", once ? "1" : "0" } };
			for (String[] p : params) {
				try (PreparedStatement ps = con.prepareStatement("insert into crontaskparam (crontaskname, instancename, parameter, value) values (?, ?, ?, ?)")) {
					ps.setString(1, CRONTASK);
					ps.setString(2, instance);
					ps.setString(3, p[0]);
					ps.setString(4, p[1]);
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}

	/** The user's connection (the server keeps it open for the user's next use). */
	private static Connection connection(UserInfo userInfo) throws RemoteException {
		return MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
	}

	/**
	 * Runs the optimization application of the project's type (SKDODMAPP) on the project: its data is brought up to
	 * date, the optimization service keeps a run record of it and its engine loads the project's input through the
	 * application's adapter and stages the result in the project's tables, which COMMIT writes to the work records.
	 */
	public void runOptimization(UserInfo userInfo) throws MXException, RemoteException {
		// The first SKDODMAPP record is used. Without one, the project cannot be optimized.
		MboRemote odmApp = getMboSet("SKDODMAPP").getMbo(0);
		if (odmApp == null) {
			throw new MXApplicationException("scheduler", "scheduler_cannotrunoptmz");
		}
		OptimizationServiceRemote optimizer = null;
		// The service is found by its class name among active services, and the first row returned
		// is used.
		try (PreparedStatement ps = connection(userInfo).prepareStatement("select servicename from maxservice where classname = ? and active = 1")) {
			ps.setString(1, OptimizationService.class.getName());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					optimizer = (OptimizationServiceRemote) MXServer.getMXServer().lookup(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
		if (optimizer == null) {
			throw new MXApplicationException("scheduler", "failedaccessoptmzservices");
		}
		((SKDAppService) MXServer.getMXServer().lookup("SCHEDULER")).populateProjectData(userInfo, this); // the input: the project's data, current
		long projectId = getUniqueIDValue();
		// The run record is started before the run so that there is always a record to finish.
		long runId = optimizer.startSKDODMERUN(projectId, userInfo.getUserName(), "STARTED");
		HashMap<String, String> process = new HashMap<String, String>();
		process.put("PROJECTID", String.valueOf(projectId));
		process.put("SKDODMERUNID", String.valueOf(runId));
		boolean processed = false;
		try {
			processed = optimizer.runOptimization(userInfo, odmApp.getString("OPTSCENARIO"), new OptimizationInputProcessParameters(userInfo, process, null),
					new OptimizationOutputProcessParameters(userInfo, process));
		} finally {
			optimizer.finishSKDODMERUN(projectId, processed ? "PROCESSED" : "FAILED", runId);
		}
	}

	/**
	 * Rolls the project on: its start and end move on by its length (the next window of the same length follows the
	 * current one), it is saved, and its data is brought up to date with the new dates.
	 */
	public void roll() throws MXException, RemoteException {
		if (isNull("STARTDATE") || isNull("ENDDATE")) {
			throw new MXApplicationException("scheduler", "noenddate");
		}
		// The length, in milliseconds, is taken before either date changes, so both dates move by
		// the same amount. For example, a window from the 1st to the 8th becomes the 8th to the
		// 15th.
		long length = getDate("ENDDATE").getTime() - getDate("STARTDATE").getTime();
		setValue("STARTDATE", new java.util.Date(getDate("STARTDATE").getTime() + length), NOACCESSCHECK);
		setValue("ENDDATE", new java.util.Date(getDate("ENDDATE").getTime() + length), NOACCESSCHECK);
		// The project is saved before the data is rebuilt with the new dates.
		getThisMboSet().save();
		updateProjectData();
	}

	// ---------------------------------------------------------------- scenarios, publish, snapshot, commit checks

	private boolean publishFlag;
	/**
	 * The flags stay set after a duplicate until they are set again, so they also mark later
	 * copies.
	 */
	private boolean scenarioFlag;
	private Long duplicatedFrom;
	private String scenarioProjectString;

	/** A snapshot is never committed, nor a project whose commit is still running. */
	public void canCommit(String personId) throws MXException, RemoteException {
		// SNAPSHOT is checked first, so a snapshot reports cannotcommit even while a commit runs.
		if (getBoolean("SNAPSHOT")) {
			throw new MXApplicationException("scheduler", "cannotcommit");
		}
		if (getInt("COMMITINPRG") == 1) {
			throw new MXApplicationException("scheduler", "commitstillinprogress");
		}
	}

	/** Only a scenario (not the default project of its name, nor a snapshot) can be published. */
	public void canPublish() throws MXException, RemoteException {
		if (getBoolean("DFLTSCENARIO") || getBoolean("SNAPSHOT")) {
			throw new MXApplicationException("scheduler", "cannotpublish");
		}
	}

	/** Scenarios and snapshots are made of a saved project that is not a snapshot itself. */
	public void canCreateScenario() throws MXException, RemoteException {
		// toBeAdded is true for a project not yet saved.
		if (toBeAdded() || getBoolean("SNAPSHOT")) {
			throw new MXApplicationException("scheduler", "cannotcreatescenario");
		}
	}

	public void canCreateSnapShot() throws MXException, RemoteException {
		if (toBeAdded() || getBoolean("SNAPSHOT")) {
			throw new MXApplicationException("scheduler", "cannotcreatesnapshot");
		}
	}

	/**
	 * Marks what the next duplicate of this project makes: published (the copy becomes the default project of its name
	 * and the former default a scenario), a scenario (not default), or, with neither mark, a snapshot.
	 */
	public void setPublishFlag(boolean publish) throws MXException, RemoteException {
		publishFlag = publish;
	}

	public void setScenarioFlag(boolean scenario) throws MXException, RemoteException {
		scenarioFlag = scenario;
	}

	/** The copy, marked by the flags; its staging rows are copied from this project when it is saved. */
	public MboRemote duplicate() throws MXException, RemoteException {
		MboRemote copy = super.duplicate();
		// Publish makes the copy the default and not a snapshot. Scenario alone makes it neither.
		// With neither flag, it is a snapshot.
		copy.setValue("DFLTSCENARIO", publishFlag, NOACCESSCHECK);
		copy.setValue("SNAPSHOT", !publishFlag && !scenarioFlag, NOACCESSCHECK);
		// The copy starts with no commit in progress, even when the original has one running.
		copy.setValue("COMMITINPRG", 0, NOACCESSCHECK);
		// Publishing from a non-default project clears the mark on the current defaults of the
		// same name, so once saved only the copy is the default.
		if (publishFlag && getBoolean("DFLTSCENARIO") == false) {
			MboSetRemote defaults = getMboSet("$skd6dflt", "SKDPROJECT", "name = :name and dfltscenario = 1");
			for (int i = 0; defaults.getMbo(i) != null; i++) {
				defaults.getMbo(i).setValue("DFLTSCENARIO", false, NOACCESSCHECK);
			}
		}
		((SKDProject) copy).duplicatedFrom = Long.valueOf(getUniqueIDValue());
		return copy;
	}

	protected void save() throws MXException, RemoteException {
		super.save();
		// The staging data is copied only after super.save() has stored the record. The mark is
		// then cleared, so a later save copies nothing.
		if (duplicatedFrom != null) {
			SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
			service.duplicateProjectData(getUserInfo(), String.valueOf(duplicatedFrom), this);
			duplicatedFrom = null;
		}
	}

	/** The default project (DFLTSCENARIO) of the given name; -1 when there is none. */
	public long getDefaultScenarioUniqueId(String name) throws MXException, RemoteException {
		// The "1 = 0" where keeps the set empty until the real where is set; the reset then reads
		// with that where.
		MboSetRemote set = getMboSet("$skd6dfltid", "SKDPROJECT", "1 = 0");
		SqlFormat sqf = new SqlFormat("name = :1 and dfltscenario = 1");
		sqf.setObject(1, "SKDPROJECT", "NAME", name);
		set.setWhere(sqf.format());
		set.reset();
		MboRemote dflt = set.getMbo(0);
		return dflt == null ? -1L : dflt.getUniqueIDValue();
	}

	/** The text a view shows for a project of a scenario set: id, name and scenario name. */
	public String getScenarioString(MboRemote project) throws MXException, RemoteException {
		// For example, id 42, name P1 and scenario S2 give 42|P1|S2.
		return project.getUniqueIDValue() + "|" + project.getString("NAME") + "|" + project.getString("SCENARIONAME");
	}

	public void setScenarioProjectString(MboRemote project) throws MXException, RemoteException {
		scenarioProjectString = getScenarioString(project);
	}

	/** Drops the project's staging rows (and the user's model of it): the next load reads the work tables again. */
	public void deleteUncommitData() throws MXException, RemoteException {
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		service.deleteProjectData(getUserInfo(), this);
	}

	/**
	 * Schedule compliance is not tracked by this server (no compliance tables): starting and ending it keep
	 * nothing beyond the project's own fields the bean sets.
	 */
	public void startScheduleCompliance(MboSetRemote activities, SKDProjectRemote project, java.util.Date start, java.util.Date end) throws MXException, RemoteException {
	}

	public void endScheduleCompliance(SKDProjectRemote project, java.util.Date end) throws MXException, RemoteException {
	}
}
