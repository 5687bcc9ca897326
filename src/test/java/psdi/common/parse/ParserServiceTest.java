/*
 * Tests the PARSER service looked up from a server started without caches and with the
 * SQL-injection check switched on. Conditions are evaluated against the maxadmin MAXUSER record:
 * bound attributes, the SQL function with a where clause, and where clauses that the check
 * refuses.
 */
package psdi.common.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** The PARSER service of the started server: expressions, the SQL where clause it falls back to, the SQL-injection check. */
public class ParserServiceTest {
	private ParserService parser;
	private MboRemote user;

	@Before
	public void setUp() throws Exception {
		Properties p = FreshServer.shippedProperties();
		// mxe.condition.checksqlinjection=1 enables the check the second test relies on; the
		// script list comes from tools4Scripts.
		MXServer server = FreshServer.start("mxe.server.caches=", "mxe.condition.checksqlinjection=1",
				"mxe.db.scripts=" + tools4Scripts(p));
		parser = (ParserService) server.lookup("PARSER");
		MboSetRemote users = server.getMboSet("MAXUSER", server.getSystemUserInfo());
		users.setWhere("loginid = 'maxadmin'");
		user = users.getMbo(0);
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	@Test
	public void evaluatesExpressionsAndWhereClausesOnTheRecord() throws Exception {
		assertTrue(parser.getBoolean(":status = 'ACTIVE'", user));
		assertFalse(parser.getBoolean(":status = 'INACTIVE'", user));
		// Doubled quotes inside the literal stand for one quote, giving the clause loginid =
		// 'maxadmin'.
		assertTrue(parser.getBoolean("SQL('maxuser', 'loginid = ''maxadmin''')", user));
		assertEquals(0, parser.getNodeDataType("SQL('maxuser', '1=1')"));
	}

	@Test
	public void refusesAWhereClauseThatEndsTheStatementOrItsBracket() throws Exception {
		// A semicolon inside a quoted literal is allowed; the clause evaluates true through or
		// 1=1.
		assertTrue(parser.getBoolean(":loginid = 'max;admin' or 1=1", user));
		// A semicolon ending the statement, and a bracket closed before it was opened, are both
		// refused with ConditionInvalid.
		for (String bad : new String[] { ":status = 'ACTIVE'; delete from maxuser", "1=1) or (1=1" }) {
			try {
				parser.getBoolean(bad, user);
				fail(bad);
			} catch (MXApplicationException e) {
				assertEquals("ConditionInvalid", e.getErrorKey());
			}
		}
	}

	/** The shipped scripts, with this area's tables and rows when the shipped list lacks them. */
	static String tools4Scripts(Properties p) {
		String s = p.getProperty("mxe.db.scripts");
		// Appends the tools schema and its seed only when tools-schema is absent, so a list that
		// already has them does not run them twice.
		return s.contains("tools-schema") ? s : s + ",db/tools-schema.sql,db/tools-seed.sql";
	}
}
