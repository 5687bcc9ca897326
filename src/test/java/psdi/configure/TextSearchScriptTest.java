/*
 * Tests that two DB2 text-search tools refuse to run against the test server's database:
 * TextSearchScript at setup, ToggleDB2TextSearch only once process() is called. Each tool gets a
 * fresh parameter map naming a properties folder and a log folder.
 */
package psdi.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;
import psdi.tools.ToggleDB2TextSearch;

/** The DB2 text search tools, set up as shell tools (-k properties folder, -d log folder), refuse another database. */
public class TextSearchScriptTest {
	@Before
	public void setUp() throws Exception {
		FreshServer.start("mxe.server.caches=");
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	private HashMap<String, String> params() {
		// The log folder is created first, so it exists before the tool's setup reads the
		// parameters.
		new java.io.File("target/tools-test/log").mkdirs();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-k", "001_com/src/main/resources");
		params.put("-d", "target/tools-test/log");
		return params;
	}

	@Test
	public void refusedOnADatabaseThatIsNotDb2() throws Exception {
		TextSearchScript script = new TextSearchScript();
		try {
			script.setup(params());
			fail("TextSearchScript must refuse this database");
		} catch (Exception e) {
			assertEquals("TextSearchScript is used only for DB2", e.getMessage());
		}
		// endProcess(true) is still called after the refusal, closing this tool before the next
		// one is set up.
		script.endProcess(true);
		ToggleDB2TextSearch toggle = new ToggleDB2TextSearch();
		toggle.setup(params());
		try {
			toggle.process();
			fail("ToggleDB2TextSearch must refuse this database");
		} catch (Exception e) {
			assertEquals("This utility is for DB2 only.", e.getMessage());
		}
		toggle.endProcess(true);
	}
}
