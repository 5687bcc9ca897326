/*
 * Runs the model validator over a small set of COBie sheets written as CSV files and checks which
 * tables it changed. Setup adds one BIM project for site BEDFORD. The test writes four sheets
 * whose names share the Clinic_ prefix, wraps them in a factory, and turns on the system-map
 * option before the validator runs.
 */
package psdi.app.bim.loader;

import static org.junit.Assert.assertEquals;

import java.io.File;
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

import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.app.bim.project.BIMProjectRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;

public class ModelValidatorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MXServer server;

	@Before
	public void setUp() throws Exception {
		server = FreshServer.start();
		try (Statement st = con().createStatement()) {
			st.executeUpdate("insert into bimproject (bimprojectid, projectname, siteid, orgid, parentloc, locationprefix, prefixseq) values (1, 'Clinic', 'BEDFORD', 'EAGLENA', 'CAMPUS', 'AB', 1)");
		}
		if (!con().getAutoCommit()) con().commit();
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/**
	 * Each call asks the database manager for the system connection again; setup commits only when
	 * auto-commit is off.
	 */
	private Connection con() throws Exception {
		return server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
	}

	/**
	 * Reads the first column of the first row, so the query must return a row, as count(*) always
	 * does.
	 */
	private long count(String sql) throws Exception {
		try (Statement st = con().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/** Validation creates no location or asset, but with "populate system map" it adds a system map row for an unknown system
	 * (the class comment said the validator creates nothing). */
	@Test
	public void validationAddsOnlySystemMapRows() throws Exception {
		List<File> sheets = new ArrayList<File>();
		// The sheets link by name: the component's Space column names space 101, and the system's
		// ComponentNames column names Pump 1.
		for (String[] s : new String[][] { { "Facility", "Name\nClinic\n" }, { "Space", "Name\n101\n" },
				{ "Component", "Name,Space\nPump 1,101\n" }, { "System", "Name,ComponentNames\nHeating,Pump 1\n" } }) {
			File f = new File(tmp.getRoot(), "Clinic_" + s[0] + ".csv");
			Files.write(f.toPath(), s[1].getBytes(StandardCharsets.UTF_8));
			sheets.add(f);
		}
		ModelLoaderOptions options = new ModelLoaderOptions(3);
		options.setPopulateSystemMap(true);
		// Record 0 is the only project in the set, the row inserted in setup.
		BIMProjectRemote project = (BIMProjectRemote) server.getMboSet("BIMPROJECT", server.getSystemUserInfo()).getMbo(0);
		ProgressLoggerBase<ItemFACILITY> log = new ProgressLoggerBase<ItemFACILITY>("bimimport");

		new ModelValidator(new Factory(sheets), project, options, log).run();

		assertEquals(log.getLines().toString(), 0, log.getErrorCount());
		// Locations and assets are summed so that one check covers both tables.
		assertEquals(0, count("select count(*) from locations") + count("select count(*) from asset"));
		// The system map starts empty, so exactly one row is added for Heating under the project's
		// site.
		assertEquals(1, count("select count(*) from bimsystemmap where cobiesystem = 'Heating' and siteid = 'BEDFORD'"));
	}
}
