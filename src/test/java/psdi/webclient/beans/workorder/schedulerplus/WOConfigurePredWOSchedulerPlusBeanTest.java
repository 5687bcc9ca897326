/*
 * Seeds a work order and four WOTASKRELATION links, then builds the bean through anonymous
 * subclasses that set its fields directly. The DataBean gets the WORKORDER set filtered to P100 as
 * its mboSetRemote, and the predecessor bean gets that DataBean as its parent. The test then asks
 * the bean which registers are linked to A1.
 */
package psdi.webclient.beans.workorder.schedulerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.beans.DataBean;

/** The predecessor dialog bean on the started server: the work orders already linked to one through WOTASKRELATION, chains and loops followed once. */
public class WOConfigurePredWOSchedulerPlusBeanTest {
	private WOConfigurePredWOSchedulerPlusBean bean;

	@Before
	public void setUp() throws Exception {
		MXServer server = FreshServer.start("mxe.server.caches=");
		Properties p = FreshServer.shippedProperties();
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			con.createStatement().executeUpdate("insert into workorder (workorderid, wonum, siteid) values (9001, 'P100', 'S1')");
			// Each pair is wonum then predwonum. A2, A3 and B9 each have A1 as predecessor, and A1
			// has A3, so A1, A2 and A3 form a loop that must be followed only once.
			String[][] links = { { "A2", "A1" }, { "A3", "A2" }, { "A1", "A3" }, { "B9", "A1" } };
			int id = 9100;
			for (String[] l : links) {
				// id++ gives the four rows the ids 9100 to 9103.
				con.createStatement().executeUpdate("insert into wotaskrelation (wotaskrelationid, wonum, predwonum) values (" + id++ + ", '" + l[0] + "', '" + l[1] + "')");
			}
		}
		final MboSetRemote wos = server.getMboSet("WORKORDER", server.getSystemUserInfo());
		wos.setWhere("wonum = 'P100'");
		final DataBean parentBean = new DataBean() {
			{
				mboSetRemote = wos;
			}
		};
		bean = new WOConfigurePredWOSchedulerPlusBean() {
			{
				parent = parentBean;
			}
		};
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	@Test
	public void collectsTheLinkedWorkOrdersOnce() throws Exception {
		// The result is a quoted, comma-separated list in the order A2, A3, B9, with each wonum
		// once despite the loop. A wonum with no link gives null rather than an empty list.
		assertEquals("'A2','A3','B9'", bean.getAllLinkedRegisters("A1", null).toString());
		assertNull(bean.getAllLinkedRegisters("NONE", null));
	}
}
