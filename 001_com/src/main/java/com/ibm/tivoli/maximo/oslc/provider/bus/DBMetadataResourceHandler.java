/*
 * Builds one non-collection resource that describes the connected database and its JDBC driver,
 * read from the JDBC DatabaseMetaData of a connection borrowed under the system user's connection
 * key. Each property key has two forms: a plain name when the request asks for lean JSON, or else
 * an oslc: or spi: prefixed name. The driver details sit in a nested resource under the driver
 * key. That resource holds a link to the classinfo path of the class named by the mxe.db.driver
 * property.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/*
 * This class handles resources that represent database metadata. ('db spi')
 */

public class DBMetadataResourceHandler extends BaseResourceHandler {

	public DBMetadataResourceHandler(BusResourceInfo resInfo, String contextURI) {
		super (resInfo, contextURI);
	}
	
	@Override
	public BusResource handleRequest (ResourceContext resCtx, BusRequest request) throws MXException, RemoteException {
		// The connection is borrowed with the system user's connection key, and the finally block
		// frees it with that same key, so both calls must use the same UserInfo.
		SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
		UserInfo systemUserInfo = secServ.getSystemUserInfo();
		Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey()); 
		BusResource map = createThisResource(false) ;
		try {		
			DatabaseMetaData dbMD = connection.getMetaData();
			map.setProperty(request.isLeanJson()?"productName":"oslc:shortTitle", dbMD.getDatabaseProductName());
	        map.setProperty(request.isLeanJson()?"version":"spi:version", dbMD.getDatabaseProductVersion());
	        // The major and minor versions are ints, and the serializer passes them through
	        // unchanged, so they appear as JSON numbers rather than strings.
	        map.setProperty(request.isLeanJson()?"majorVersion":"spi:majorVersion", dbMD.getDatabaseMajorVersion());
	        map.setProperty(request.isLeanJson()?"minorVersion":"spi:minorVersion", dbMD.getDatabaseMinorVersion());
	        // Under JDBC, zero from getMaxStatements or getMaxConnections means there is no limit
	        // or the limit is unknown.
	        map.setProperty(request.isLeanJson()?"maxOpenStatements":"spi:maxOpenStatements", dbMD.getMaxStatements());
	        map.setProperty(request.isLeanJson()?"maxConcurrentConnections":"spi:maxConcurrentConnections", dbMD.getMaxConnections());
	        // The driver values go into a separate resource so that they serialize as a child
	        // object under the driver key.
	        BusResource driver = new BusResource();
	        map.setProperty(request.isLeanJson()?"driver":"spi:driver", driver);
	        String driverClassName = MXServer.getMXServer().getProperty("mxe.db.driver");
	        driver.setProperty(request.isLeanJson()?"driverName":"oslc:shortTitle", dbMD.getDriverName());
	        // The class name comes from server configuration, not from the driver metadata. It is
	        // appended to classinfo/ and wrapped as a URI-only resource, which the serializer
	        // writes as a bare resource link.
	        driver.setProperty(request.isLeanJson()?"driverClass":"spi:driverClass", new BusResource(getBusMember().createURI(asPath("classinfo/"+driverClassName))));
	        driver.setProperty(request.isLeanJson()?"version":"spi:version", dbMD.getDriverVersion());
	        driver.setProperty(request.isLeanJson()?"majorVersion":"spi:majorVersion", dbMD.getDriverMajorVersion());
	        driver.setProperty(request.isLeanJson()?"minorVersion":"spi:minorVersion", dbMD.getDriverMinorVersion());
	        driver.setProperty(request.isLeanJson()?"jdbcMajorVersion":"spi:jdbcMajorVersion", dbMD.getJDBCMajorVersion());
	        driver.setProperty(request.isLeanJson()?"jdbcMinorVersion":"spi:jdbcMinorVersion", dbMD.getJDBCMinorVersion());        
		} catch (SQLException e) {
			// Any SQLException from a metadata call is wrapped as the system "sql" error, and the
			// partly filled resource is not returned.
			throw new MXSystemException("system","sql", e);
		} finally {
		    // This runs on success and on failure, so the borrowed connection goes back to the
		    // manager either way.
		    MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
		}
		return map;     
	}
}
