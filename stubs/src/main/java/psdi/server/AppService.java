// Stand-in for the server framework's service base: a named service the server starts from the maxservice table.
package psdi.server;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class AppService implements AppServiceRemote, psdi.mbo.MboServerInterface {
	protected MXServer mxServer;
	private String name;

	public AppService() throws RemoteException {
	}

	public AppService(MXServer mxServer) throws RemoteException {
		this.mxServer = mxServer;
	}

	public void init() {
	}

	public void destroy() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The service's logger (maximo.service.<name>). */
	public psdi.util.logging.MXLogger getServiceLogger() {
		return psdi.util.logging.MXLoggerFactory.getLogger("maximo.service." + (name == null ? "" : name.toUpperCase()));
	}

	public psdi.mbo.MaximoDD getMaximoDD() {
		return MXServer.getMXServer().getMaximoDD();
	}

	public MXServer getMXServer() {
		return mxServer != null ? mxServer : MXServer.getMXServer();
	}

	public java.sql.Connection getDBConnection(psdi.security.ConnectionKey key) throws java.sql.SQLException, RemoteException {
		return getMXServer().getDBManager().getConnection(key);
	}

	/** The security profile of a user. */
	public psdi.security.ProfileRemote getProfile(psdi.security.UserInfo userInfo) throws psdi.util.MXException, java.rmi.RemoteException {
		return new psdi.security.Profile(userInfo);
	}

	public void freeDBConnection(psdi.security.ConnectionKey key) {
		try {
			getMXServer().getDBManager().freeConnection(key);
		} catch (java.rmi.RemoteException e) {
		}
	}

	void configure(MXServer server, String serviceName) throws MXException {
		this.mxServer = server;
		this.name = serviceName;
	}

	// a service creates the sets of its objects on the server, as the business objects ask it
	public psdi.mbo.MboSetRemote getMboSet(String objectName, psdi.security.UserInfo userInfo) throws MXException, RemoteException {
		return getMXServer().getMboSet(objectName, userInfo);
	}

	// a user's right to call a method of the service from outside: no method rights are granted here
	public boolean checkSecurity(String methodName, psdi.security.UserInfo userInfo) throws MXException, RemoteException {
		return false;
	}
}
