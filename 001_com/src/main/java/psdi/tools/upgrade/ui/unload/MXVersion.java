package psdi.tools.upgrade.ui.unload;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import psdi.tools.upgrade.ui.util.MXHashtable;
import psdi.tools.upgrade.ui.util.Parser;
import psdi.util.MXProperties;

/**
 * The root of the unload tree: the screen folder (its applications and their .jsp files), read
 * with the database of the properties file (for the applications' original names).
 */
public class MXVersion extends MXUnloadTag {
	public MXVersion(String propFileName, Parser parser, String folder) throws Exception {
		Properties p;
		try (InputStream in = new FileInputStream(propFileName)) {
			p = MXProperties.loadProperties(in, false);
		}
		// The driver is loaded only when named; otherwise DriverManager must find one itself.
		if (p.getProperty("mxe.db.driver") != null) {
			Class.forName(p.getProperty("mxe.db.driver"));
		}
		attributes = new MXHashtable();
		// Named after the last part of the folder path.
		attributes.put("name", new File(folder).getName());
		isContainer = Boolean.TRUE;
		this.parser = parser;
		// The connection lives only while the folder tree is built and is closed when the
		// constructor returns.
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			addElement(new MXFolder(con, this, parser, new File(folder).getName(), new File(folder)));
		}
	}
}
