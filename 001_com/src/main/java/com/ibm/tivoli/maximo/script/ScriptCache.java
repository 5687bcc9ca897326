package com.ibm.tivoli.maximo.script;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.mbo.MaximoCache;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.event.EventTopicTree;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * The automation scripts (autoscript) and their launch points (scriptlaunchpoint), by upper-case
 * script name. Loading it registers a ScriptMboEventListener for each active launch point of an
 * object on the topics of its event (init, appvalidate, or add, update and delete), so the script
 * runs when a record of the object fires them; a reload first takes the earlier listeners off.
 */
public class ScriptCache implements MaximoCache
{
	private static final MXLogger LOGGER = MXLoggerFactory.getLogger("maximo.script");

	/** topic -> listener ids registered by the script caches, so a reload or a new server replaces them. */
	private static final Map<String, List<Integer>> REGISTERED = new HashMap<String, List<Integer>>();

	private final Map<String, ScriptInfo> scripts = new HashMap<String, ScriptInfo>();

	/**
	 * This returns the instance the server already caches. Otherwise it builds and loads a new
	 * one. If loading fails, the error is only logged, and the new instance is returned without
	 * being cached, so the next call loads again.
	 */
	public static synchronized ScriptCache getInstance()
	{
		MXServer server = MXServer.getMXServer();
		MaximoCache cache = server.getFromMaximoCache("SCRIPT");
		if (cache instanceof ScriptCache)
			return (ScriptCache) cache;
		ScriptCache scriptCache = new ScriptCache();
		try
		{
			scriptCache.init();
			server.addToMaximoCache(scriptCache.getName(), scriptCache);
		}
		catch (MXException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		return scriptCache;
	}

	public synchronized void init() throws MXException
	{
		// The map is cleared first, so a script deleted from autoscript is gone after a reload.
		scripts.clear();
		try
		{
			UserInfo sys = MXServer.getMXServer().getSystemUserInfo();
			Connection con = MXServer.getMXServer().getDBManager().getConnection(sys.getConnectionKey());
			try (Statement s = con.createStatement())
			{
				try (ResultSet rs = s.executeQuery("select autoscript, scriptlanguage, source, loglevel, active from autoscript"))
				{
					while (rs.next())
					{
						// Names are stored upper-case, so getScriptInfo finds a script whatever
						// case it is asked with.
						String name = rs.getString(1).toUpperCase();
						scripts.put(name, new ScriptInfo(name, rs.getString(2), rs.getString(3), rs.getString(4), rs.getBoolean(5)));
					}
				}
				try (ResultSet rs = s.executeQuery("select launchpointname, autoscript, launchpointtype, objectname, attributename, event, attrlptype, active from scriptlaunchpoint"))
				{
					while (rs.next())
					{
						// A launch point whose script is not in autoscript is dropped.
						ScriptInfo info = scripts.get(rs.getString(2).toUpperCase());
						if (info != null)
							info.addLaunchPoint(new ScriptLaunchPointInfo(rs.getString(1), info.getScriptName(), rs.getString(3), rs.getString(4), rs.getString(5),
									rs.getString(6), rs.getString(7), rs.getBoolean(8)));
					}
				}
			}
			finally
			{
				// The connection is freed even when a query throws.
				MXServer.getMXServer().getDBManager().freeConnection(sys.getConnectionKey());
			}
		}
		catch (SQLException e)
		{
			throw new MXApplicationException("script", "loaderror", e);
		}
		catch (RemoteException e)
		{
			throw new MXApplicationException("script", "loaderror", e);
		}
		// This runs only after both tables have loaded. A load error throws first, leaving the
		// earlier listeners registered.
		registerListeners();
	}

	private void registerListeners()
	{
		EventTopicTree topics = MXServer.getEventTopicTree();
		// The lock is on the static map because every instance shares it. Unregistering every old
		// id first means a reload never leaves a launch point registered twice.
		synchronized (REGISTERED)
		{
			for (Map.Entry<String, List<Integer>> e : REGISTERED.entrySet())
				for (Integer id : e.getValue())
					topics.unregister(e.getKey(), id, true);
			REGISTERED.clear();
			for (ScriptInfo info : scripts.values())
			{
				if (!info.isActive())
					continue;
				for (ScriptLaunchPointInfo lp : info.getLaunchPoints().values())
				{
					// Inactive launch points, and launch points with no object, get no listener.
					if (!lp.isActive() || lp.getObjectName() == null)
						continue;
					// The object name is lower-cased for the topic. For example, object WORKORDER
					// with event add gives the topic maximo.workorder.add.
					String obj = lp.getObjectName().toLowerCase();
					ScriptMboEventListener listener = new ScriptMboEventListener(info.getScriptName(), lp.getLaunchPointName(), obj,
							lp.isAttributeLaunchPoint() ? lp.getAttributeName() : null);
					for (String event : events(lp))
					{
						String topic = "maximo." + obj + "." + event;
						int id = topics.register(topic, listener, true);
						REGISTERED.computeIfAbsent(topic, k -> new ArrayList<Integer>()).add(id);
					}
				}
			}
		}
	}

	/**
	 * The object events a launch point listens on: an attribute launch point puts its value listener on at init; an object
	 * launch point runs at init, at validation, or on the save of an added, updated or deleted record.
	 */
	private static String[] events(ScriptLaunchPointInfo lp)
	{
		// The event is compared ignoring case. On an object launch point, any other event gets the
		// three save topics: PRESAVE, POSTSAVE, POSTCOMMIT or an empty event.
		if (lp.isAttributeLaunchPoint() || "INIT".equalsIgnoreCase(lp.getEvent()))
			return new String[] { "init" };
		if ("VALIDATE".equalsIgnoreCase(lp.getEvent()))
			return new String[] { "appvalidate" };
		return new String[] { "add", "update", "delete" };
	}

	/** Lets the scripts of a non-persistent object set up its set (no such launch point is loaded here). */
	public void fireNPSetupEvent(psdi.mbo.NonPersistentMboSet mboSet)
	{
	}

	public synchronized ScriptInfo getScriptInfo(String scriptName)
	{
		// A null name gives null rather than throwing.
		return scriptName == null ? null : scripts.get(scriptName.toUpperCase());
	}

	public synchronized Map<String, ScriptInfo> getAllScripts()
	{
		// The map is a copy, but the ScriptInfo objects in it are the cached ones.
		return new HashMap<String, ScriptInfo>(scripts);
	}

	public void reload() throws MXException
	{
		init();
	}

	public void reload(String key) throws MXException
	{
		// The key is ignored, so any reload reads both tables again.
		init();
	}

	public String getName()
	{
		return "SCRIPT";
	}
}
