/*
 * Checks that WOHierarchyEventFilter.filterEvent returns true only for a child work order marked
 * changebyparent. The test creates the workorder table if it is missing and a CHILDREN
 * relationship from a work order to its children. It then inserts WO1 with children WO2
 * (changebyparent 1) and WO3 (0) and calls the filter on each.
 */
package psdi.iface.app.wo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.iface.mic.PublishInfo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** A work order changed by its parent is not published on its own through a self-referencing structure. */
public class WOHierarchyEventFilterTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void childChangedByParentIsSkipped() throws Exception {
		FreshServer.start();
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			// "if not exists" lets this run whether or not the seeded schema already has the table
			// and column.
			s.execute("create table if not exists workorder (workorderid bigint not null primary key, wonum varchar(25) not null, parent varchar(25))");
			s.execute("alter table workorder add column if not exists changebyparent smallint default 0");
			// :wonum binds to the parent record's wonum, so the relationship finds WO2 and WO3 for
			// WO1.
			s.execute("insert into maxrelationship (parent, name, child, whereclause) values ('WORKORDER', 'CHILDREN', 'WORKORDER', 'parent = :wonum')");
			s.execute("insert into workorder (workorderid, wonum, parent, changebyparent) values (1, 'WO1', null, 0)");
			s.execute("insert into workorder (workorderid, wonum, parent, changebyparent) values (2, 'WO2', 'WO1', 1)");
			s.execute("insert into workorder (workorderid, wonum, parent, changebyparent) values (3, 'WO3', 'WO1', 0)");
		}
		WOHierarchyEventFilter filter = new WOHierarchyEventFilter(new PublishInfo("MXWOInterface", "MXWO"));
		MboSetRemote wos = MXServer.getMXServer().getMboSet("WORKORDER", MXServer.getMXServer().getSystemUserInfo());
		wos.setWhere("wonum = 'WO1'");
		MboRemote top = wos.moveFirst();
		// false means the top work order is not filtered.
		assertFalse(filter.filterEvent(top));
		MboSetRemote children = top.getMboSet("CHILDREN");
		// Sorting by wonum makes index 0 WO2 and index 1 WO3.
		children.setOrderBy("wonum");
		assertEquals("WO2", children.moveFirst().getString("wonum"));
		assertTrue(filter.filterEvent(children.getMbo(0)));
		assertFalse(filter.filterEvent(children.getMbo(1)));
	}
}
