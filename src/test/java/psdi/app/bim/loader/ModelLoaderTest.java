/*
 * Drives the COBie model loader and exporter against a fresh server. setUp stores the server in a
 * field and inserts project 1 with location prefix AB under location CAMPUS, a primary location
 * system and import session 7. load writes the COBie sheets as CSV files into a temporary folder
 * and runs ModelLoader on its own thread until it finishes. Export tests then insert a further
 * session, run ModelExporter the same way, open the xlsx workbook it attaches with Apache POI and
 * compare the read-back cells. The rows and cell helpers flatten query results and sheet cells
 * into strings so each check is one string comparison.
 */
package psdi.app.bim.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import psdi.app.bim.parser.cobie.BIMProjectParser;
import psdi.app.bim.parser.cobie.BasicIdFactory;
import psdi.app.bim.parser.cobie.InputFile;
import psdi.app.bim.project.BIMProjectRemote;
import psdi.app.bim.project.BIMSessionRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;

public class ModelLoaderTest {
	/**
	 * A new folder is made for each test to hold the CSV sheets and is removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by setUp and used by con, load and the export helpers.
	 */
	private MXServer server;

	@Before
	public void setUp() throws Exception {
		server = FreshServer.start();
		try (Statement st = con().createStatement()) {
			// Prefix AB with prefix sequence 1 makes the generated keys run AB0000000001,
			// AB0000000002 and onward; CAMPUS is the location the facility is placed under.
			st.executeUpdate("insert into bimproject (bimprojectid, projectname, siteid, orgid, parentloc, locationprefix, prefixseq) values (1, 'Clinic', 'BEDFORD', 'EAGLENA', 'CAMPUS', 'AB', 1)");
			st.executeUpdate("insert into locsystem (locsystemid, systemid, siteid, orgid, primarysystem) values (1, 'PRIMARY', 'BEDFORD', 'EAGLENA', 1)");
			st.executeUpdate("insert into locations (locationsid, location, siteid, orgid, description) values (1, 'CAMPUS', 'BEDFORD', 'EAGLENA', 'Campus')");
			st.executeUpdate("insert into locancestor (locancestorid, location, ancestor, systemid, siteid) values (1, 'CAMPUS', 'CAMPUS', 'PRIMARY', 'BEDFORD')");
			st.executeUpdate("insert into bimsession (bimsessionid, bimprojectid, sessiontype) values (7, 1, 2)");
		}
		// Commits only when auto-commit is off, so the setup rows are committed before the loader,
		// on another thread, reads them.
		if (!con().getAutoCommit()) con().commit();
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	private Connection con() throws Exception {
		return server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
	}

	/**
	 * Joins columns with '|' and ends each row with ';'; a null column appears as the text null,
	 * so the Pump 1 asset, which has no parent, ends in C-1|null;.
	 */
	private String rows(String sql) throws Exception {
		StringBuilder b = new StringBuilder();
		try (Statement st = con().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) b.append(i == 1 ? "" : "|").append(rs.getString(i));
				b.append(';');
			}
		}
		return b.toString();
	}

	private File sheet(String name, String text) throws Exception {
		// The name is Clinic_ plus the sheet name plus .csv, written as UTF-8.
		File f = new File(tmp.getRoot(), "Clinic_" + name + ".csv");
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** A COBie model (facility, floor, space, type, two components assembled, a zone) loads as locations under the owning
	 * location, a product, assets and a zone system. */
	@Test
	public void cobieModelLoads() throws Exception {
		ModelLogger log = load();

		assertEquals(log.getLines().toString(), 0, log.getErrorCount());
		assertTrue(log.isComplete());
		// Keys follow load order from the prefix: facility 1, floor 2, space 3, the two components
		// 4 and 5, and the zone system 6.
		assertEquals("AB0000000001|FACILITY|Clinic;AB0000000002|FLOOR|Level 1;AB0000000003|SPACE|101;",
				rows("select location, bimusage, description from locations where bimusage is not null order by location"));
		// The space has ancestor rows for itself, its floor, the facility and CAMPUS, so the model
		// hangs under the owning location in the primary system.
		assertEquals("AB0000000003|AB0000000001;AB0000000003|AB0000000002;AB0000000003|AB0000000003;AB0000000003|CAMPUS;",
				rows("select location, ancestor from locancestor where location = 'AB0000000003' and systemid = 'PRIMARY' order by ancestor"));
		assertEquals("BIM000000000|Pump Type A|P-100|1500|T-1;", rows("select productid, name, modelnumber, cast(replacementcost as int), modelid from bimproduct"));
		// Motor 1 gets Pump 1 (AB0000000004) as parent from the Assembly sheet, and both take the
		// product and replacement cost of Pump Type A.
		assertEquals("AB0000000004|Pump 1|AB0000000003|BIM000000000|SN1|1500|C-1|null;AB0000000005|Motor 1|AB0000000003|BIM000000000|SN2|1500|C-2|AB0000000004;",
				rows("select assetnum, description, location, productid, serialnum, cast(replacecost as int), modelid, parent from asset order by assetnum"));
		assertEquals("AB0000000006|Zone A|0;", rows("select systemid, description, primarysystem from locsystem where systemid <> 'PRIMARY'"));
		// The zone system holds the facility as its top node with one child, and space 101
		// directly under it, without the floor.
		assertEquals("AB0000000001|null|1;AB0000000003|AB0000000001|0;", rows("select location, parent, children from lochierarchy where systemid = 'AB0000000006' order by location"));
		// The Facility sheet's units are stored in upper case: feet becomes FEET.
		assertEquals("AB0000000001|FEET|SQUAREFEET|USD;", rows("select facility, linearunits, areaunits, currencycode from bimsession"));
	}

	/** An attribute row goes to the item its SheetName and RowName give, whatever its own ExtIdentifier. */
	@Test
	public void attributeGoesToItsItem() throws Exception {
		// Runs the parser alone, without ModelLoader, on two sheets.
		BIMProjectParser parser = new BIMProjectParser(new ProgressLoggerBase<Object>("bimimport"), new BasicIdFactory());
		parser.addFile(new InputFile(new FileInputStream(sheet("Component", "Name,TypeName\nPump 1,Pump Type A\n")), "Component"));
		// A-1 matches no item, so only SheetName Component and RowName Pump 1 can route the value
		// 40 to the component.
		parser.addFile(new InputFile(new FileInputStream(sheet("Attribute", "Name,SheetName,RowName,Value,ExtIdentifier\nFlow,Component,Pump 1,40,A-1\n")), "Attribute"));
		parser.execute();
		assertEquals("40", parser.getPage("COMPONENT").getItem("Pump 1").getAttribute("Flow").getValue());
	}

	/** Loads the model of cobieModelLoads (session 7). */
	private ModelLogger load() throws Exception {
		List<File> sheets = new ArrayList<File>();
		sheets.add(sheet("Facility", "Name,CreatedOn,LinearUnits,AreaUnits,VolumeUnits,CurrencyUnit,ExternalFacilityIdentifier\n"
				+ "Clinic,2024-05-01T10:00:00,feet,squarefeet,cubicfeet,USD,F-1\n"));
		sheets.add(sheet("Floor", "Name,Category,ExtIdentifier\nLevel 1,Floor,L-1\n"));
		sheets.add(sheet("Space", "Name,FloorName,Description,ExtIdentifier\n101,Level 1,Office,S-1\n"));
		sheets.add(sheet("Type", "Name,Description,ModelNumber,ReplacementCost,ExtIdentifier\nPump Type A,Circulation pump,P-100,1500,T-1\n"));
		sheets.add(sheet("Component", "Name,TypeName,Space,SerialNumber,InstallationDate,TagNumber,ExtIdentifier\n"
				+ "Pump 1,Pump Type A,101,SN1,2024-04-01,T1,C-1\nMotor 1,Pump Type A,101,SN2,,T2,C-2\n"));
		sheets.add(sheet("Zone", "Name,SpaceNames\nZone A,101\n"));
		sheets.add(sheet("Assembly", "Name,SheetName,ParentName,ChildNames,AssemblyType\nPump set,Component,Pump 1,Motor 1,Fixed\n"));
		BIMProjectRemote project = (BIMProjectRemote) server.getMboSet("BIMPROJECT", server.getSystemUserInfo()).getMbo(0);
		ModelLogger log = new ModelLogger(server.getSystemUserInfo(), 7, "bimimport");
		ModelLoader loader = new ModelLoader(new Factory(sheets), project, new ModelLoaderOptions(3), log, 2);
		// The logger is given the loader before the thread starts.
		log.setLoader(loader);
		Thread run = new Thread(loader);
		run.start();
		// join waits until the load ends, so the logger's error count and lines are final when it
		// is returned.
		run.join();
		return log;
	}

	/** The loaded model exports back to a COBie workbook (session 8, ids of the records): its sheets hold the rows. */
	@Test
	public void loadedModelExports() throws Exception {
		assertEquals(0, load().getErrorCount());
		try (Statement st = con().createStatement()) {
			// Session 8, sessiontype 4, carries linearunits FEET, which the Facility sheet's
			// LinearUnits cell shows.
			st.executeUpdate("insert into bimsession (bimsessionid, bimprojectid, sessiontype, siteid, orgid, exportidtype, linearunits) values (8, 1, 4, 'BEDFORD', 'EAGLENA', 2, 'FEET')");
		}
		if (!con().getAutoCommit()) con().commit();
		MboSetRemote sessions = server.getMboSet("BIMSESSION", server.getSystemUserInfo());
		sessions.setWhere("bimsessionid = 8");
		ModelLogger log = new ModelLogger(server.getSystemUserInfo(), 8, "bimimport");
		// AB0000000001 is the facility location the export starts from.
		ModelExporter exporter = new ModelExporter((BIMSessionRemote) sessions.getMbo(0), "AB0000000001", new ModelLoaderOptions(3), log);
		Thread run = new Thread(exporter::run);
		run.start();
		run.join();

		assertEquals(log.getLines().toString(), 0, log.getErrorCount());
		assertTrue(log.isComplete());
		// The workbook name joins site, location prefix and session id: BEDFORD, AB and 8.
		File file = new File(new AttachmentMgr().getPathForDocType("Attachments"), "BEDFORD_AB_8.xlsx");
		// A single doclinks row attaches the workbook to the project under its file path.
		assertEquals("Clinic|BIMPROJECT|Attachments|" + file.getPath() + ";", rows("select document, ownertable, doctype, urlname from doclinks"));
		StringBuilder b = new StringBuilder();
		try (FileInputStream in = new FileInputStream(file); XSSFWorkbook book = new XSSFWorkbook(in)) {
			// Row 0 holds the headers and is skipped; each data row adds sheet name, first cell
			// and the FloorName, TypeName, Space, SpaceNames and LinearUnits cells with no
			// separator, so a component yields Pump Type A101.
			for (Sheet sheet : book)
				for (Row row : sheet)
					if (row.getRowNum() > 0)
						b.append(sheet.getSheetName()).append(':').append(row.getCell(0).getStringCellValue()).append('|').append(cell(sheet, row, "FloorName"))
								.append(cell(sheet, row, "TypeName")).append(cell(sheet, row, "Space")).append(cell(sheet, row, "SpaceNames"))
								.append(cell(sheet, row, "LinearUnits")).append(';');
		} finally {
			// The workbook is deleted even when reading it fails, so it does not stay in the
			// attachments folder.
			file.delete();
		}
		// the creating user's contact (the system user has no e-mail or person record) is an empty Contact row
		assertEquals("Facility:Clinic|FEET;Floor:Level 1|;Space:101|Level 1;Component:Pump 1|Pump Type A101;Component:Motor 1|Pump Type A101;"
				+ "Type:Pump Type A|;Zone:Zone A|101;Contact:|;", b.toString());
	}

	/** Under floor-id option 5 a space names the floor it stands on by the name the Floor sheet gives that floor. */
	@Test
	public void spaceNamesItsFloorUnderFloorIdOption5() throws Exception {
		assertEquals(0, load().getErrorCount());
		ModelLoaderOptions options = new ModelLoaderOptions(3);
		// With option 5 the floor comes out as its location key AB0000000002, not as Level 1, and
		// the space's FloorName matches it.
		options.setFloorIdConfig(5);
		assertEquals("Floor:AB0000000002|;Space:101|AB0000000002;", floorsAndSpaces(options));
	}

	/** A floor without a description is named by its location key, and its spaces name it so. */
	@Test
	public void spaceNamesItsFloorWithoutDescription() throws Exception {
		assertEquals(0, load().getErrorCount());
		try (Statement st = con().createStatement()) {
			// Removes the floor's description after the load; the commit below makes it visible to
			// the export.
			st.executeUpdate("update locations set description = null where location = 'AB0000000002'");
		}
		if (!con().getAutoCommit()) con().commit();
		assertEquals("Floor:AB0000000002|;Space:101|AB0000000002;", floorsAndSpaces(new ModelLoaderOptions(3)));
	}

	/** Exports the loaded model (session 9) and answers its Floor and Space rows: name and FloorName. */
	private String floorsAndSpaces(ModelLoaderOptions options) throws Exception {
		try (Statement st = con().createStatement()) {
			// Session 9 carries no linearunits; only its Floor and Space sheets are read.
			st.executeUpdate("insert into bimsession (bimsessionid, bimprojectid, sessiontype, siteid, orgid, exportidtype) values (9, 1, 4, 'BEDFORD', 'EAGLENA', 2)");
		}
		if (!con().getAutoCommit()) con().commit();
		MboSetRemote sessions = server.getMboSet("BIMSESSION", server.getSystemUserInfo());
		sessions.setWhere("bimsessionid = 9");
		ModelLogger log = new ModelLogger(server.getSystemUserInfo(), 9, "bimimport");
		Thread run = new Thread(new ModelExporter((BIMSessionRemote) sessions.getMbo(0), "AB0000000001", options, log)::run);
		run.start();
		run.join();

		assertEquals(log.getLines().toString(), 0, log.getErrorCount());
		File file = new File(new AttachmentMgr().getPathForDocType("Attachments"), "BEDFORD_AB_9.xlsx");
		StringBuilder b = new StringBuilder();
		try (FileInputStream in = new FileInputStream(file); XSSFWorkbook book = new XSSFWorkbook(in)) {
			// Only the Floor and Space sheets are read; any other sheet in the workbook is
			// ignored.
			for (String name : new String[] { "Floor", "Space" })
				for (Row row : book.getSheet(name))
					if (row.getRowNum() > 0)
						b.append(name).append(':').append(row.getCell(0).getStringCellValue()).append('|').append(cell(book.getSheet(name), row, "FloorName")).append(';');
		} finally {
			file.delete();
		}
		return b.toString();
	}

	/**
	 * Finds the column whose header in row 0 equals the given name and returns that cell's text
	 * from the row, or "" when the sheet has no such column, as FloorName on the Component sheet.
	 */
	private static String cell(Sheet sheet, Row row, String column) {
		for (Cell c : sheet.getRow(0))
			if (c.getStringCellValue().equals(column))
				return row.getCell(c.getColumnIndex()).getStringCellValue();
		return "";
	}
}
