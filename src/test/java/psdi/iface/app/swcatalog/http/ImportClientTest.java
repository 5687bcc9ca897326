/*
 * Checks ImportClient against a local HTTPS stub. A PKCS12 key store is built once with the JDK's
 * keytool, and each test starts a CatalogStubServer on a free port that serves a small catalog
 * file. In this JVM the client must fail with errorConstructingHandler. A child JVM started with
 * --add-exports and the key store as its trust store runs Download, and its output and the
 * downloaded file are checked.
 */
package psdi.iface.app.swcatalog.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import local.stubs.CatalogStubServer;
import psdi.util.MXSystemException;

/** The catalog client schedules an export, polls its status and downloads the zipped catalog over HTTPS through the JDK's
 * own https handler, which it creates by reflection: that works only where the JVM exports the handler's package. */
public class ImportClientTest {
	/**
	 * This must match the store and key passwords given to keytool and the trust store password
	 * passed to the child JVM.
	 */
	private static final char[] PASSWORD = "changeit".toCharArray();
	/**
	 * The downloaded file is compared with this text byte for byte.
	 */
	private static final String CATALOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<catalog schemaVersion=\"7.2.1\"><product name=\"Pump Manager\"/></catalog>\n";
	private static File dir;
	private static File keyStore;
	private CatalogStubServer server;

	@BeforeClass
	public static void makeKeyStore() throws Exception {
		dir = new File("target/swcatalog-test");
		dir.mkdirs();
		keyStore = new File(dir, "server.p12");
		// An old store is removed so keytool does not find the alias already present on a rerun.
		keyStore.delete();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "catalog",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
	}

	@Before
	public void startServer() throws Exception {
		File source = new File(dir, "source-catalog.xml");
		Files.write(source.toPath(), CATALOG.getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the stub pick a free port, and baseUrl reads it back through getPort.
		server = new CatalogStubServer(0, keyStore.getPath(), PASSWORD, source);
	}

	@After
	public void stopServer() {
		// server stays null if startServer threw, so there is nothing to close.
		if (server != null) {
			server.close();
		}
	}

	private String baseUrl() {
		return "https://127.0.0.1:" + server.getPort() + "/ibm/SwKBT/";
	}

	@Test
	public void withoutTheExportTheHandlerCannotBeCreated() throws Exception {
		try {
			// This relies on the test JVM running without the export of the https handler package.
			new ImportClient(baseUrl()).getGUID();
			fail("the JDK-internal handler was created");
		} catch (MXSystemException e) {
			assertEquals("errorConstructingHandler", e.getErrorKey());
		}
	}

	@Test
	public void downloadsTheCatalogWhereTheHandlerPackageIsExported() throws Exception {
		File out = new File(dir, "catalog.xml");
		out.delete();
		// The child uses the same class path and gets the base URL, the output directory with a
		// trailing separator, and the file name.
		Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.base/sun.net.www.protocol.https=ALL-UNNAMED",
				"-Djavax.net.ssl.trustStore=" + keyStore.getPath(), "-Djavax.net.ssl.trustStorePassword=changeit", "-Djavax.net.ssl.trustStoreType=PKCS12",
				"-cp", System.getProperty("java.class.path"), Download.class.getName(), baseUrl(), dir.getPath() + File.separator, "catalog.xml")
				.redirectErrorStream(true).start();
		// All output is read before waitFor so the child cannot block on a full pipe.
		String output = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, run.waitFor());
		// The guid must be 16 lowercase hex digits and the status "ready".
		assertTrue(output, output.matches("(?s).*guid=[0-9a-f]{16} status=ready.*"));
		assertEquals(CATALOG, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	/** Runs in the child JVM: schedule, poll once, download. */
	public static class Download {
		public static void main(String[] args) throws Exception {
			ImportClient client = new ImportClient(args[0]);
			String guid = client.getGUID();
			String status = client.getStatus(guid);
			// The file name comes first and the directory second, the reverse of the argument
			// order.
			client.getCanonical(args[2], args[1]);
			System.out.println("guid=" + guid + " status=" + status);
		}
	}
}
