/*
 * Tests the startup servlet's init and destroy against the server singleton. With an empty servlet
 * config, init starts the server on a fresh database, and the security service must be found both
 * by lookup and in the MAXSVC service cache, with no license keys. Destroy must then leave no
 * server. A second test points the override properties path at a missing file and expects init to
 * fail with a BMXAA6539E message and start no server. tearDown clears that system property and
 * stops the server, so neither test affects the next.
 */
package psdi.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MaxServiceCache;
import psdi.security.SecurityService;
import psdi.server.FreshServer;
import psdi.server.MXServer;

public class MAXIMOStartupServletTest {
	/**
	 * No context and no init parameters, so init gets nothing from the servlet config to read.
	 */
	private static ServletConfig config() {
		return new ServletConfig() {
			public String getServletName() {
				return "MAXIMOStartupServlet";
			}

			public ServletContext getServletContext() {
				return null;
			}

			public String getInitParameter(String name) {
				return null;
			}

			public Enumeration<String> getInitParameterNames() {
				return Collections.emptyEnumeration();
			}
		};
	}

	@After
	public void tearDown() {
		System.clearProperty("mxe.properties.overridepath");
		FreshServer.stop();
	}

	@Test
	public void initStartsTheServerFromTheShippedPropertiesOnAFreshDatabase() throws Exception {
		// init does no reset of its own, so any running server is stopped and the database files
		// are removed here first.
		FreshServer.stop();
		FreshServer.deleteDatabase();
		MAXIMOStartupServlet servlet = new MAXIMOStartupServlet();
		servlet.init(config());

		MXServer server = MXServer.getMXServer();
		assertNotNull(server);
		assertTrue(server.lookup("SECURITY") instanceof SecurityService);
		MaxServiceCache services = (MaxServiceCache) server.getFromMaximoCache("MAXSVC");
		assertEquals("psdi.security.SecurityService", services.getServiceInfo("security").getClassName());
		assertTrue(server.getLicenseKeys().isEmpty());

		servlet.destroy();
		assertNull(MXServer.getMXServer());
	}

	@Test
	public void initFailsWhenTheOverridePropertiesFileIsMissing() {
		System.setProperty("mxe.properties.overridepath", "target/no-such-dir/maximo.properties");
		try {
			new MAXIMOStartupServlet().init(config());
			fail("expected a ServletException");
		} catch (ServletException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("BMXAA6539E"));
		}
		assertNull(MXServer.getMXServer());
	}
}
