/*
 * Calls the ldapsearch bus handler directly twice: once with a full where clause pointing at a
 * local port, and once with none. Each call is expected to throw MXSystemException with the same
 * error key; fail catches a handler that returns normally instead.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXSystemException;

/** The LDAP search bus resource: there is no directory on this machine, so both of its paths end in its error. */
public class LDAPSearchHandlerTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	private static void expectLdapError(MXServer server, String where) throws Exception {
		ResourceHandler handler = BusCache.getInstance().getResourceMap().get("ldapsearch").getResourceHandler("http://localhost:8080/oslc/members/thisserver");
		try {
			handler.handleResourceRequest(new ResourceContext(Arrays.asList("ldapsearch"), null), new BusRequest(server.getSystemUserInfo(), true, where));
			fail("no directory answers here");
		} catch (MXSystemException e) {
			// Both paths must end in this one key, whether the connection fails or no settings are
			// given.
			assertEquals("abstractldapsynchronizer01", e.getErrorKey());
		}
	}

	@Test
	public void searchAgainstAnAbsentDirectoryOrUnsetSyncTaskFails() throws Exception {
		MXServer server = FreshServer.start();
		expectLdapError(server, "host=\"127.0.0.1\" and port=\"1\" and principal=\"cn=admin\" and credential=\"x\" and sslEnabled=\"false\""
				+ " and baseDN=\"dc=example\" and searchFilter=\"(objectclass=person)\" and searchScope=\"subtree\" and attr=\"cn\"");
		// With no where clause the handler has no connection details from the request and ends in
		// the same error key.
		expectLdapError(server, null);
	}
}
