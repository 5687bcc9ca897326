/*
 * Checks the where clause that the product specification set builds for an attribute search. Setup
 * stores three products of classification C1 whose COLOR values are RED, DARKRED and BLUE. A
 * helper builds the clause, appends it to the product set's own condition and counts the matches,
 * once with the default setting and once after ISEXACTVALUESEARCH is set to 1.
 */
package psdi.app.bim.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;

public class BIMProductBaseSpecSetTest {
	private MXServer server;

	@Before
	public void setUp() throws Exception {
		server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (Statement st = con.createStatement()) {
			st.executeUpdate("insert into bimproduct (productid, orgid, classstructureid) values (1, 'EAGLENA', 'C1'), (2, 'EAGLENA', 'C1'), (3, 'EAGLENA', 'C1')");
			st.executeUpdate("insert into bimproductbasespec (productid, orgid, classstructureid, assetattrid, alnvalue) values"
					+ " (1, 'EAGLENA', 'C1', 'COLOR', 'RED'), (2, 'EAGLENA', 'C1', 'COLOR', 'DARKRED'), (3, 'EAGLENA', 'C1', 'COLOR', 'BLUE')");
		}
		if (!con.getAutoCommit())
			con.commit();
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/**
	 * The spec set is tied to the product set before the clause is built. The returned text must
	 * refer to BIMPRODUCT under alias a, and it is appended straight after the org condition, so
	 * it has to start with its own connective.
	 */
	private int productsMatching() throws Exception {
		MboSetRemote products = server.getMboSet("BIMPRODUCT", server.getSystemUserInfo());
		BIMProductBaseSpecSet specs = (BIMProductBaseSpecSet) server.getMboSet("BIMPRODUCTBASESPEC", server.getSystemUserInfo());
		specs.setAttributesSearchMboSet(products);
		// One search row for classification C1: an attribute condition, a value condition, an
		// empty third entry and type ALN.
		String where = specs.whereClauseOnAttrAndValues(new String[][] { { "assetattrid = 'COLOR'", "alnvalue) like '%RED%'", null, "ALN" } }, "C1");
		assertTrue(where, where.contains("from BIMPRODUCT a"));
		products.setWhere("orgid = 'EAGLENA'" + where);
		// reset() applies the new where clause before count() runs.
		products.reset();
		return products.count();
	}

	/** Products are found by their specification values: contains-search by default, exact value with ISEXACTVALUESEARCH. */
	@Test
	public void findsProductsBySpecificationValue() throws Exception {
		// A contains-search on RED matches RED and DARKRED, so 2 of the 3 products.
		assertEquals(2, productsMatching());

		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (Statement st = con.createStatement()) {
			st.executeUpdate("update maxvars set varvalue = '1' where varname = 'ISEXACTVALUESEARCH'");
		}
		if (!con.getAutoCommit())
			con.commit();
		// With exact search only the product whose value is RED matches.
		assertEquals(1, productsMatching());
	}
}
