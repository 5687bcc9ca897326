package com.ibm.tivoli.maximo.oslc.provider.bus;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceResponse;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import psdi.iface.mic.IntegrationContext;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MXServerRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Bus implementation that serves server-level information (members, license
 * keys, products, version, system info) and forwards member resource requests
 * to the bus member service of the addressed server, looked up over RMI when
 * it is not this server.
 */
public class RMIBus implements Bus {
	public static final String MEMBER_CONTEXT = "members";

	/**
	 * If true, then return JSON with lean parameters instead of namespace
	 * prefixed keys
	 */
	private boolean leanJson = false;

	/**
	 * Returns a JSON (or, for unstructured member resources, raw) response for
	 * the given request path. A single path element selects one of the
	 * collections "members", "license", "products", "version" or
	 * "systeminfo"; otherwise the second element is the member id whose bus
	 * member service resolves the request.
	 * 
	 * @param requestPath
	 *            This is the OSLC Path to the resource relative to the server
	 *            host. It does not include OSLC or OSLC Root
	 * @param request
	 *            the originating OSLC request
	 * @return The response carrying the resource representation.
	 */
	public OslcResourceResponse getResource(String requestPath,
			OslcRequest request) throws RemoteException, MXException {
		byte[] dresp = null;
		// leanJson is instance state set on each call, so the property helpers below depend on
		// this assignment happening before them.
		this.leanJson = request.isLeanJSON();
		StringTokenizer strtk = new StringTokenizer(requestPath, "/");
		int tokens = strtk.countTokens();

		List<String> pathElements = new ArrayList<String>();

		while (strtk.hasMoreTokens()) {
			pathElements.add(strtk.nextToken());
		}
		String publicURI = OslcUtils.getOslcWebAppURL();

		// A path with no elements makes this get throw IndexOutOfBoundsException, so callers must
		// pass at least one element.
		String provider = pathElements.get(0);

		DynObjectJSONSerializer ser = null;
		OslcResourceResponse oslcResp = null;
		BusRequest busReq = new BusRequest(request);
		// A single path element names a server-level collection. A name outside the known list
		// leaves dynOL null, and that null goes to the serializer as is.
		if (pathElements.size() == 1) {
			BusResource dynOL = null;
			// The members collection is not served when BOTC is installed; in that case dynOL
			// stays null.
			if (pathElements.get(0).equalsIgnoreCase(MEMBER_CONTEXT)
					&& MXServer.isBotcInstalled() == false) {
				dynOL = getMembers();
			} else if (pathElements.get(0).equalsIgnoreCase("license")) {
				dynOL = getLicenseKeys();
			} else if (pathElements.get(0).equalsIgnoreCase("products")) {
				dynOL = getInstalledProducts();
			} else if (pathElements.get(0).equalsIgnoreCase("version")) {
				dynOL = getVersion();
			} else if (pathElements.get(0).equalsIgnoreCase("systeminfo")) {

				dynOL = getSystemInfo();
			}
			ser = new DynObjectJSONSerializer(busReq);
			JSONObject jo = ser.serialize(dynOL);
			dresp = ser.convertJSONObjectToBytes(jo);
			oslcResp = new OslcResourceResponse(dresp, "application/json", null);

		} else {

			// The second path element identifies the member
			String memberId = pathElements.get(1);
			String uri = publicURI + MEMBER_CONTEXT + "/" + memberId;

			// The whole path list, not just the part after the member id, is passed to the
			// member's service.
			BusMemberServiceRemote bms = crawlToMember(memberId);
			// The full request path is handed to the targeted member.

			BusResource map = bms.getResourceInfo(pathElements, busReq);

			// Unstructured resources bypass JSON serialization and keep their own bytes and MIME
			// type.
			if (map.isStructured()) {
				ser = new DynObjectJSONSerializer(busReq);
				JSONObject jo = ser.serialize(map);
				dresp = ser.convertJSONObjectToBytes(jo);
				oslcResp = new OslcResourceResponse(dresp, "application/json",
						null);
			} else {
				dresp = ((UnstructuredBusResource) map).getData();
				String mimeType = ((UnstructuredBusResource) map).getMimeType();
				oslcResp = new OslcResourceResponse(dresp, mimeType, null);
			}

		}

		// Under BOTC the local host name is added as a "podname" header so the client can tell
		// which instance answered. A lookup failure is only printed, and the response goes out
		// without the header.
		if ((oslcResp != null) && MXServer.isBotcInstalled()) {

			try {

				oslcResp.addHeader("podname", InetAddress.getLocalHost()
						.getHostName().trim());
			} catch (UnknownHostException e) {
				e.printStackTrace();

			}
		}
		return oslcResp;
	}

	/**
	 * Returns the list of installed Products by key.
	 * 
	 * @return
	 */
	private BusResourceCollection getInstalledProducts()
			throws RemoteException, MXException {
		String publicURI = OslcUtils.getOslcWebAppURL();

		String prodCollectionURI = publicURI + "products";
		BusResourceCollection prodKeys = new BusResourceCollection(
				prodCollectionURI);
		Set<String> set = MXServer.getMXServer().getProductKeys();

		for (String key : set) {
			BusResource memberInfo = new BusResource();
			// Lean JSON uses bare keys; otherwise keys carry the spi: namespace prefix. The same
			// rule applies to every property set in this class.
			memberInfo.setProperty((leanJson) ? "key" : "spi:key", key);
			prodKeys.addResource(memberInfo);
		}
		return prodKeys;
	}

	/**
	 * Returns the server version entries.
	 * 
	 * @return
	 */
	private BusResourceCollection getVersion() throws RemoteException,
			MXException {
		String publicURI = OslcUtils.getOslcWebAppURL();

		String prodCollectionURI = publicURI + "version";
		BusResourceCollection prodKeys = new BusResourceCollection(
				prodCollectionURI);
		String[] set = MXServer.getMXServer().getMXServerVersion();
		for (String key : set) {
			BusResource memberInfo = new BusResource();
			memberInfo
					.setProperty((leanJson) ? "versionKey" : "spi:versionKey",
							key);
			prodKeys.addResource(memberInfo);
		}
		return prodKeys;
	}

	/**
	 * Returns application server, database, operating system and version
	 * information.
	 * 
	 * @return
	 */
	private BusResource getSystemInfo() throws RemoteException, MXException {
		String publicURI = OslcUtils.getOslcWebAppURL();

		String prodCollectionURI = publicURI + "systeminfo";
		BusResource br = new BusResource(prodCollectionURI);
		OperatingSystemMXBean osBean = ManagementFactory
				.getOperatingSystemMXBean();

		// Apart from versionKey, the system info properties always use bare names, whatever the
		// leanJson setting.
		br.setProperty("appServer", MXServer.getMXServer()
				.getAppServerNameandVersion());

		br.setProperty("database", getDBInfo());

		BusResource map = new BusResource();
		map.setProperty("osName", osBean.getName());
		map.setProperty("osVersion", osBean.getVersion());
		map.setProperty("architecture", osBean.getArch());
		map.setProperty("availableProcessors",
				osBean.getAvailableProcessors());
		br.setProperty("os", map);
		BusResourceCollection prodKeys = new BusResourceCollection();
		String[] set = MXServer.getMXServer().getMXServerVersion();
		for (String key : set) {
			BusResource memberInfo = new BusResource();
			memberInfo
					.setProperty((leanJson) ? "versionKey" : "spi:versionKey",
							key);
			prodKeys.addResource(memberInfo);
		}
		br.setProperty("appVersion", prodKeys);
		return br;
	}

	/**
	 * Returns the database product name and version information.
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public BusResource getDBInfo() throws MXException, RemoteException {

		// Get the RAW DB Connection
		SecurityService secServ = (SecurityService) MXServer.getMXServer()
				.lookup("SECURITY");
		UserInfo systemUserInfo = secServ.getSystemUserInfo();
		java.sql.Connection connection = MXServer.getMXServer().getDBManager()
				.getConnection(systemUserInfo.getConnectionKey());
		BusResource map = new BusResource();

		try {

			DatabaseMetaData dbMD = connection.getMetaData();

			map.setProperty("dbProductName", dbMD.getDatabaseProductName());

			map.setProperty("dbVersion", dbMD.getDatabaseProductVersion());
			map.setProperty("dbMajorVersion", dbMD.getDatabaseMajorVersion());
			map.setProperty("dbMinorVersion", dbMD.getDatabaseMinorVersion());

		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		} finally {
			// The connection is returned by its key even when the metadata calls fail, so it is
			// never held after an SQLException.
			MXServer.getMXServer().getDBManager()
					.freeConnection(systemUserInfo.getConnectionKey());
		}

		return map;
	}

	/**
	 * Returns the list of installed License Keys by key.
	 * 
	 * @return
	 */
	private BusResourceCollection getLicenseKeys() throws RemoteException,
			MXException {
		String publicURI = OslcUtils.getOslcWebAppURL();

		String licCollectionURI = publicURI + "license";
		BusResourceCollection licenseKeys = new BusResourceCollection(
				licCollectionURI);
		Set<String> set = MXServer.getMXServer().getLicenseKeys();
		for (String key : set) {
			BusResource memberInfo = new BusResource();
			memberInfo.setProperty((leanJson) ? "key" : "spi:key", key);
			licenseKeys.addResource(memberInfo);
		}
		return licenseKeys;
	}

	/**
	 * Returns the bus members recorded in the server session table, each with
	 * its host, name, registry port and encoded identifier.
	 * 
	 * @return
	 */
	public BusResourceCollection getMembers() throws RemoteException,
			MXException {
		Connection connection = null;
		SecurityService secServ = (SecurityService) MXServer.getMXServer()
				.lookup("SECURITY");
		UserInfo systemUserInfo = secServ.getSystemUserInfo();
		try {
			String publicURI = OslcUtils.getOslcWebAppURL();

			String memCollectionURI = publicURI + MEMBER_CONTEXT;
			BusResourceCollection memberList = new BusResourceCollection(
					memCollectionURI);

			connection = MXServer.getMXServer().getDBManager()
					.getConnection(systemUserInfo.getConnectionKey());
			Statement s = connection.createStatement();
			try {

			if (!MXServer.isMTEnabled()) {
				s.execute("select serverhost, servername, registryport from serversession");
			} else {
				// Under multitenancy the query is filtered by tenant only in the master context or
				// when the tenant context is 2; other tenant contexts read every session row.
				if (!MXServer.isMasterContext()
						&& (MXServer.getTenantContext() != 2)) {
					s.execute("select serverhost, servername, registryport from serversession");
				} else {
					s.execute("select serverhost, servername, registryport from serversession where tenantid="
							+ MXServer.getTenantContext());
				}
			}
			ResultSet rs = s.getResultSet();
			while (rs.next()) {
				String serverHost = rs.getString(1);
				String serverName = rs.getString(2);
				int registryPort = rs.getInt(3);
				String bareHost = serverHost;
				// A port of zero or less is left off, so the member id reads host/name instead of
				// host:port/name.
				if (registryPort > 0) {
					serverHost = serverHost + ":" + registryPort;
				}
				// Each member id is the encoded form of host[:port]/name, for example
				// hostA:13400/SERVER1; crawlToMember recovers and matches this same text.
				String clearTextId = serverHost + "/" + serverName;
				String memberURI = publicURI + MEMBER_CONTEXT + "/"
						+ OslcUtils.encodeResourceId(clearTextId);

				BusResource memberInfo = new BusResource(memberURI);
				
				memberInfo.setProperty(((this.leanJson) ? "serverHost"
				        : "spi:serverHost"), serverHost);
				memberInfo.setProperty(((this.leanJson) ? "serverName"
				        : "spi:serverName"), serverName);
				memberInfo.setProperty(((this.leanJson) ? "registryPort"
				        : "spi:registryPort"), registryPort);
				memberInfo.setProperty(((this.leanJson) ? "thisServer"
				        : "spi:thisServer"), Boolean
				        .valueOf(isThisServer(bareHost, serverName)));
				memberInfo.setProperty((this.leanJson) ? "identifier"
				        : "dcterms:identifier", 
				                OslcUtils.encodeResourceId(clearTextId));

				memberList.addResource(memberInfo);

			}

			return memberList;
			} finally {
				s.close();
			}

		} catch (SQLException sqe) {
			throw new MXApplicationException("system", "sql", sqe);
		} finally {
			// The connection is freed only if it was obtained; a failed getConnection leaves
			// nothing to release.
			if (connection != null)
				MXServer.getMXServer().getDBManager()
						.freeConnection(systemUserInfo.getConnectionKey());

		}
	}

	/**
	 * Returns true if the provided serverName and serverHost match this server
	 * host and name.
	 * 
	 * @param serverHost
	 * @param serverName
	 * @return True when this server is the same as the provided serverHost and
	 *         serverName
	 * @throws RemoteException
	 */
	public boolean isThisServer(String serverHost, String serverName)
			throws RemoteException {
		// Both host and name must match exactly and case-sensitively. serverHost here is the bare
		// host without any :port suffix.
		return (MXServer.getMXServer().getServerHost().equals(serverHost) && MXServer
				.getMXServer().getName().equals(serverName));
	}

	/**
	 * Returns the BusMemberServiceRemote for the specified memberId.
	 * 
	 * If memberId is set to "thisserver" then the BusMemberService local to
	 * thisserver instance will be returned.
	 * 
	 * @param memberId
	 *            - the memberId of interest, or thisserver.
	 * @return BusMemberService for the specified memberId (or thisserver).
	 * 
	 * @throws MXException
	 */
	public BusMemberServiceRemote crawlToMember(String memberId)
			throws MXException {

		try {
			if (memberId.equalsIgnoreCase("thisserver")) {
				// The member choice is recorded on the integration context only when one is active
				// on this thread.
				if (IntegrationContext.getCurrentContext() != null)
					IntegrationContext.getCurrentContext().setProperty(
							"busmemberid", "thisserver");
				return (BusMemberServiceRemote) MXServer.getMXServer().lookup(
						"BUSMEMBER");
			} else {

				MXServerRemote mxserver = null;

				// Verify that the memberId is the member we are currently
				// connected.
				String memberRelativeURI = OslcUtils.recoverResourceId(memberId);
				String thisMemberRelativeURI = null;
				String thisMemberRelativeURI1099 = null;
				// With a non-default registry port this server is known only as host:port/name.
				// With a null or 1099 port both host/name and host:1099/name must match, since
				// getMembers writes no port when the stored port is zero or less.
				if ((MXServer.getMXServer().getRegistryPort() != null)
						&& (!MXServer.getMXServer().getRegistryPort().trim()
								.equals("1099"))) {
					thisMemberRelativeURI = MXServer.getMXServer()
							.getServerHost()
							+ ":"
							+ MXServer.getMXServer().getRegistryPort()
							+ "/"
							+ MXServer.getMXServer().getName();
				} else {
					// Handle the case where the registryPort is 1099 and the
					// member used an alternate form of
					// the member URI.
					thisMemberRelativeURI1099 = MXServer.getMXServer()
							.getServerHost()
							+ ":1099/"
							+ MXServer.getMXServer().getName();
					thisMemberRelativeURI = MXServer.getMXServer()
							.getServerHost()
							+ "/"
							+ MXServer.getMXServer().getName();

				}

				// A match means the id names this server, so the local MXServer is used and no RMI
				// round trip is made.
				if ((thisMemberRelativeURI.equals(memberRelativeURI))
						|| ((thisMemberRelativeURI1099 != null) && thisMemberRelativeURI1099
								.equals(memberRelativeURI))) {
					mxserver = MXServer.getMXServer();
				} else {

					// The id is checked against the server session table before any RMI lookup, so
					// only recorded members are reached; any other id fails as a remote error
					// wrapping NotBoundException.
					if (!isRegisteredMember(memberRelativeURI)) {
						throw new MXApplicationException("system", "remote",
								new NotBoundException(memberRelativeURI));
					}
					String rmiurl = "rmi://" + memberRelativeURI;
					mxserver = (MXServerRemote) Naming.lookup(rmiurl);
				}
				BusMemberServiceRemote bsm = (BusMemberServiceRemote) mxserver
						.lookup("BUSMEMBER");
				return bsm;
			}
		} catch (Exception e) {
			// MXExceptions pass through unchanged so the application error raised above keeps its
			// identity; everything else, including RMI and lookup failures, is wrapped as a
			// "remote" system error.
			if (e instanceof MXException)
				throw (MXException) e;
			else
				throw new MXApplicationException("system", "remote", e);
		}
	}

	/**
	 * Returns true if the member URI (host[:port]/name) belongs to a server
	 * recorded in the server session table.
	 */
	private boolean isRegisteredMember(String memberRelativeURI)
			throws MXException, RemoteException {
		if (memberRelativeURI == null)
			return false;
		Connection connection = null;
		SecurityService secServ = (SecurityService) MXServer.getMXServer()
				.lookup("SECURITY");
		UserInfo systemUserInfo = secServ.getSystemUserInfo();
		try {
			connection = MXServer.getMXServer().getDBManager()
					.getConnection(systemUserInfo.getConnectionKey());
			Statement s = connection.createStatement();
			try {
				ResultSet rs = s
						.executeQuery("select serverhost, servername, registryport from serversession");
				while (rs.next()) {
					String serverHost = rs.getString(1);
					String serverName = rs.getString(2);
					int registryPort = rs.getInt(3);
					// A row with a positive port matches the host:port/name form. Rows with no
					// port or port 1099 also accept host/name and host:1099/name, so an id built
					// by getMembers (which drops a zero port) and one carrying the default port
					// both resolve.
					if (registryPort > 0
							&& memberRelativeURI.equals(serverHost + ":"
									+ registryPort + "/" + serverName)) {
						return true;
					}
					if ((registryPort <= 0 || registryPort == 1099)
							&& (memberRelativeURI.equals(serverHost + "/"
									+ serverName) || memberRelativeURI
									.equals(serverHost + ":1099/" + serverName))) {
						return true;
					}
				}
				return false;
			} finally {
				// The statement is closed before the connection is freed, including on an early
				// true return.
				s.close();
			}
		} catch (SQLException sqe) {
			throw new MXApplicationException("system", "sql", sqe);
		} finally {
			if (connection != null)
				MXServer.getMXServer().getDBManager()
						.freeConnection(systemUserInfo.getConnectionKey());
		}
	}
}
