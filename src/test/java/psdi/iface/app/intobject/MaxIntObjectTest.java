/*
 * Checks how saving an object structure (MAXINTOBJECT) fills derived columns, on a server whose
 * scripts include the structure schema and seed. The first test builds a four-object tree with
 * detail records, saves it, and reads processorder back with SQL. The second inserts a
 * flat-supported structure directly and saves it through the business object. It reads
 * aliasconflict before and after alias rows rename the columns involved. Each test starts its own
 * server, and @After stops it.
 */
package psdi.iface.app.intobject;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** Object structures (maxobject MAXINTOBJECT): saving numbers the objects' process order from the structure tree, and a
 * flat-supported structure flags a column name that two of its objects share. */
public class MaxIntObjectTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/** The server, with the object structure rows (db/mbo-*.sql). */
	private static void start() throws Exception {
		String scripts = FreshServer.shippedProperties().getProperty("mxe.db.scripts");
		// When the shipped script list already loads the seed, the server starts as shipped;
		// otherwise the schema and seed scripts are appended, so the structure tables exist either
		// way.
		if (scripts.contains("mbo-seed")) {
			FreshServer.start();
		} else {
			FreshServer.start("mxe.db.scripts=" + scripts + ",db/mbo-schema.sql,db/mbo-seed.sql");
		}
	}

	private static Connection con() throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		return db.getConnection(db.getSystemConnectionKey());
	}

	private static MboSetRemote structures(String name) throws Exception {
		MboSetRemote set = MXServer.getMXServer().getMboSet("MAXINTOBJECT", MXServer.getMXServer().getSystemUserInfo());
		// The name goes straight into the where clause, and reset makes the set query again with
		// it.
		set.setWhere("intobjectname = '" + name + "'");
		set.reset();
		return set;
	}

	/**
	 * objectid identifies a node, parentobjid holds its parent's objectid (0 for the root), and
	 * objectorder ranks siblings.
	 */
	private static void detail(MboSetRemote details, String object, int id, int parent, int order) throws Exception {
		MboRemote d = details.add();
		d.setValue("objectname", object);
		d.setValue("objectid", id);
		d.setValue("parentobjid", parent);
		d.setValue("objectorder", order);
	}

	@Test
	public void savingAStructureNumbersItsObjectsDepthFirstByObjectOrder() throws Exception {
		start();
		MboSetRemote set = structures("MXTEST");
		MboRemote os = set.add();
		os.setValue("intobjectname", "MXTEST");
		os.setValue("usewith", "INTEGRATION");
		MboSetRemote details = os.getMboSet("MAXINTOBJDETAIL");
		// Tree: ASSET (id 1) is the root with children WORKORDER (order 2) and ASSETMETER (order
		// 3), and WPMATERIAL sits under WORKORDER.
		detail(details, "ASSET", 1, 0, 1);
		detail(details, "ASSETMETER", 2, 1, 3);
		detail(details, "WORKORDER", 3, 1, 2);
		detail(details, "WPMATERIAL", 4, 3, 4);
		set.save();
		StringBuilder order = new StringBuilder();
		try (Statement s = con().createStatement();
				ResultSet rs = s.executeQuery("select objectname, processorder from maxintobjdetail where intobjectname = 'MXTEST' order by processorder")) {
			while (rs.next()) {
				order.append(rs.getString(1)).append('=').append(rs.getInt(2)).append(' ');
			}
		}
		// Depth first by objectorder: ASSET first, then WORKORDER (order 2 before 3), then its
		// child WPMATERIAL, and ASSETMETER last, giving 1 to 4.
		assertEquals("ASSET=1 WORKORDER=2 WPMATERIAL=3 ASSETMETER=4 ", order.toString());
	}

	@Test
	public void aFlatStructureFlagsAColumnTwoObjectsShareUntilOneHasAnAlias() throws Exception {
		start();
		try (Statement s = con().createStatement()) {
			// The structure is inserted with flatsupported 1 and aliasconflict 0, so any 1 read
			// later was set by the save.
			s.execute("insert into maxintobject (maxintobjectid, intobjectname, usewith, userdefined, configurable, flatsupported, aliasconflict) values (10, 'MXFLAT', 'INTEGRATION', 1, 1, 1, 0)");
			s.execute("insert into maxintobjdetail (intobjectname, objectname, objectorder, objectid, parentobjid, maxintobjdetailid) values ('MXFLAT', 'ASSET', 1, 1, 0, 10)");
			s.execute("insert into maxintobjdetail (intobjectname, objectname, objectorder, objectid, parentobjid, parentobjname, maxintobjdetailid) values ('MXFLAT', 'ASSETMETER', 2, 2, 1, 'ASSET', 11)");
		}
		MboSetRemote set = structures("MXFLAT");
		// Changing the description gives the record a change for save to write.
		set.getMbo(0).setValue("description", "Assets and meters");
		set.save();
		// With the two objects still sharing a column name, the save sets the flag to 1.
		assertEquals(1, aliasConflict());

		try (Statement s = con().createStatement()) {
			// The aliases rename ASSETMETER's ASSETNUM and SITEID, and the next save must clear
			// the flag.
			s.execute("insert into maxintobjalias (maxintobjaliasid, intobjectname, objectid, objectname, name, aliasname) values (1, 'MXFLAT', 2, 'ASSETMETER', 'ASSETNUM', 'METERASSETNUM')");
			s.execute("insert into maxintobjalias (maxintobjaliasid, intobjectname, objectid, objectname, name, aliasname) values (2, 'MXFLAT', 2, 'ASSETMETER', 'SITEID', 'METERSITEID')");
		}
		set = structures("MXFLAT");
		set.getMbo(0).setValue("description", "Assets and their meters");
		set.save();
		assertEquals(0, aliasConflict());
	}

	private static int aliasConflict() throws Exception {
		try (Statement s = con().createStatement();
				ResultSet rs = s.executeQuery("select aliasconflict from maxintobject where intobjectname = 'MXFLAT'")) {
			// The structure row is expected to exist; the result of next is not checked.
			rs.next();
			return rs.getInt(1);
		}
	}
}
