/*
 * Checks the screen unloader end to end and one escaping rule of MXTag. The first test rebuilds
 * the database with the tools schema added to the scripts setting and adds an app row that names
 * its original app. It then writes one JSP with a repeated textinput id and runs the unloader
 * through its constructor. Finally it reads the unload file and the log written beside it,
 * mxversion_log.xml in the same folder.
 */
package psdi.tools.upgrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.Test;

import psdi.server.FreshServer;
import psdi.tools.upgrade.ui.util.MXHashtable;
import psdi.tools.upgrade.ui.util.MXTag;

/** MXUnloader -i<jsp folder> -o<file> -p<properties>: the tag unload file of the screens and the log of duplicate tags. */
public class MXUnloaderTest {
	@Test
	public void unloadsTheScreenTagsAndLogsTheDuplicateId() throws Throwable {
		Properties p = FreshServer.shippedProperties();
		String scripts = p.getProperty("mxe.db.scripts");
		// The tools schema is appended only when the scripts setting does not already name it, so
		// it is not loaded twice.
		FreshServer.start("mxe.server.caches=", "mxe.db.scripts=" + (scripts.contains("tools-schema") ? scripts : scripts + ",db/tools-schema.sql"));
		// The server is needed only to build the database; it is stopped before the unloader runs
		// on the properties file.
		FreshServer.stop();
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			con.createStatement().executeUpdate("insert into maxapps (app, description, originalapp) values ('MYASSET', 'My assets', 'ASSET')");
		}
		File dir = Files.createTempDirectory("unload").toFile();
		File app = new File(dir, "jsp/myasset");
		app.mkdirs();
		Files.write(new File(app, "myasset.jsp").toPath(), ("<%@ taglib uri=\"/psdi\" prefix=\"psdi\" %>\n<psdi:tab id=\"main\" text=\"Asset\">\n"
				+ "<psdi:textinput id=\"assetnum\" label=\"Asset\"/>\n<psdi:textinput id=\"assetnum\" label=\"Again\"/>\n</psdi:tab>\n").getBytes(StandardCharsets.ISO_8859_1));
		File props = new File(dir, "maximo.properties");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(props)) {
			p.store(out, null);
		}
		File rel = new File(dir, "rel.1");
		rel.mkdir();
		String out = new File(rel, "mxversion.xml").getPath();
		new MXUnloader(props.getPath(), new File(dir, "jsp").getPath(), out, "ISO-8859-1");
		String unload = new String(Files.readAllBytes(new File(out).toPath()), StandardCharsets.ISO_8859_1);
		// The folder takes its name from the jsp folder, and origapp comes from the maxapps row
		// inserted above.
		assertTrue(unload, unload.contains("<psdi:Folder name=\"myasset\" origapp=\"ASSET\">"));
		// Only the first tag with id assetnum is kept, so the label Again must not appear in the
		// unload.
		assertTrue(unload, unload.contains("<psdi:textinput id=\"assetnum\" label=\"Asset\"/>") && !unload.contains("Again"));
		String log = new String(Files.readAllBytes(new File(rel, "mxversion_log.xml").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(log, log.contains("<psdi:duplicatetag tagname=\"psdi:textinput\" id=\"assetnum\""));
	}

	@Test
	public void attributeValuesAreWrittenEscaped() {
		MXTag tag = new MXTag();
		tag.attributes = new MXHashtable();
		tag.attributes.put("label", "R&D <\"Vendor\">");
		// &, <, > and the double quote are each escaped, and the value is written after a leading
		// space, inside double quotes.
		assertEquals(" label=\"R&amp;D &lt;&quot;Vendor&quot;&gt;\"", tag.getAttributeValueString());
	}
}
