// Stand-in for the server framework's server: opens the database (loading the schema into a fresh one), starts the services
// of the maxservice table, registers the caches and starts the cron tasks of the cron task tables.
package psdi.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import psdi.mbo.MaxServiceCache;
import psdi.mbo.MaximoCache;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.ServiceInfo;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

public class MXServer implements MboServerInterface, MXServerRemote {
	private static MXServer mxServer;
	private static final psdi.server.event.EventTopicTree eventTopicTree = new psdi.server.event.EventTopicTree();

	/** The topics records fire (maximo.<object>.add, .update, .delete) and their listeners. */
	public static psdi.server.event.EventTopicTree getEventTopicTree() {
		return eventTopicTree;
	}

	private final Properties config;
	private final DBManager dbManager;
	private final LinkedHashMap<String, Object> services = new LinkedHashMap<String, Object>();
	private final LinkedHashMap<String, MaximoCache> caches = new LinkedHashMap<String, MaximoCache>();
	private final List<SimpleCronTask> cronTasks = new ArrayList<SimpleCronTask>();
	private ScheduledExecutorService cronScheduler;

	private MXServer(Properties config) {
		this.config = config;
		this.dbManager = new DBManager(config);
	}

	/** The port remote objects are exported on (0: any free port). */
	public static final int RMIPORT = 0;

	public static MXServer getMXServer() {
		return mxServer;
	}

	/** Brings the server up from its properties; a server already up is taken down first. */
	public static synchronized void start(Properties config) throws Exception {
		if (mxServer != null) {
			mxServer.destroy();
		}
		MXServer server = new MXServer(config);
		mxServer = server;
		try {
			server.loadSchema();
			server.recordSession();
			server.startServices();
			server.registerCaches();
			server.startCronTasks();
			server.rmiBinding = RMIBinding.bind(server); // client sessions reach the started server through RMI
		} catch (Exception e) {
			server.destroy();
			throw e;
		}
	}

	private void loadSchema() throws SQLException, IOException {
		Connection con = dbManager.getConnection(dbManager.getSystemConnectionKey());
		try (ResultSet rs = con.getMetaData().getTables(null, null, "MAXSERVICE", null)) {
			if (rs.next()) {
				return;
			}
		}
		for (String script : config.getProperty("mxe.db.scripts", "").split(",")) {
			if (script.trim().isEmpty()) {
				continue;
			}
			InputStream in = MXServer.class.getClassLoader().getResourceAsStream(script.trim());
			if (in == null) {
				throw new IOException("missing database script " + script.trim());
			}
			StringBuilder sql = new StringBuilder();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)); Statement s = con.createStatement()) {
				String line;
				while ((line = r.readLine()) != null) {
					if (line.trim().startsWith("--")) {
						continue;
					}
					sql.append(line).append('\n');
					if (line.trim().endsWith(";")) {
						s.execute(sql.toString().trim().replaceAll(";$", ""));
						sql.setLength(0);
					}
				}
			}
		}
		MboSetInfo.clearCache();
	}

	/** This server as a member of the bus: its serversession row (host, name, registry port), replacing one left from an earlier start. */
	private void recordSession() throws SQLException, RemoteException {
		Connection con = dbManager.getConnection(dbManager.getSystemConnectionKey());
		try (PreparedStatement del = con.prepareStatement("delete from serversession where serverhost = ? and servername = ?");
				PreparedStatement ins = con.prepareStatement("insert into serversession (serverhost, servername, registryport) values (?, ?, ?)")) {
			del.setString(1, getServerHost());
			del.setString(2, getName());
			del.executeUpdate();
			ins.setString(1, getServerHost());
			ins.setString(2, getName());
			ins.setObject(3, getRegistryPort() == null ? null : Integer.valueOf(getRegistryPort().trim()));
			ins.executeUpdate();
		}
	}

	private void startServices() throws Exception {
		MaxServiceCache serviceCache = new MaxServiceCache(config);
		serviceCache.init();
		addToMaximoCache(serviceCache.getName(), serviceCache);
		for (Iterator it = serviceCache.getServicesInfo(); it.hasNext();) {
			ServiceInfo si = (ServiceInfo) it.next();
			Class<?> c;
			try {
				c = Class.forName(si.getClassName());
			} catch (ClassNotFoundException e) {
				FixedLoggers.MAXIMOLOGGER.error("service " + si.getName() + " not started: no class " + si.getClassName());
				continue;
			}
			Object service;
			try {
				service = c.getConstructor(MXServer.class).newInstance(this);
			} catch (NoSuchMethodException e) {
				service = c.getConstructor().newInstance();
			}
			if (service instanceof AppService) {
				((AppService) service).configure(this, si.getName());
				((AppService) service).init();
			}
			services.put(si.getName(), service);
		}
	}

	/** The caches named in mxe.server.caches: a class with a static getInstance registers itself; another is built and added. */
	private void registerCaches() throws Exception {
		for (String name : config.getProperty("mxe.server.caches", "").split(",")) {
			if (name.trim().isEmpty()) {
				continue;
			}
			Class<?> c;
			try {
				c = Class.forName(name.trim());
			} catch (ClassNotFoundException e) {
				FixedLoggers.MAXIMOLOGGER.error("cache not registered: no class " + name.trim());
				continue;
			}
			Method getInstance = null;
			try {
				getInstance = c.getMethod("getInstance");
			} catch (NoSuchMethodException e) {
			}
			if (getInstance != null && Modifier.isStatic(getInstance.getModifiers())) {
				Object instance = getInstance.invoke(null);
				// a singleton that registered itself with an earlier server in this JVM: register and reload it here
				if (instance instanceof MaximoCache && getFromMaximoCache(((MaximoCache) instance).getName()) == null) {
					addToMaximoCache(((MaximoCache) instance).getName(), (MaximoCache) instance);
					((MaximoCache) instance).reload();
				}
			} else {
				MaximoCache cache = (MaximoCache) c.getConstructor().newInstance();
				cache.init();
				addToMaximoCache(cache.getName(), cache);
			}
		}
	}

	private void startCronTasks() throws Exception {
		Connection con = dbManager.getConnection(dbManager.getSystemConnectionKey());
		Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select crontaskname, instancename, parameter, value from crontaskparam")) {
			while (rs.next()) {
				String key = rs.getString(1).toUpperCase(Locale.ROOT) + "." + rs.getString(2).toUpperCase(Locale.ROOT);
				params.computeIfAbsent(key, k -> new HashMap<String, String>()).put(rs.getString(3).toUpperCase(Locale.ROOT), rs.getString(4));
			}
		}
		List<String[]> rows = new ArrayList<String[]>();
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select d.crontaskname, i.instancename, d.classname, i.schedule from crontaskdef d, crontaskinstance i"
						+ " where d.crontaskname = i.crontaskname and i.active = 1 order by d.crontaskname, i.instancename")) {
			while (rs.next()) {
				rows.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) });
			}
		}
		if (rows.isEmpty()) {
			return;
		}
		cronScheduler = Executors.newScheduledThreadPool(2, r -> new MaximoThread(r, "crontask"));
		for (String[] row : rows) {
			SimpleCronTask task;
			try {
				task = (SimpleCronTask) Class.forName(row[2]).getConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				FixedLoggers.CRONTASKMGRLOGGER.error("cron task " + row[0] + " not started: no class " + row[2]);
				continue;
			}
			String key = row[0].toUpperCase(Locale.ROOT) + "." + row[1].toUpperCase(Locale.ROOT);
			task.setup(row[0], row[1], params.getOrDefault(key, new HashMap<String, String>()));
			task.init();
			task.start();
			cronTasks.add(task);
			cronScheduler.scheduleWithFixedDelay(() -> {
				try {
					task.cronAction();
				} catch (Throwable t) {
					FixedLoggers.CRONTASKMGRLOGGER.error("cron task " + key + " failed", t);
				}
			}, intervalSeconds(row[3]), intervalSeconds(row[3]), TimeUnit.SECONDS);
		}
	}

	/** A schedule such as 30s, 5m, 1h or 1d, in seconds (plain digits are seconds). */
	static long intervalSeconds(String schedule) {
		String s = schedule == null ? "" : schedule.trim().toLowerCase(Locale.ROOT);
		if (s.isEmpty()) {
			return 3600;
		}
		char unit = s.charAt(s.length() - 1);
		long n = Long.parseLong(Character.isDigit(unit) ? s : s.substring(0, s.length() - 1));
		switch (unit) {
		case 'm':
			return n * 60;
		case 'h':
			return n * 3600;
		case 'd':
			return n * 86400;
		default:
			return n;
		}
	}

	/** The started cron task of that name and instance, or null. */
	public SimpleCronTask getCronTask(String cronTaskName, String instanceName) {
		for (SimpleCronTask task : cronTasks) {
			if (task.getName().equalsIgnoreCase(cronTaskName) && task.getInstanceName().equalsIgnoreCase(instanceName)) {
				return task;
			}
		}
		return null;
	}

	/** Stops the cron tasks and services and closes the database. */
	public synchronized void destroy() {
		if (rmiBinding != null) {
			rmiBinding.unbind();
			rmiBinding = null;
		}
		if (cronScheduler != null) {
			cronScheduler.shutdownNow();
		}
		for (SimpleCronTask task : cronTasks) {
			task.stop();
		}
		for (Object service : services.values()) {
			if (service instanceof AppService) {
				((AppService) service).destroy();
			}
		}
		services.clear();
		caches.clear();
		eventTopicTree.clear();
		dbManager.close();
		if (mxServer == this) {
			mxServer = null;
		}
	}

	public Properties getConfig() {
		return config;
	}

	public String getProperty(String name) throws RemoteException {
		return config.getProperty(name);
	}

	public String getProperty(String name, UserInfo userInfo) throws RemoteException {
		return config.getProperty(name);
	}

	public String getProperty(String name, boolean tenant) throws RemoteException {
		return config.getProperty(name);
	}

	public psdi.mbo.MaxMessageCache getMaxMessageCache() {
		return new psdi.mbo.MaxMessageCache();
	}

	public DBManager getDBManager() throws RemoteException {
		return dbManager;
	}

	// declares RemoteException as callers expect of a service lookup
	public Object lookup(String serviceName) throws MXException, RemoteException {
		Object service = services.get(serviceName.toUpperCase(Locale.ROOT));
		if (service == null) {
			throw new MXSystemException("system", "noservice", new Object[] { serviceName });
		}
		return service;
	}

	public UserInfo getSystemUserInfo() throws MXException {
		Object security = services.get("SECURITY");
		if (security == null) {
			throw new MXSystemException("system", "noservice", new Object[] { "SECURITY" });
		}
		return ((SecurityService) security).getSystemUserInfo();
	}

	/** The database platform code: 1 Oracle (the H2 database runs in Oracle mode), 2 SQL Server, 3 DB2. */
	public int getDBPlatform() {
		return 1;
	}

	/** A new transaction that saves the sets enlisted in it together. */
	// declares RemoteException as the parts' call sites expect (XMLFileLoadHandler catches it)
	public psdi.txn.MXTransaction createMXTransaction() throws RemoteException {
		return new psdi.txn.MXTransaction();
	}

	public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException {
		return MboSetInfo.createMboSet(this, objectName, userInfo);
	}

	// the service that owns an object (maxobject.servicename): the started service of that name, else a plain
	// service of that name (of the object's name where none is given); business objects answer it as their server
	private final Map<String, AppService> objectServices = new java.util.concurrent.ConcurrentHashMap<String, AppService>();

	public AppService getObjectService(String objectName) {
		String key = objectName.toUpperCase(Locale.ROOT);
		AppService known = objectServices.get(key);
		if (known != null) {
			return known;
		}
		String serviceName = null;
		try {
			Connection con = dbManager.getConnection(dbManager.getSystemConnectionKey());
			try (PreparedStatement ps = con.prepareStatement("select servicename from maxobject where upper(objectname) = ?")) {
				ps.setString(1, key);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						serviceName = rs.getString(1);
					}
				}
			}
		} catch (Exception e) {
			// no servicename column or no database: the object's own name
		}
		serviceName = serviceName == null || serviceName.trim().isEmpty() ? key : serviceName.trim().toUpperCase(Locale.ROOT);
		Object started = services.get(serviceName);
		AppService service;
		if (started instanceof AppService) {
			service = (AppService) started;
		} else {
			try {
				service = new AppService(this);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
			service.setName(serviceName);
		}
		objectServices.put(key, service);
		return service;
	}

	/** The child object and where clause of a relationship (maxrelationship), or null. */
	public String[] getRelationship(String parent, String name) throws MXException {
		String sql = "select child, whereclause from maxrelationship where upper(parent) = ? and upper(name) = ?";
		try {
			Connection con = dbManager.getConnection(dbManager.getSystemConnectionKey());
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				ps.setString(1, parent.toUpperCase(Locale.ROOT));
				ps.setString(2, name.toUpperCase(Locale.ROOT));
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null;
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}

	/** Whether warnings are kept for the session of a connection key. */
	public boolean hasWarnings(psdi.security.ConnectionKey key) {
		List<MXException> w = warnings.get(key);
		return w != null && !w.isEmpty();
	}

	public void clearWarnings(psdi.security.ConnectionKey key) {
		warnings.remove(key);
	}

	/** Sends a plain-text mail over SMTP to mail.smtp.host (port mail.smtp.port, default 25). */
	public static void sendEMail(String to, String from, String subject, String message) throws MXException {
		sendEMail(new String[] { to }, from, subject, message);
	}

	public static void sendEMail(String[] to, String from, String subject, String message) throws MXException {
		String host = mxServer.config.getProperty("mail.smtp.host");
		if (host == null) {
			throw new psdi.util.MXApplicationException("system", "nosmtphost");
		}
		int port = Integer.parseInt(mxServer.config.getProperty("mail.smtp.port", "25"));
		try (java.net.Socket socket = new java.net.Socket(host, port)) {
			java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), "UTF-8"));
			java.io.Writer out = new java.io.OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			smtp(in, out, null);
			smtp(in, out, "HELO localhost");
			smtp(in, out, "MAIL FROM:<" + from + ">");
			for (String rcpt : to) {
				smtp(in, out, "RCPT TO:<" + rcpt + ">");
			}
			smtp(in, out, "DATA");
			smtp(in, out, "From: " + from + "\r\nTo: " + String.join(", ", to) + "\r\nSubject: " + subject + "\r\n\r\n"
					+ message.replace("\n.", "\n..") + "\r\n.");
			smtp(in, out, "QUIT");
		} catch (java.io.IOException e) {
			throw new MXSystemException("system", "mail", e);
		}
	}

	private static void smtp(java.io.BufferedReader in, java.io.Writer out, String command) throws java.io.IOException, MXException {
		if (command != null) {
			out.write(command + "\r\n");
			out.flush();
		}
		String reply = in.readLine();
		while (reply != null && reply.length() > 3 && reply.charAt(3) == '-') {
			reply = in.readLine();
		}
		if (reply == null || reply.startsWith("4") || reply.startsWith("5")) {
			throw new MXSystemException("system", "mail", new Object[] { reply });
		}
	}

	public void addToMaximoCache(String name, MaximoCache cache) {
		caches.put(name, cache);
	}

	public MaximoCache getFromMaximoCache(String name) {
		return caches.get(name);
	}

	public Set<String> getMaximoCacheNames() {
		return new HashSet<String>(caches.keySet());
	}

	public Date getDate() throws RemoteException {
		return new Date();
	}

	// the server's date for a user's locale and time zone (the same instant)
	public Date getDate(Locale locale, java.util.TimeZone timeZone) throws RemoteException {
		return new Date();
	}

	public String getName() throws RemoteException {
		return config.getProperty("mxe.name", "MXServer");
	}

	public String getServerHost() throws RemoteException {
		return InetAddress.getLoopbackAddress().getHostName();
	}

	public String getRegistryPort() {
		return config.getProperty("mxe.registry.port");
	}

	/** The server is not bound in an RMI registry. */
	public String getURL() {
		return null;
	}

	public String getBaseLang() {
		return config.getProperty("mxe.baselang", "EN");
	}

	/** No licence key is installed. */
	public HashSet<String> getLicenseKeys() {
		return new HashSet<String>();
	}

	// the languages of this server: one, the base language {code, description}
	public String[][] getLanguageList() {
		return new String[][] { { "EN", "English" } };
	}

	/** No licensed application is installed. */
	public HashSet getValidApps() {
		return new HashSet();
	}

	public boolean isPermanentLicense() {
		return false;
	}

	/** The cipher of stored secrets, with the algorithm and key the properties mxe.security.crypto.* give (none shipped). */
	public psdi.util.MXCipher getMXCipher() {
		return new psdi.util.MXCipher(config.getProperty("mxe.security.crypto.algorithm"), config.getProperty("mxe.security.crypto.mode"),
				config.getProperty("mxe.security.crypto.padding"), config.getProperty("mxe.security.crypto.key"),
				config.getProperty("mxe.security.crypto.spec"), null, null);
	}

	private final psdi.common.condition.ConditionCache conditionCache = new psdi.common.condition.ConditionCache();

	public psdi.common.condition.ConditionCache getConditionCache() {
		return conditionCache;
	}

	/** The data dictionary, from the MAXIMODD cache (MaximoDDFactory). */
	// the data dictionary's attribute descriptions by language
	public psdi.mbo.MaximoMLDD getMaximoMLDD() {
		return new psdi.mbo.MaximoMLDD();
	}

	public psdi.mbo.MaximoDD getMaximoDD() {
		return psdi.mbo.MaximoDDFactory.getInstance().getMaximoDD();
	}

	public static boolean isMasterContext() {
		return true;
	}

	public static int getTenantContext() {
		return 0;
	}

	/** No tenant context is ever set (the server is not multi-tenant): -1. */
	public static int getTenantContext(boolean create) {
		return -1;
	}

	public static void setTenantContext(psdi.security.UserInfo userInfo) {
	}

	public static void clearTenantContext() {
	}

	public static void setTenantContext(psdi.security.UserInfo userInfo, int tenantId) {
	}

	private final Map<psdi.security.ConnectionKey, List<MXException>> warnings = new java.util.concurrent.ConcurrentHashMap<psdi.security.ConnectionKey, List<MXException>>();

	/** Keeps a warning for the session of a connection key. */
	public void addWarning(MXException warning, psdi.security.ConnectionKey key) {
		warnings.computeIfAbsent(key, k -> java.util.Collections.synchronizedList(new ArrayList<MXException>())).add(warning);
	}

	/** The warnings kept for the session of a connection key (and forgets them). */
	public ArrayList<MXException> getWarnings(psdi.security.ConnectionKey key) {
		List<MXException> w = warnings.remove(key);
		return w == null ? new ArrayList<MXException>() : new ArrayList<MXException>(w);
	}

	public static boolean isMTEnabled() {
		return false;
	}

	/** The classic user interface is the one in use here. */
	public static boolean useClassicMaximo() {
		return true;
	}

	public static boolean isBotcInstalled() {
		return false;
	}

	// what the bus reports of this server: no product is licensed; version and application server names from
	// mxe.server.version / mxe.server.appserver (only the version ships); admin mode is never on
	public java.util.Set<String> getProductKeys() {
		return new java.util.HashSet<String>();
	}

	public String[] getMXServerVersion() throws java.rmi.RemoteException {
		String v = getProperty("mxe.server.version");
		return v == null ? new String[0] : v.split("\\s*,\\s*");
	}

	public String getAppServerNameandVersion() throws java.rmi.RemoteException {
		return getProperty("mxe.server.appserver");
	}

	public boolean isAdminModeOn(boolean refresh) {
		return false;
	}

	public boolean isAdminModePending() {
		return false;
	}

	public MXServerInfo getMXServerInfo() {
		return new MXServerInfo();
	}

	// the base calendar and upgrade level the root document shows (mxe.server.basecalendar / maxvars MAXUPG,
	// none shipped); no evaluation days remain (no licence key)
	public String getBaseCalendar() throws java.rmi.RemoteException {
		return getProperty("mxe.server.basecalendar");
	}

	public String getMaxupgValue() throws java.rmi.RemoteException {
		return getProperty("mxe.server.maxupg");
	}

	public int getEvalDaysRemaining() {
		return 0;
	}

	// reloads the named registered cache for one key (an unregistered cache is skipped)
	public void reloadMaximoCache(String cacheName, String key, boolean allServers) throws MXException {
		MaximoCache cache = caches.get(cacheName);
		if (cache != null) {
			cache.reload(key);
		}
	}

	// no tenant caches are kept here (the server is not multi-tenant)
	public void unloadTenantCache() {
	}

	// the server's binding in the RMI registry (null when unbound)
	private RMIBinding rmiBinding;
	// reloads a cache as a whole
	public void reloadMaximoCache(String cacheName, boolean allServers) throws MXException {
		reloadMaximoCache(cacheName, null, allServers);
	}

	// the bulletin board of posted messages
	private static final BulletinBoard bulletinBoard = new BulletinBoard();

	public static BulletinBoard getBulletinBoard() {
		return bulletinBoard;
	}
}
