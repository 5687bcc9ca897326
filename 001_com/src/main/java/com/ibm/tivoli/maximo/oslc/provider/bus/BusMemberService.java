/*
 * Serves the bus member resource that describes this server: its identity, host, admin mode, app
 * server, login statistics, and a link for each top-level resource in the bus cache.
 * getResourceInfo is the entry point. It first fixes up the multitenant user context, then either
 * builds the member description or looks up the cached BusResourceInfo for the requested context
 * and delegates to its ResourceHandler. createURI uses the same cache lookup so handlers can build
 * links to sibling resources. getClassInfo reports whether a named class can be loaded.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.iface.mic.IntegrationContext;
import psdi.iface.mos.ConversionUtil;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.server.MaxSession;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

public class BusMemberService extends AppService implements BusMemberServiceRemote {

	public BusMemberService(MXServer mxserver)
	throws RemoteException {
		super(mxserver);
	}

	/**
	 * Returns null if the server host cannot be read, and callers such as getMemberInfo pass that
	 * null on.
	 */
	public String getHost() {
		try {
			return MXServer.getMXServer().getServerHost();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getMemberId() throws RemoteException, MXException {
		// A busmemberid set on the current integration context overrides the computed id.
		if (IntegrationContext.getCurrentContext() != null && IntegrationContext.getCurrentContext().getStringProperty("busmemberid") != null) {
			return IntegrationContext.getCurrentContext().getStringProperty("busmemberid");
		}
		String thisMemberURI = null;
		// The registry port appears in the id only when it is set and is not 1099. Example: host
		// srv1 and server MXServer give srv1/MXServer with port 1099, but srv1:13400/MXServer with
		// port 13400.
		if (MXServer.getMXServer().getRegistryPort() != null && !MXServer.getMXServer().getRegistryPort().trim().equals("1099")) {
			thisMemberURI = MXServer.getMXServer().getServerHost() + ":" + MXServer.getMXServer().getRegistryPort() + "/" + MXServer.getMXServer().getName();
		} else {
			thisMemberURI = MXServer.getMXServer().getServerHost() + "/" + MXServer.getMXServer().getName();
		}
		return OslcUtils.encodeResourceId(thisMemberURI);
	}
	
	public String getMemberName() throws RemoteException {
		String memberName = null;
		
		// Only when isBotcInstalled is true is the local machine's host name tried. If that lookup
		// fails, and in every other case, the server name is used.
		if (MXServer.isBotcInstalled()) {
			try {
				memberName = InetAddress.getLocalHost().getHostName().trim();
				if (memberName != null) {
					return memberName;
				} else {
					return MXServer.getMXServer().getName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return MXServer.getMXServer().getName();
	}
	
	private String getAdminModeState() throws RemoteException, MXException {
		// On is checked before Pending, so a server that reports both states is shown as On.
		if (MXServer.getMXServer().isAdminModeOn(false)) {
			return "On";
		}
		if (MXServer.getMXServer().isAdminModePending()) {
			return "Pending";
		}
		return "Off";
	}

	public BusResource getMemberInfo(BusRequest request) throws RemoteException, MXException {

		Map<String, BusResourceInfo> mapResourceInfo = BusCache.getInstance().getResourceMap();
		// Each property name gets the spi: prefix unless the request asks for lean JSON.
		// loggedinuserdetails is always written unprefixed.
		BusResource memberInfo = new BusResource(OslcUtils.getOslcWebAppURL() + "members/" + getMemberId());
		memberInfo.setProperty(request.isLeanJson()?"serverName":"spi:serverName", getMemberName());
		memberInfo.setProperty(request.isLeanJson()?"serverHost":"spi:serverHost", getHost());
		memberInfo.setProperty(request.isLeanJson()?"adminMode":"spi:adminMode", getAdminModeState());
		memberInfo.setProperty(request.isLeanJson()?"appServer":"spi:appServer", MXServer.getMXServer().getAppServerNameandVersion());
		memberInfo.setProperty(request.isLeanJson()?"useAppServerSecurity":"spi:useAppServerSecurity", MXServer.getMXServer().getMXServerInfo().useAppServerSecurity());
		memberInfo.setProperty(request.isLeanJson()?"allowLocalObject":"spi:allowLocalObject", MXServer.getMXServer().getMXServerInfo().allowLocalObjects());
		memberInfo.setProperty(request.isLeanJson()?"perfMonRunning":"spi:perfMonRunning", MXServer.getMXServer().getProperty("mxe.webclient.activitydashboard") == null ? false : MXFormat.stringToBoolean(MXServer.getMXServer().getProperty("mxe.webclient.activitydashboard")));
		memberInfo.setProperty(request.isLeanJson()?"loggedInUsers":"spi:loggedInUsers", getCountOfLoggedInUsers(request, MXServer.getMXServer().getName(), getHost()));
		memberInfo.setProperty("loggedinuserdetails", getLoggedInUserDetails(request, MXServer.getMXServer().getName(), getHost()));


		Set<Map.Entry<String, BusResourceInfo>> set = mapResourceInfo.entrySet();

		for (Map.Entry<String, BusResourceInfo> entry : set) {
			String context = entry.getKey();
			BusResourceInfo resInfo = entry.getValue();
			String propName = resInfo.getPropertyName();
			// Lean JSON drops the prefix, so spi:crontasks becomes crontasks. Only the segment
			// after the first colon is kept. A name that starts with a colon keeps its prefix,
			// because indexOf must be above 0.
			if (request.isLeanJson() && propName.indexOf(':') > 0) {
				propName = propName.split(":")[1];
			}
			// Each top-level resource becomes a link whose URI is the member URI, then a slash,
			// then its context key.
			memberInfo.setProperty(propName, new BusResource(memberInfo.getURI() + "/" + context));
		}
		return memberInfo;
	}

	public int getCountOfLoggedInUsers(BusRequest request, String servername, String host) throws RemoteException, MXException {
		MboSetRemote mxSessionSet = MXServer.getMXServer().getMboSet("MAXSESSION", MXServer.getMXServer().getSystemUserInfo());
		// The = prefix makes each QBE an exact match on server name and host.
		mxSessionSet.setQbe("servername", "=" + servername);
    	mxSessionSet.setQbe("serverhost", "=" + host);
    	return mxSessionSet.count();
	}

	/**
	 * Returns a JSONArray of sessions when isBotcInstalled is false. When it is true, it returns a
	 * JSONObject keyed by tenant id, each key holding such an array, so callers must handle both
	 * shapes. Each session entry carries userid, logindatetime and clienthost.
	 */
	public JSONArtifact getLoggedInUserDetails(BusRequest request, String servername, String host) throws RemoteException, MXException {


		if (MXServer.isBotcInstalled()) {
			int landlordid = MXServer.getTenantContext();
			List<Integer> tenantList = null;
			Connection con = null;
			try {
				// The request user's connection is used only to read the list of tenants with
				// sessions on this server. It is freed before the per-tenant queries start.
				con =  MXServer.getMXServer().getDBManager().getConnection(request.getUserInfo().getConnectionKey());
				tenantList = MaxSession.getTenantList(con, servername, host);
			} finally {
				MXServer.getMXServer().getDBManager().freeConnection(request.getUserInfo().getConnectionKey());
			}

			JSONObject jo = new JSONObject();

			for (int i = 0; i < tenantList.size(); i++) {
				int tenantId = tenantList.get(i);
				// The landlord tenant's own sessions are not listed.
				if (tenantId == landlordid) {
					continue;
				}
				UserInfo tenantInfo = null;
				PreparedStatement pstmt = null;
				try {
					// Switching the tenant context makes the security service return that tenant's
					// system user, and that user's connection reads the tenant's maxsession rows.
					MXServer.setTenantContext(request.getUserInfo(), tenantId);
					tenantInfo = ((SecurityService) MXServer.getMXServer().lookup("SECURITY")).getSystemUserInfo();
					con = MXServer.getMXServer().getDBManager().getConnection(tenantInfo.getConnectionKey());
					StringBuffer deleteStr = new StringBuffer();
					deleteStr.append("select * from maxsession where servername = ? and serverhost = ? ");
					pstmt = con.prepareStatement(deleteStr.toString());
					pstmt.setString(1, servername);
					pstmt.setString(2, host);
					ResultSet rs = pstmt.executeQuery();
					JSONArray ja = new JSONArray();
					// The array is stored before any rows are read, so a tenant with no sessions
					// still appears with an empty array.
					jo.put("" + tenantId, ja);
					while (rs.next()) {
						JSONObject joa = new JSONObject();
						ja.add(joa);
						joa.put("userid", rs.getString("userid"));
						joa.put("logindatetime", ConversionUtil.dateToString(rs.getDate("logindatetime")));
						joa.put("clienthost", rs.getString("clienthost"));
					}
				} catch (SQLException e) {
					if (FixedLoggers.MAXIMOLOGGER.isErrorEnabled()) {
						FixedLoggers.MAXIMOLOGGER.error(e.getMessage(), e);
					}
					throw new MXSystemException("system", "sql", e);
				}
				finally {
					try {
						if (pstmt != null)
							pstmt.close();
					} catch (Exception e) {
					}
					if (con != null) {
						MXServer.getMXServer().getDBManager().freeConnection(tenantInfo.getConnectionKey());
					}
				}
			}
			return jo;
		}
		else {
			PreparedStatement pstmt = null;
			Connection con = null;
			try {
				con = MXServer.getMXServer().getDBManager().getConnection(request.getUserInfo().getConnectionKey());
				StringBuffer deleteStr = new StringBuffer();
				deleteStr.append("select * from maxsession where servername = ? and serverhost = ? ");
				pstmt = con.prepareStatement(deleteStr.toString());
				pstmt.setString(1, servername);
				pstmt.setString(2, host);
				ResultSet rs = pstmt.executeQuery();
				JSONArray ja = new JSONArray();
				while (rs.next()) {
					JSONObject joa = new JSONObject();
					ja.add(joa);
					joa.put("userid", rs.getString("userid"));
					joa.put("logindatetime", ConversionUtil.dateToString(rs.getDate("logindatetime")));
					joa.put("clienthost", rs.getString("clienthost"));
				}
				return ja;

			} catch (SQLException e) {
				if (FixedLoggers.MAXIMOLOGGER.isErrorEnabled()) {
					FixedLoggers.MAXIMOLOGGER.error(e.getMessage(), e);
				}
				throw new MXSystemException("system", "sql", e);
			}
			finally {
				try {
					if (pstmt != null)
						pstmt.close();
				} catch (Exception e) {
				}
				if (con != null) {
					MXServer.getMXServer().getDBManager().freeConnection(request.getUserInfo().getConnectionKey());
				}
			}
		}
	}

	public BusResource getClassInfo(String classURI) throws RemoteException {

		if (classURI.startsWith("https")) {
			classURI = classURI.substring("https://".length());
		}
		else if (classURI.startsWith("http")) {
			classURI = classURI.substring("http://".length());
		}

		String className = classURI.replace('/', '.');
		BusResource map = new BusResource(classURI);
		Class clazz;

		boolean classFound = true;
		clazz= null;
		try {
			clazz= Class.forName(className);
		} catch (ClassNotFoundException cle) {
			classFound = false;
		}

		// classFound is false only when loading throws ClassNotFoundException. debugId is added
		// only when the loaded class carries a DebugId annotation.
		map.setProperty("classFound", classFound);

		if (clazz != null) {
			DebugId d = (DebugId)clazz.getAnnotation(DebugId.class);
			if (d != null) {
				map.setProperty("debugId", d.value());
			}
		}
		return map;
	}

	/**
	 * Renders the full printed stack trace, including any causes, as a string.
	 */
	public static String throwableToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter p = new PrintWriter(sw, true);
		t.printStackTrace(p);
		p.flush();
		p.close();
		return sw.toString();
	}

	/**
	 * Writes one stack frame per line, without any exception message.
	 */
	public static String stackTraceToString(StackTraceElement[] stackTrace) {
		StringWriter sw = new StringWriter();
		PrintWriter p = new PrintWriter(sw, true);

		for (StackTraceElement ste : stackTrace) {
			p.println(ste.toString());
		}
		p.flush();
		p.close();
		return sw.toString();
	}
	protected void setMTContext(BusRequest request) throws RemoteException, MXException {
		// This applies only when multitenancy is enabled and no tenant context is set yet, shown
		// by a negative id. The request's user is then re-authenticated by login id and tenant id
		// and marked as a local session, and the result replaces the request's UserInfo.
		if (MXServer.isMTEnabled() && MXServer.getTenantContext() < 0) {
			UserInfo userInfo = request.getUserInfo();
			String[] loginDet = new String[2];
			loginDet[0]= userInfo.getLoginID();
			loginDet[1]=""+userInfo.getTenantID();
			SecurityService secServ =
				(SecurityService)MXServer.getMXServer().lookup("SECURITY");

			userInfo = secServ.authenticateUserForLoginIDAndTenantID(loginDet, true);
			userInfo.setLocalSession(true);
			request.setUserInfo(userInfo);
		}
	}

	public BusResource getResourceInfo(List<String> path, BusRequest request) throws RemoteException, MXException {
		setMTContext(request);
		// A two-element path addresses the member itself, while a longer path names a resource
		// context at index 2. Shorter paths yield null.
		if (path.size() == 2) {
			return getMemberInfo(request);
		}
		else if (path.size() > 2) {
			String resContext = path.get(2);
			Map<String, BusResourceInfo> mapResourceInfo = BusCache.getInstance().getResourceMap();
			BusResourceInfo busResInfo = mapResourceInfo.get(resContext);
			String contextURI =  OslcUtils.getOslcWebAppURL() + "members/" + getMemberId();
			ResourceHandler rsh = busResInfo.getResourceHandler(contextURI);
			// The sublist starts at the context element, so the handler sees the context as its
			// first segment. The sublist is a view backed by path. Example: a four-element path
			// passes on elements 2 and 3.
			List<String> clonedPath = path.subList(2, path.size());
			return rsh.handleResourceRequest(new ResourceContext(clonedPath, null), request);
		}

		return null;
	}
	
	public String createURI(List<String> resPath) throws RemoteException, MXException {
		// Removing the context changes the caller's list, so resPath must be modifiable. The
		// handler then receives only the remaining segments.
		String resContext = resPath.remove(0);
		Map<String, BusResourceInfo> mapResourceInfo = BusCache.getInstance().getResourceMap();
		BusResourceInfo busResInfo = mapResourceInfo.get(resContext);
		String contextURI =  OslcUtils.getOslcWebAppURL() + "members/" + getMemberId();
		ResourceHandler rsh = busResInfo.getResourceHandler(contextURI);
		return rsh.createURI(resPath);
	}

}
