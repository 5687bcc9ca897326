package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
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

	public HashMap<Long, Hashtable<String, String>> getQuickQueryQbe() {
		return quickQueryQbe;
	}

	/**
	 * Brings the project's staging data up to date with its current dates and queries: the
	 * scheduler service drops the user's model of the project and builds it again.
	 */
	public void updateProjectData() throws MXException, RemoteException {
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		String projectId = String.valueOf(getLong("skdprojectid"));
		service.removeFutureModel(getUserInfo(), projectId);
		service.getModel(getUserInfo(), projectId);
	}

	/**
	 * The project's scheduled optimization (or, with a kind, its roll): a one-time or a
	 * repeating cron task instance. No cron task for either ships with the server, so there is
	 * never an instance to remove, and one cannot be created.
	 */
	public void removeCronTaskInstance(boolean once) throws MXException, RemoteException {
	}

	public void removeCronTaskInstance(boolean once, String kind) throws MXException, RemoteException {
	}

	public void createCronTaskInstance(boolean once) throws MXException, RemoteException {
		throw new MXApplicationException("scheduler", "scheduler_cannotrunoptmz");
	}

	public void createCronTaskInstance(boolean once, String kind) throws MXException, RemoteException {
		throw new MXApplicationException("scheduler", "scheduler_cannotrunoptmz");
	}

	/** The optimizer and the roll are not part of this server: both refuse. */
	public void runOptimization(UserInfo userInfo) throws MXException, RemoteException {
		throw new MXApplicationException("scheduler", "failedaccessoptmzservices");
	}

	public void roll() throws MXException, RemoteException {
		throw new MXApplicationException("scheduler", "scheduler_cannotrunoptmz");
	}

	// ---------------------------------------------------------------- scenarios, publish, snapshot, commit checks

	private boolean publishFlag;
	private boolean scenarioFlag;
	private Long duplicatedFrom;
	private String scenarioProjectString;

	/** A snapshot is never committed, nor a project whose commit is still running. */
	public void canCommit(String personId) throws MXException, RemoteException {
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
		copy.setValue("DFLTSCENARIO", publishFlag, NOACCESSCHECK);
		copy.setValue("SNAPSHOT", !publishFlag && !scenarioFlag, NOACCESSCHECK);
		copy.setValue("COMMITINPRG", 0, NOACCESSCHECK);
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
		if (duplicatedFrom != null) {
			SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
			service.duplicateProjectData(getUserInfo(), String.valueOf(duplicatedFrom), this);
			duplicatedFrom = null;
		}
	}

	/** The default project (DFLTSCENARIO) of the given name; -1 when there is none. */
	public long getDefaultScenarioUniqueId(String name) throws MXException, RemoteException {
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
