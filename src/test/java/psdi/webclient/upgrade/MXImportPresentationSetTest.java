/*
 * Writes a two-presentation XML file to a temp file, runs MXImportPresentationSet.main with the
 * shipped properties and that file, then reads the MAXPRESENTATION rows back through JDBC. Each
 * presentation is stored under its id in upper case. The asset row is checked to hold only the
 * newly imported page, and the myimport row is checked to start with an XML declaration.
 */
package psdi.webclient.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;

/** MXImportPresentationSet -p<properties> -f<file> as its main runs it: the text goes through the locked dummy row's CLOB into MAXPRESENTATION. */
public class MXImportPresentationSetTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	@Test
	public void importWritesEachApplicationIntoMaxpresentation() throws Exception {
		FreshServer.start("mxe.server.caches=");
		File file = File.createTempFile("presentationset", ".xml");
		Files.write(file.toPath(), ("<presentationset><presentation id=\"myimport\" mboname=\"ASSET\"><page id=\"mainrec\"/></presentation>"
			+ "<presentation id=\"asset\" mboname=\"ASSET\"><page id=\"changed\"/></presentation></presentationset>").getBytes(StandardCharsets.UTF_8));
		MXImportPresentationSet.main(new String[] { "-p001_com/src/main/resources/maximo.properties", "-f" + file });
		Properties p = FreshServer.shippedProperties();
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
			 ResultSet rs = con.createStatement().executeQuery("select app, presentation from maxpresentation where app in ('MYIMPORT', 'ASSET') order by app")) {
			rs.next();
			assertEquals("ASSET", rs.getString(1));
			assertTrue(rs.getString(2), rs.getString(2).contains("<page id=\"changed\"/>") && !rs.getString(2).contains("mainrec"));
			rs.next();
			assertEquals("MYIMPORT", rs.getString(1));
			// The stored MYIMPORT text begins with an XML declaration that the input file does not
			// contain.
			assertTrue(rs.getString(2), rs.getString(2).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") && rs.getString(2).contains("<page id=\"mainrec\"/>"));
		}
	}
}
