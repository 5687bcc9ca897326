/*
 * Keeps in-memory lookups of signature options, option flags, applications, modules and menus,
 * filled from database tables in one pass. reloadCache replaces the maps with empty ones and
 * borrows the system connection. It then runs the loaders in a fixed order: options, flags,
 * applications, the object structures each application uses, and then modules and menus unless
 * MXServer.isBotcInstalled() is true with classic mode off. Each loader registers a full record
 * through addToRepository and keeps only a wrapper built from the row id. The loaded flag is set
 * only after every loader succeeds, and getters call loadIfNeeded to fill the cache on first use.
 */
package psdi.app.signature;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import psdi.mbo.MaximoCache;
import psdi.security.ConnectionKey;
import psdi.server.MXServer;
import psdi.util.CachedObject;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

/**
 * Registered under the name SIGNATURE. reloadCache builds new maps instead of clearing the old
 * ones, so a map a caller got before a reload keeps its old contents.
 */
public class SignatureCache implements MaximoCache, FixedLoggers {
    /**
     * Server handle that supplies the database manager. Only init(MXServer) sets it, and
     * reloadCache dereferences it, so that overload must run before any load.
     */
    MXServer mxs = null;
    /**
     * Application name to its non-READ options, keyed by option name. READ options go to
     * sigoAppCache instead.
     */
    protected Map<String, Map<String, SigOptionInfo>> sigoCache;
    /**
     * Keyed by "APP|OPTIONNAME". Each value maps a flag name to its value from sigoptflag.
     */
    protected Map<String, Map<String, String>> sigoFlagCache;
    /**
     * Application name to the wrapper of that application's READ option.
     */
    protected Map<String, SigOptionInfo> sigoAppCache;
    /**
     * Application name to its wrapper. loadOsUsedForMaxAppInfo later attaches object structure
     * names to these same wrapper objects.
     */
    protected HashMap<String, MaxAppsInfo> maxappsCache;
    protected Map<String, MaxModuleInfo> maxmoduleCache;
    /**
     * Module name to its MODULE menu entries. loadMaxModuleInfo seeds an empty TreeMap for each
     * module, so a module with no menu rows still has an entry.
     */
    protected Map<String, Map<Integer, MaxMenuInfo>> moduleMenuCache;
    /**
     * Application name to its APPMENU entries, keyed by a running counter that keeps query order.
     */
    protected Map<String, Map<Integer, MaxMenuInfo>> appmenuCache;
    /**
     * Menu key value to the MODULE menu entry whose element type is APP.
     */
    protected HashMap<String, MaxMenuInfo> simpleAppmenuCache;
    protected HashMap<String, Map<Integer, MaxMenuInfo>> apptoolCache;
    protected HashMap<String, Map<Integer, MaxMenuInfo>> appsearchCache;
    /**
     * Main table name to the set of RUN-type applications built on that table.
     */
    protected Map<String, Set<String>> mainTbAppCache;
    /**
     * Distinct non-null authapp values of object structures that appear in osused.
     */
    protected Set<String> authAppCache;
    /**
     * Volatile so the unlocked checks in the getters see a true written inside the synchronized
     * load without taking the lock.
     */
    private volatile boolean loaded = false;

    SignatureCache() {
    }

    /**
     * Only resets the maps and clears loaded. No database work happens until reload or the first
     * getter that calls loadIfNeeded.
     */
    @Override
    public void init() throws MXException {
        this.loaded = false;
        this.sigoCache = new HashMap<>();
        this.sigoFlagCache = new HashMap<>();
        this.sigoAppCache = new HashMap<>();
        this.maxappsCache = new HashMap<>();
        this.maxmoduleCache = new HashMap<>();
        this.moduleMenuCache = new HashMap<>();
        this.appmenuCache = new HashMap<>();
        this.apptoolCache = new HashMap<>();
        this.appsearchCache = new HashMap<>();
        this.simpleAppmenuCache = new HashMap<>();
        this.mainTbAppCache = new HashMap<>();
        this.authAppCache = new HashSet<>();
    }

    /**
     * Stores the server after resetting the maps. Every database load goes through mxs, so this
     * overload must be called before any reload.
     */
    public void init(MXServer mxs) throws MXException {
        this.init();
        this.mxs = mxs;
    }

    /**
     * Holds the instance monitor, the same lock as loadIfNeeded, so a full reload and a lazy first
     * load never run at once. A RemoteException is swallowed after loaded is cleared, so the next
     * getter retries the load.
     */
    @Override
    public void reload() throws MXException {
        synchronized(this) {
            try {
                this.reloadCache();
            } catch (RemoteException e) {
                this.loaded = false;
            }

        }
    }

    /**
     * Reloading a single key does nothing; only a full reload refreshes data.
     */
    @Override
    public void reload(String key) throws MXException {
    }

    @Override
    public String getName() {
        return "SIGNATURE";
    }

    /**
     * Clears loaded first and swaps in fresh maps before any query. If a loader throws, the cache
     * holds partly filled new maps, not the previous data, and loaded stays false so getters
     * retry.
     */
    private void reloadCache() throws MXException, RemoteException {
        this.loaded = false;
        this.sigoCache = new HashMap<>();
        this.sigoFlagCache = new HashMap<>();
        this.sigoAppCache = new HashMap<>();
        this.maxappsCache = new HashMap<>();
        this.maxmoduleCache = new HashMap<>();
        this.moduleMenuCache = new HashMap<>();
        this.appmenuCache = new HashMap<>();
        this.apptoolCache = new HashMap<>();
        this.appsearchCache = new HashMap<>();
        this.simpleAppmenuCache = new HashMap<>();
        this.authAppCache = new HashSet<>();
        Connection con = null;
        ConnectionKey sKey = null;

        try {
            // The same system key is used to borrow the connection here and to free it in the
            // finally block.
            sKey = this.mxs.getDBManager().getSystemConnectionKey();
            con = this.mxs.getDBManager().getConnection(sKey);
            // Order matters. loadOsUsedForMaxAppInfo changes wrappers that loadMaxAppsInfo has
            // just put in maxappsCache. loadMaxMenuInfo adds to the per-module TreeMaps that
            // loadMaxModuleInfo seeded.
            this.loadSigOptionInfo(con);
            this.loadSigOptionFlag(con);
            this.loadMaxAppsInfo(con);
            this.loadOsUsedForMaxAppInfo(con);
            // When MXServer.isBotcInstalled() is true and classic mode is off, modules and menus
            // are not read and their maps stay empty.
            if (!MXServer.isBotcInstalled() || MXServer.useClassicMaximo()) {
                this.loadMaxModuleInfo(con);
                this.loadMaxMenuInfo(con);
            }

            // Reached only after every loader returns without throwing.
            this.loaded = true;
        } catch (MXException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MXException) {
                throw (MXException) e;
            }

            throw new MXSystemException("system", "major", e);
        } finally {
            // A failure to free the connection is only logged, so it cannot replace the result or
            // exception from the try block.
            try {
                if (con != null) {
                    this.mxs.getDBManager().freeConnection(sKey);
                }
            } catch (Exception ex) {
                MAXIMOLOGGER.error(ex);
            }

        }

    }

    /**
     * Groups rows by application and relies on the query's "order by app". When the app name
     * changes, the previous group is stored in sigoCache and a new map starts. Example: rows
     * (A,READ), (A,X), (B,Y) put A's READ wrapper in sigoAppCache. When B arrives, {X} is stored
     * under A, and the put after the loop stores {Y} under B.
     */
    private void loadSigOptionInfo(Connection con) throws MXException, RemoteException {
        // Stays 0 unless multi-tenancy is enabled, in which case each row's tenantid is read.
        int tenantId = 0;
        Statement stmt = null;
        ResultSet rs = null;
        // An empty string means no group has started yet, so the first row flushes nothing.
        String lastApp = "";
        Map<String, SigOptionInfo> sigoTemp = null;

        try {
            stmt = con.createStatement();
            String sql = null;
            // Without MXServer.isBotcInstalled(), or with classic mode on, every option is read.
            // Otherwise only options of OS, APP and WC applications are read.
            if (!MXServer.isBotcInstalled() || MXServer.useClassicMaximo()) {
                sql = "select * from sigoption order by app";
            } else {
                sql = "select * from sigoption where app in (select app from maxapps where apptype in ('OS', 'APP', 'WC')) order by app";
            }

            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String appName = rs.getString("app");
                String optionName = rs.getString("optionname");
                long uniqueId = rs.getLong("sigoptionid");
                if (MXServer.isMTEnabled()) {
                    tenantId = rs.getInt("tenantid");
                }

                // The full record goes to the shared repository. The cache keeps only a wrapper
                // made from the same sigoptionid.
                CachedObject info = new SigOptionInfoBase(appName, rs.getString("optionname"), rs.getString("description"), rs.getBoolean("esigenabled"), rs.getBoolean("visible"), rs.getString("alsogrants"), rs.getString("alsorevokes"), rs.getString("prerequisite"), tenantId, uniqueId);
                info.addToRepository();
                SigOptionInfo wrapperInfo = new SigOptionInfo(uniqueId);
                if (!rs.getString("app").equals(lastApp)) {
                    if (!lastApp.equals("")) {
                        this.sigoCache.put(lastApp, sigoTemp);
                        new HashSet<>(sigoTemp.keySet());
                    }

                    sigoTemp = new HashMap<>();
                    lastApp = appName;
                }

                // READ is never added to the per-app option map, so it is kept apart from the
                // other options.
                if (optionName.equals("READ")) {
                    this.sigoAppCache.put(appName, wrapperInfo);
                } else {
                    sigoTemp.put(optionName, wrapperInfo);
                }
            }

            // Stores the last group. If the query returned no rows, sigoTemp is still null and
            // this puts null under the empty-string key.
            this.sigoCache.put(lastApp, sigoTemp);
            new HashSet<>(sigoTemp.keySet());
        } catch (SQLException e) {
            e.printStackTrace();
            // The vendor SQL error code is passed as a text parameter of the wrapped system
            // exception.
            Object[] params = new Object[]{Integer.valueOf(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            // Close failures are ignored so they cannot hide the SQL exception thrown from the try
            // block.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }

        }

    }

    /**
     * Groups flag rows by the pair (app, optionname), using the query's ordering, and stores each
     * group under "APP|OPTION". Example: rows (PO,APPROVE,F1,v1), (PO,APPROVE,F2,v2),
     * (PO,CANCEL,F1,v3) give "PO|APPROVE" with {F1=v1, F2=v2} and "PO|CANCEL" with {F1=v3}.
     */
    private void loadSigOptionFlag(Connection con) throws MXException, RemoteException {
        Statement stmt = null;
        ResultSet rs = null;
        String lastApp = "";
        String lastOption = "";
        String lastFlagKey = "";
        Map<String, String> sigoFlagTemp = null;

        try {
            stmt = con.createStatement();
            String sql = null;
            if (!MXServer.isBotcInstalled() || MXServer.useClassicMaximo()) {
                sql = "select * from sigoptflag order by app, optionname";
            } else {
                sql = "select * from sigoptflag where app in (select app from maxapps where apptype in ('OS', 'APP', 'WC')) order by app, optionname";
            }

            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String appName = rs.getString("app");
                String optionName = rs.getString("optionname");
                // A change in either column starts a new group. "order by app, optionname" keeps
                // each pair's rows next to each other, so no pair is split.
                if (!appName.equals(lastApp) || !optionName.equals(lastOption)) {
                    if (!lastFlagKey.equals("")) {
                        this.sigoFlagCache.put(lastFlagKey, sigoFlagTemp);
                    }

                    sigoFlagTemp = new HashMap<>();
                    lastApp = appName;
                    lastOption = optionName;
                    // The key is app and option joined by a pipe, exactly as read from the row.
                    // Lookups in isValidLicense and getSigoFlags build the same form.
                    lastFlagKey = lastApp + "|" + lastOption;
                }

                // If two rows for one pair share a flag name, the later row's value replaces the
                // earlier one.
                sigoFlagTemp.put(rs.getString("flagname"), rs.getString("value"));
            }

            // The guard means an empty result stores nothing, unlike the unguarded final put in
            // loadSigOptionInfo.
            if (!lastFlagKey.equals("")) {
                this.sigoFlagCache.put(lastFlagKey, sigoFlagTemp);
            }
        } catch (SQLException e) {
            Object[] params = new Object[]{Integer.valueOf(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }

        }

    }

    /**
     * Reads applications into maxappsCache and indexes RUN-type applications by their main table.
     * The same filter on MXServer.isBotcInstalled() and classic mode applies as in the option
     * loaders.
     */
    private void loadMaxAppsInfo(Connection con) throws MXException, RemoteException {
        Statement stmt = null;
        ResultSet rs = null;
        int tenantId = 0;

        try {
            stmt = con.createStatement();
            String sql = null;
            if (!MXServer.isBotcInstalled() || MXServer.useClassicMaximo()) {
                sql = "select * from maxapps order by app";
            } else {
                sql = "select * from maxapps where apptype in ('OS', 'APP', 'WC') order by app";
            }

            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String appName = rs.getString("app");
                long uniqueId = rs.getLong("maxappsid");
                if (MXServer.isMTEnabled()) {
                    tenantId = rs.getInt("tenantid");
                }

                String mainTbName = rs.getString("maintbname");
                // Only RUN applications with a non-null maintbname are indexed. Example: two RUN
                // apps on table T give T with {app1, app2}.
                if (mainTbName != null && "RUN".equals(rs.getString("apptype"))) {
                    Set<String> set = this.mainTbAppCache.get(mainTbName);
                    if (set == null) {
                        set = new HashSet<>();
                        this.mainTbAppCache.put(mainTbName, set);
                    }

                    set.add(appName);
                }

                // The full record, including lock and mobile settings, goes to the repository. The
                // cache keeps only the wrapper built from maxappsid.
                CachedObject info = new MaxAppsInfoBase(appName, rs.getString("apptype"), rs.getString("description"), rs.getString("restrictions"), rs.getString("orderby"), rs.getString("originalapp"), rs.getString("custapptype"), rs.getString("maintbname"), rs.getBoolean("ismobile"), tenantId, uniqueId, rs.getBoolean("lockenabled"));
                info.addToRepository();
                MaxAppsInfo wrapperInfo = new MaxAppsInfo(uniqueId);
                // A repeated app name would replace the earlier wrapper, since the map is keyed by
                // app.
                this.maxappsCache.put(appName, wrapperInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Object[] params = new Object[]{Integer.valueOf(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }

        }

    }

    /**
     * Joins object structures to their osused rows. It records each structure name on the using
     * application's wrapper and collects the authapp values. It must run after loadMaxAppsInfo,
     * because it only updates wrappers that are already cached.
     */
    private void loadOsUsedForMaxAppInfo(Connection con) throws MXException, RemoteException {
        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = con.createStatement();
            String sql = "select os.app, os.intobjectname, mo.authapp from maxintobject mo, osused os where mo.intobjectname = os.intobjectname order by os.app";

            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String appName = rs.getString("app");
                String osName = rs.getString("intobjectname");
                String authApp = rs.getString("authapp");
                // Applications filtered out of maxappsCache by apptype get no structure set, but
                // their rows still add authapp values below.
                if (this.maxappsCache.containsKey(appName)) {
                    MaxAppsInfo maxAppsInfo = this.maxappsCache.get(appName);
                    // The set is created on the wrapper the first time and then changed in place,
                    // so later rows for the same app add to it.
                    Set<String> osUsedSet = maxAppsInfo.getOsUsed();
                    if (osUsedSet == null) {
                        osUsedSet = new HashSet<>();
                        maxAppsInfo.setOsUsed(osUsedSet);
                    }

                    osUsedSet.add(osName);
                }

                // Null authapp values are skipped, so the set holds only real application names.
                if (authApp != null && !this.authAppCache.contains(authApp)) {
                    this.authAppCache.add(authApp);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Object[] params = new Object[]{Integer.valueOf(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }

        }

    }

    /**
     * Reads modules into maxmoduleCache and gives each one an empty TreeMap in moduleMenuCache.
     * loadMaxMenuInfo then fills these maps.
     */
    private void loadMaxModuleInfo(Connection con) throws MXException, RemoteException {
        Statement stmt = null;
        ResultSet rs = null;
        int tenantId = 0;

        try {
            stmt = con.createStatement();
            String sql = "select * from maxmodules order by module";

            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String module = rs.getString("module");
                long uniqueId = rs.getLong("maxmodulesid");
                if (MXServer.isMTEnabled()) {
                    tenantId = rs.getInt("tenantid");
                }

                CachedObject info = new MaxModuleInfoBase(module, rs.getString("description"), tenantId, uniqueId);
                info.addToRepository();
                MaxModuleInfo wrapperInfo = new MaxModuleInfo(uniqueId);
                this.maxmoduleCache.put(module, wrapperInfo);
                // Seeding here means getModuleMenuCache returns a map for every module, even one
                // with no MODULE menu rows.
                Map<Integer, MaxMenuInfo> mmCacheTemp = new TreeMap<>();
                this.moduleMenuCache.put(module, mmCacheTemp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Object[] params = new Object[]{Integer.valueOf(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }

        }

    }

    /**
     * Keeps one running counter per menu type across all applications and uses it as the TreeMap
     * key. Entries therefore stay in query order (position, then subposition) within an app, but
     * their keys are not contiguous per app. Example: APPMENU rows for app A, A, then B get keys 0
     * and 1 under A and key 2 under B.
     */
    private void loadMaxMenuInfo(Connection con) throws MXException, RemoteException {
        Statement stmt = null;
        ResultSet rs = null;
        int tenantId = 0;
        // Counters only ever increase within one load, so no two entries of the same menu type
        // share a key.
        int menuCount = 0;
        int toolCount = 0;
        int searchCount = 0;
        int moduleCount = 0;

        try {
            stmt = con.createStatement();
            String sql = "select * from maxmenu order by menutype, moduleapp, position, subposition";

            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String menuType = rs.getString("menutype");
                String moduleApp = rs.getString("moduleapp");
                long uniqueId = rs.getLong("maxmenuid");
                if (MXServer.isMTEnabled()) {
                    tenantId = rs.getInt("tenantid");
                }

                CachedObject info = new MaxMenuInfoBase(moduleApp, menuType, rs.getString("elementtype"), rs.getInt("position"), rs.getInt("subposition"), rs.getString("keyvalue"), rs.getString("headerdescription"), rs.getString("url"), rs.getBoolean("visible"), rs.getString("accesskey"), rs.getString("tabdisplay"), rs.getString("image"), tenantId, uniqueId);
                info.addToRepository();
                MaxMenuInfo wrapperInfo = new MaxMenuInfo(uniqueId);
                Map<Integer, MaxMenuInfo> menuTemp;
                // Rows with any other menu type are registered in the repository but are not
                // stored in any of these maps.
                if (menuType.equals("APPMENU")) {
                    menuTemp = this.appmenuCache.get(moduleApp);
                    if (menuTemp == null) {
                        menuTemp = new TreeMap<>();
                        menuTemp.put(new Integer(menuCount), wrapperInfo);
                        this.appmenuCache.put(moduleApp, menuTemp);
                    } else {
                        menuTemp.put(new Integer(menuCount), wrapperInfo);
                    }

                    ++menuCount;
                } else if (menuType.equals("APPTOOL")) {
                    menuTemp = this.apptoolCache.get(moduleApp);
                    if (menuTemp == null) {
                        menuTemp = new TreeMap<>();
                        menuTemp.put(new Integer(toolCount), wrapperInfo);
                        this.apptoolCache.put(moduleApp, menuTemp);
                    } else {
                        menuTemp.put(new Integer(toolCount), wrapperInfo);
                    }

                    ++toolCount;
                } else if (menuType.equals("SEARCHMENU")) {
                    menuTemp = this.appsearchCache.get(moduleApp);
                    if (menuTemp == null) {
                        menuTemp = new TreeMap<>();
                        menuTemp.put(new Integer(searchCount), wrapperInfo);
                        this.appsearchCache.put(moduleApp, menuTemp);
                    } else {
                        menuTemp.put(new Integer(searchCount), wrapperInfo);
                    }

                    ++searchCount;
                } else if (menuType.equals("MODULE")) {
                    // MODULE entries normally land in a map seeded by loadMaxModuleInfo. A module
                    // missing from maxmodules gets a new TreeMap here.
                    menuTemp = this.moduleMenuCache.get(moduleApp);
                    if (menuTemp == null) {
                        menuTemp = new TreeMap<>();
                        menuTemp.put(new Integer(moduleCount), wrapperInfo);
                        this.moduleMenuCache.put(moduleApp, menuTemp);
                    } else {
                        menuTemp.put(new Integer(moduleCount), wrapperInfo);
                    }

                    String keyValue = rs.getString("keyvalue");
                    // Only APP elements with a key value are indexed by that key. A later row with
                    // the same key value replaces the earlier entry.
                    if (rs.getString("elementtype").equals("APP") && keyValue != null) {
                        this.simpleAppmenuCache.put(keyValue, wrapperInfo);
                    }

                    ++moduleCount;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Object[] params = new Object[]{Integer.valueOf(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }

        }

    }

    /**
     * Checks loaded again under the lock, so threads that saw false before they got the lock do
     * not load twice. The getters check first without the lock to avoid synchronizing once the
     * cache is loaded.
     */
    private synchronized void loadIfNeeded() throws MXException, RemoteException {
        if (!this.loaded) {
            this.reloadCache();
        }
    }

    private Map<String, Map<String, SigOptionInfo>> getSigoCache() throws MXException, RemoteException {
        return this.sigoCache;
    }

    /**
     * Returns the cached per-app map itself when present, or a new empty map otherwise. This path
     * reads sigoCache without going through loadIfNeeded.
     */
    public Map<String, SigOptionInfo> getSigoCache(String appName) throws MXException, RemoteException {
        Map<String, Map<String, SigOptionInfo>> cache = this.getSigoCache();
        Map<String, SigOptionInfo> returnMap = new HashMap<>();
        if (cache.containsKey(appName)) {
            returnMap = cache.get(appName);
        }

        return returnMap;
    }

    /**
     * True only for options stored in sigoCache. Because READ options are routed to sigoAppCache,
     * isValidOption(app, "READ") returns false.
     */
    public boolean isValidOption(String appName, String optionName) throws MXException, RemoteException {
        Map<String, SigOptionInfo> sigOps = this.sigoCache.get(appName);
        return sigOps != null && sigOps.containsKey(optionName);
    }

    /**
     * If checkSigoption is true, an unknown option fails at once. Otherwise the option is licensed
     * unless its flags hold a LICENSEKEY whose value is missing from the server's license keys.
     * Example: flag LICENSEKEY=K with no K among the server keys gives false. No flags, or no
     * LICENSEKEY flag, gives true. The key is not upper-cased here, unlike in getSigoFlags.
     */
    public boolean isValidLicense(String appName, String optionName, boolean checkSigoption) throws MXException, RemoteException {
        if (checkSigoption && !this.isValidOption(appName, optionName)) {
            return false;
        } else {
            boolean isValid = true;
            String flagKey = appName + "|" + optionName;
            if (this.sigoFlagCache.containsKey(flagKey)) {
                Map<String, String> sigoFlagTemp = this.sigoFlagCache.get(flagKey);
                if (sigoFlagTemp.containsKey("LICENSEKEY")) {
                    String key = sigoFlagTemp.get("LICENSEKEY");
                    if (!MXServer.getMXServer().getLicenseKeys().contains(key)) {
                        isValid = false;
                    }
                }
            }

            return isValid;
        }
    }

    /**
     * Upper-cases both parts before the lookup, so ("po", "approve") finds "PO|APPROVE". A null
     * argument or an unknown pair gives a new empty map. Otherwise the cached map itself is
     * returned.
     */
    public Map<String, String> getSigoFlags(String appName, String optionName) throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        Map<String, String> returnMap = new HashMap<>();
        if (appName != null && optionName != null) {
            String key = appName.toUpperCase() + "|" + optionName.toUpperCase();
            if (this.sigoFlagCache.containsKey(key)) {
                returnMap = this.sigoFlagCache.get(key);
            }
        }

        return returnMap;
    }

    private Map<String, SigOptionInfo> getSigoAppCache() throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        return this.sigoAppCache;
    }

    /**
     * Returns null when the application has no READ option row.
     */
    public SigOptionInfo getSigoAppCache(String appName) throws MXException, RemoteException {
        Map<String, SigOptionInfo> cache = this.getSigoAppCache();
        return cache.get(appName);
    }

    public Map<String, MaxAppsInfo> getMaxAppsCache() throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        return this.maxappsCache;
    }

    /**
     * Returns the cached set itself, or null when no RUN application uses the table.
     */
    public Set<String> getMaxAppsForTb(String mainTbName) throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        return this.mainTbAppCache.get(mainTbName);
    }

    /**
     * Returns the live set, so changes made by a caller show up in later calls.
     */
    public Set<String> getAuthAppCache() throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        return this.authAppCache;
    }

    /**
     * Returns null for an unknown application.
     */
    public MaxAppsInfo getMaxAppsCache(String appName) throws MXException, RemoteException {
        Map<String, MaxAppsInfo> cache = this.getMaxAppsCache();
        return cache.get(appName);
    }

    Map<String, MaxModuleInfo> getMaxModuleCache() throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        return this.maxmoduleCache;
    }

    /**
     * Returns null for an unknown module.
     */
    public MaxModuleInfo getMaxModuleCache(String moduleName) throws MXException, RemoteException {
        Map<String, MaxModuleInfo> cache = this.getMaxModuleCache();
        return cache.get(moduleName);
    }

    public Map<String, Map<Integer, MaxMenuInfo>> getModuleMenuCache() throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        return this.moduleMenuCache;
    }

    private Map<String, Map<Integer, MaxMenuInfo>> getAppMenuCache() throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        return this.appmenuCache;
    }

    /**
     * Returns an empty TreeMap when the app has no APPMENU rows. Iterating the result follows the
     * counter keys, which means query order.
     */
    Map<Integer, MaxMenuInfo> getAppMenuCache(String appName) throws MXException, RemoteException {
        Map<String, Map<Integer, MaxMenuInfo>> cache = this.getAppMenuCache();
        Map<Integer, MaxMenuInfo> returnMap = new TreeMap<>();
        if (cache.containsKey(appName)) {
            returnMap = cache.get(appName);
        }

        return returnMap;
    }

    private Map<String, Map<Integer, MaxMenuInfo>> getAppToolCache() throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        return this.apptoolCache;
    }

    /**
     * Same lookup as getAppMenuCache, but for APPTOOL entries.
     */
    Map<Integer, MaxMenuInfo> getAppToolCache(String appName) throws MXException, RemoteException {
        Map<String, Map<Integer, MaxMenuInfo>> cache = this.getAppToolCache();
        Map<Integer, MaxMenuInfo> returnMap = new TreeMap<>();
        if (cache.containsKey(appName)) {
            returnMap = cache.get(appName);
        }

        return returnMap;
    }

    private Map<String, Map<Integer, MaxMenuInfo>> getAppSearchCache() throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        return this.appsearchCache;
    }

    /**
     * Same lookup as getAppMenuCache, but for SEARCHMENU entries.
     */
    Map<Integer, MaxMenuInfo> getAppSearchCache(String appName) throws MXException, RemoteException {
        Map<String, Map<Integer, MaxMenuInfo>> cache = this.getAppSearchCache();
        Map<Integer, MaxMenuInfo> returnMap = new TreeMap<>();
        if (cache.containsKey(appName)) {
            returnMap = cache.get(appName);
        }

        return returnMap;
    }

    private Map<String, MaxMenuInfo> getSimpleAppMenuCache() throws MXException, RemoteException {
        if (!this.loaded) {
            this.loadIfNeeded();
        }

        return this.simpleAppmenuCache;
    }

    /**
     * The argument is matched against menu key values from MODULE rows with element type APP, not
     * against moduleapp.
     */
    MaxMenuInfo getSimpleAppMenuCache(String appName) throws MXException, RemoteException {
        Map<String, MaxMenuInfo> cache = this.getSimpleAppMenuCache();
        return cache.get(appName);
    }

    /**
     * Reports the flag without starting a load.
     */
    public boolean isLoaded() {
        return this.loaded;
    }
}
