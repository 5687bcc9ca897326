/*
 * Tests the metadata class listings in three layers, with one started server and a direct JDBC
 * connection. The base lister writes classnames.dat into en/toolsbase under its root directory.
 * After a service row is added to the database, the add-on lister compares the database with the
 * base listing and writes a services.dat holding only that service. The custom lister likewise
 * reports only that service as custom. A second test expects writeDATFile to throw IOException
 * when its output folder does not exist.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/** The class-list files: the base listing, then an add-on listing and a customization listing that hold only what the database adds. */
public class ListMetaDataClassesTest {
	private Connection con;

	@Before
	public void setUp() throws Exception {
		FreshServer.start("mxe.server.caches=");
		Properties p = FreshServer.shippedProperties();
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
	}

	@After
	public void tearDown() throws Exception {
		con.close();
		FreshServer.stop();
	}

	@Test
	public void addOnAndCustomListingsMarkOnlyTheServicesTheDatabaseAdds() throws Exception {
		ListMetaDataClasses base = new ListMetaDataClasses();
		String root = base.getRootDirectory();
		// The folder is created here first; the second test shows that writeDATFile fails with
		// IOException when it is missing.
		new File(root, "en/toolsbase").mkdirs();
		base.setInputDir("toolsbase");
		base.setupLogfile("ListMetaDataClassesTest.log");
		base.writeDATFile(con);
		String classes = new String(Files.readAllBytes(new File(root, "en/toolsbase/classnames.dat").toPath()));
		// Each listing line ends with \r\n, so the expected strings include it.
		assertTrue(classes.contains("MAXTESTFIX;psdi.app.system.MaxTestFixSet\r\n"));
		assertTrue(classes.contains("MAXTESTFIX;APARNUM;\r\n"));

		// Inserted only after the base listing was written, so this is the one service the
		// database has beyond toolsbase.
		con.createStatement().execute("insert into maxservice (servicename, classname) values ('ADDONSVC', 'com.addon.AddonService')");
		AddOnListMetaDataClasses addOn = new AddOnListMetaDataClasses();
		addOn.setupLogfile("AddOnListMetaDataClassesTest.log");
		List<HashMap<String, String>> classLayers = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> serviceLayers = new ArrayList<HashMap<String, String>>();
		// The only layer given is toolsbase, so anything in the database that it lacks counts as
		// added.
		classLayers.add(addOn.createClassesHashMap("toolsbase", ""));
		serviceLayers.add(addOn.createServicesHashMap("toolsbase", ""));
		addOn.writeAddOnDATFile(classLayers, serviceLayers, addOn.createAddOnClassesHashMap(con),
			addOn.createAddOnServicesHashMap(con), "toolsaddon");
		String services = new String(Files.readAllBytes(new File(root, "en/toolsaddon/services.dat").toPath()));
		// An exact match: the [Services] header, a blank line and the single added service, so any
		// base service that leaked in would fail it.
		assertEquals("[Services]\r\n\r\nADDONSVC;com.addon.AddonService;\r\n", services);

		ListCustomMetaDataClasses custom = new ListCustomMetaDataClasses();
		custom.setupLogfile("ListCustomMetaDataClassesTest.log");
		List<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();
		products.add(custom.createServicesHashMap("toolsbase", "[dat](script)"));
		// The expected map has exactly one entry, so every service from the toolsbase listing must
		// be dropped by the cleaning and only ADDONSVC remains.
		assertEquals("the base services are the product's, only the added one is custom",
			Collections.singletonMap("ADDONSVC", "com.addon.AddonService[no xml](custom_no_xml)"),
			custom.cleanServicesExtensionHashMap(custom.createServicesExtensionHashMap(products), con));
	}

	@Test
	public void aListingThatCannotBeWrittenIsReported() throws Exception {
		ListMetaDataClasses lister = new ListMetaDataClasses();
		lister.setInputDir("nosuchdir");
		lister.setupLogfile("ListMetaDataClassesTest.log");
		try {
			lister.writeDATFile(con);
			fail("a listing that was not written must not pass for written");
		} catch (IOException e) {
			// reported to main, which exits with 1
		}
	}
}
