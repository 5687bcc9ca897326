// Stand-in for the server framework's RMI binding: the started server in the registry of mxe.registry.port under mxe.name.
package psdi.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.util.MXAccessException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

public class RMIBinding {
	/** What a client finds in the registry: it signs in and gets a session. */
	public interface RemoteServer extends Remote {
		RemoteSession connect(String loginId, String password) throws MXException, RemoteException;
	}

	/** A signed-in client's session: the record sets it works on run in the server. */
	public interface RemoteSession extends Remote {
		MboSetRemote getMboSet(String objectName) throws MXException, RemoteException;

		void disconnect() throws RemoteException;
	}

	private final MXServer server;
	private final String name;
	private final List<Remote> exported = new ArrayList<Remote>();
	private Registry registry;
	private Remote stub;

	private RMIBinding(MXServer server, String name) {
		this.server = server;
		this.name = name;
	}

	/** Binds the server (mxe.rmi.enabled=0 leaves it unbound); a port already taken is logged and the server runs unbound. */
	static RMIBinding bind(MXServer server) {
		String port = server.getConfig().getProperty("mxe.registry.port");
		String enabled = server.getConfig().getProperty("mxe.rmi.enabled", "1");
		if (port == null || port.trim().isEmpty() || enabled.equals("0") || enabled.equalsIgnoreCase("false")) {
			return null;
		}
		RMIBinding b = new RMIBinding(server, server.getConfig().getProperty("mxe.name", "MXServer"));
		try {
			b.registry = LocateRegistry.createRegistry(Integer.parseInt(port.trim()));
			RemoteServer rs = (loginId, password) -> b.connect(loginId, password);
			b.stub = b.export(rs);
			b.registry.rebind(b.name, b.stub);
			return b;
		} catch (Exception e) {
			FixedLoggers.MAXIMOLOGGER.warn("server not bound in an RMI registry on port " + port + ": " + e);
			b.unbind();
			return null;
		}
	}

	synchronized void unbind() {
		for (Remote r : exported) {
			try {
				UnicastRemoteObject.unexportObject(r, true);
			} catch (Exception e) {
			}
		}
		exported.clear();
		if (registry != null) {
			try {
				UnicastRemoteObject.unexportObject(registry, true);
			} catch (Exception e) {
			}
			registry = null;
		}
	}

	private RemoteSession connect(String loginId, String password) throws MXException, RemoteException {
		UserInfo userInfo = null;
		try {
			Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
			try (PreparedStatement ps = con.prepareStatement("select userid from maxuser where upper(loginid) = upper(?) and password = ? and status = 'ACTIVE'")) {
				ps.setString(1, loginId);
				ps.setString(2, sha256(password == null ? "" : password));
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						userInfo = ((SecurityService) server.lookup("SECURITY")).getUserInfo(rs.getString(1));
					}
				}
			} finally {
				server.getDBManager().freeConnection(server.getDBManager().getSystemConnectionKey());
			}
		} catch (java.sql.SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
		if (userInfo == null) {
			throw new MXAccessException("access", "invaliduser");
		}
		final UserInfo ui = userInfo;
		RemoteSession session = new RemoteSession() {
			public MboSetRemote getMboSet(String objectName) throws MXException, RemoteException {
				return server.getMboSet(objectName, ui);
			}

			public void disconnect() {
			}
		};
		return (RemoteSession) export(session);
	}

	/** The remote stub of an object: its calls run here, and a record or set it answers goes back as a stub in turn. */
	synchronized Remote export(Object target) throws RemoteException {
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			collect(c, interfaces);
		}
		InvocationHandler h = (proxy, method, args) -> {
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			return result instanceof Remote && !Proxy.isProxyClass(result.getClass()) ? export(result) : result;
		};
		Remote proxy = (Remote) Proxy.newProxyInstance(RMIBinding.class.getClassLoader(), interfaces.toArray(new Class<?>[0]), h);
		Remote s = UnicastRemoteObject.exportObject(proxy, 0);
		exported.add(proxy);
		return s;
	}

	private static void collect(Class<?> c, Set<Class<?>> out) {
		for (Class<?> i : c.getInterfaces()) {
			if (Remote.class.isAssignableFrom(i) && i != Remote.class) {
				out.add(i);
			}
			collect(i, out);
		}
	}

	static String sha256(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
