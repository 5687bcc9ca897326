// Stand-in for the framework's client session to a running server.
package psdi.util;

public abstract class MXSession {
	public abstract void disconnect() throws MXException;

	/** The user of the session; a session that keeps none answers null. */
	public psdi.security.UserInfo getUserInfo() {
		return null;
	}

	/** The server's service of that name (the server runs in this JVM).  typed as the caller takes it (callers assign it to ServiceRemote). */
	@SuppressWarnings("unchecked")
	public <T> T lookup(String serviceName) throws MXException, java.rmi.RemoteException {
		return (T) psdi.server.MXServer.getMXServer().lookup(serviceName);
	}

	private static final MXSession SESSION = new MXSession() {
		public void disconnect() {
		}
	};

	/** The session of this JVM (the server runs here). */
	public static MXSession getSession() {
		return SESSION;
	}

	public java.util.Locale getLocale() {
		return java.util.Locale.getDefault();
	}

	// the sign-in of a session that connects to a server (RMISession); this JVM's session needs none
	protected String userName;
	protected String password;
	protected String host;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void connect() throws MXException {
	}

	/** A set of the object, on the server of the session (here: this JVM's server, as its system user). */
	public psdi.mbo.MboSetRemote getMboSet(String objectName) throws MXException, java.rmi.RemoteException {
		psdi.server.MXServer s = psdi.server.MXServer.getMXServer();
		return s.getMboSet(objectName, s.getSystemUserInfo());
	}

	// the rights of the session's user
	public psdi.security.ProfileRemote getProfile() throws MXException, java.rmi.RemoteException {
		return new psdi.security.Profile(getUserInfo());
	}

	// a property of the session's server, and a message of its message table ("group#key" when there is none)
	public String getProperty(String name) throws MXException, java.rmi.RemoteException {
		return psdi.server.MXServer.getMXServer().getProperty(name);
	}

	public String getMessage(String group, String key) throws MXException, java.rmi.RemoteException {
		return psdi.server.MXServer.getMXServer().getMaxMessageCache().getMessage(group, key).getMessage();
	}
}
