/*
 * Each test registers an MXASSET structure and an outbound interface row, clears its own output
 * directory, and builds a FLATFILE end point with FILEDIR and FLATFILESEP. The first test adds no
 * text qualifier and the second sets TEXTQUALIFIER. A metadata map with the interface name,
 * destination and column list goes to invoke together with a one-record publish message. The
 * resulting file is then read back line by line.
 */
package psdi.iface.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import psdi.iface.mic.MaxEndPointInfo;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** A flat-file end point writes an outbound message as a .dat file: a header line (destination, channel, action,
 * language), the column line, then one row per record, separated by the end point's separator, values holding it quoted. */
public class FlatFileHandlerTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void writesTheMessageAsADatFileForTheEndPoint() throws Exception {
		FreshServer.start();
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into maxintobjdetail (intobjectname, objectname, objectorder) values ('MXASSET', 'ASSET', 1)");
			s.execute("insert into maxifaceout (ifacename, intpointname) values ('MXASSETINTERFACE', 'MXASSET')");
		}
		File dir = new File("target/flatfile-test");
		dir.mkdirs();
		// The directory is emptied so the file count afterwards is exactly what invoke wrote.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		// The arguments are the end point name, its handler type, and the handler class.
		MaxEndPointInfo endPoint = new MaxEndPointInfo("FLATOUT", "FLATFILE", FlatFileHandler.class.getName());
		endPoint.addProperty("FILEDIR", dir.getPath());
		endPoint.addProperty("FLATFILESEP", "|");
		Map<String, Object> meta = new HashMap<String, Object>();
		// INTERFACE becomes the file name prefix, as in "MXASSETInterface_….dat", and the header's
		// second field.
		meta.put("INTERFACE", "MXASSETInterface");
		meta.put("destination", "EXTSYS1");
		// COLUMNS_HEADER gives both the column line and the order of values in each record line.
		meta.put(FlatFileHandler.COLUMNS_HEADER, Arrays.asList("ASSETNUM", "DESCRIPTION"));
		String xml = "<?xml version=\"1.0\"?><PublishMXASSET transLanguage=\"EN\"><MXASSETSet>"
				+ "<ASSET action=\"Add\"><ASSETNUM>P-100</ASSETNUM><DESCRIPTION>Pump|north</DESCRIPTION></ASSET></MXASSETSet></PublishMXASSET>";

		// invoke returns null for this end point.
		assertNull(new FlatFileHandler(endPoint).invoke(meta, xml.getBytes(StandardCharsets.UTF_8)));

		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().startsWith("MXASSETInterface_") && files[0].getName().endsWith(".dat"));
		List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
		assertEquals(3, lines.size());
		// The header holds the destination, the interface, the record's action attribute, and the
		// transLanguage of the root element.
		assertEquals("EXTSYS1|MXASSETInterface|Add|EN", lines.get(0));
		// "Pump|north" contains the separator and is wrapped in double quotes; P-100 is written as
		// is.
		assertEquals(Arrays.asList("ASSETNUM|DESCRIPTION", "P-100|\"Pump|north\""), lines.subList(1, 3));
	}

	@Test
	public void aPipeQualifierWrapsAValueHoldingTheSeparator() throws Exception {
		FreshServer.start();
		DBManager db = MXServer.getMXServer().getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into maxintobjdetail (intobjectname, objectname, objectorder) values ('MXASSET', 'ASSET', 1)");
			s.execute("insert into maxifaceout (ifacename, intpointname) values ('MXASSETINTERFACE', 'MXASSET')");
		}
		File dir = new File("target/flatfile-test-qualifier");
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		MaxEndPointInfo endPoint = new MaxEndPointInfo("FLATOUT", "FLATFILE", FlatFileHandler.class.getName());
		endPoint.addProperty("FILEDIR", dir.getPath());
		// A comma separates values here, and TEXTQUALIFIER sets "|" as the wrapping character.
		endPoint.addProperty("FLATFILESEP", ",");
		endPoint.addProperty("TEXTQUALIFIER", "|");
		Map<String, Object> meta = new HashMap<String, Object>();
		meta.put("INTERFACE", "MXASSETInterface");
		meta.put("destination", "EXTSYS1");
		meta.put(FlatFileHandler.COLUMNS_HEADER, Arrays.asList("ASSETNUM", "DESCRIPTION"));
		String xml = "<?xml version=\"1.0\"?><PublishMXASSET transLanguage=\"EN\"><MXASSETSet>"
				+ "<ASSET action=\"Add\"><ASSETNUM>P-100</ASSETNUM><DESCRIPTION>Pump,north</DESCRIPTION></ASSET></MXASSETSet></PublishMXASSET>";

		new FlatFileHandler(endPoint).invoke(meta, xml.getBytes(StandardCharsets.UTF_8));

		// The directory was just emptied, so the only file is the one invoke wrote.
		List<String> lines = Files.readAllLines(dir.listFiles()[0].toPath(), StandardCharsets.UTF_8);
		// The value "Pump,north" holds the comma, so it is wrapped in "|" instead of double
		// quotes.
		assertEquals("P-100,|Pump,north|", lines.get(2));
	}
}
