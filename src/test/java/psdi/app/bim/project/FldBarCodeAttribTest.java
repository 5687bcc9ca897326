/*
 * Sets attributes on new BIM project and BIM session records, which runs their field classes, and
 * checks which values are accepted, what gets copied into other fields, and which errors are
 * raised. Each test starts its own fresh server and seeds rows through plain SQL on the system
 * connection; stop() shuts the server down after each test. A refused value is expected to raise
 * MXApplicationException with the value in its message.
 */
package psdi.app.bim.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** A field class named by maxattribute.classname runs when its attribute is set: the bar-code attribute of a BIM project. */
public class FldBarCodeAttribTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void barCodeAttributeMustBeAPlainTextAttributeOfAsset() throws Exception {
		// The server is started inside each test, so each test seeds only the rows it needs.
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			// Of the three ASSET attributes, SERIALNUM is accepted while DESCRIPTION and ASSETNUM
			// are refused. ASSETNUM has the same type and flags as SERIALNUM, so type and flags
			// alone do not decide acceptance.
			s.execute("insert into maxattribute (objectname, attributename, maxtype, localizable, restricted, persistent) values ('ASSET', 'SERIALNUM', 'UPPER', 0, 0, 1)");
			s.execute("insert into maxattribute (objectname, attributename, maxtype, localizable, restricted, persistent) values ('ASSET', 'DESCRIPTION', 'ALN', 1, 0, 1)");
			s.execute("insert into maxattribute (objectname, attributename, maxtype, localizable, restricted, persistent) values ('ASSET', 'ASSETNUM', 'UPPER', 0, 0, 1)");
		}
		MboRemote project = server.getMboSet("BIMPROJECT", server.getSystemUserInfo()).add();
		project.setValue("BARCODEATTRIB", "SERIALNUM");
		assertEquals("SERIALNUM", project.getString("BARCODEATTRIB"));
		// NOSUCHATTR has no maxattribute row; every refusal must throw with the refused value in
		// its message.
		for (String refused : new String[] { "DESCRIPTION", "ASSETNUM", "NOSUCHATTR" }) {
			try {
				project.setValue("BARCODEATTRIB", refused);
				fail(refused + " accepted");
			} catch (MXApplicationException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(refused));
			}
		}
		// A refused value leaves the field at the last accepted value.
		assertEquals("SERIALNUM", project.getString("BARCODEATTRIB"));
	}

	/** An export session's target facility (BIMSESSION.TARGETFACILITY, field class FldExportFacilityId) takes the facility and
	 * project fields of the facility's merge session; a facility no session loaded is refused. */
	@Test
	public void targetFacilityTakesTheFieldsOfItsMergeSession() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into bimproject (bimprojectid, projectname, siteid) values (1, 'CLINIC', 'BEDFORD')");
			s.execute("insert into locations (locationsid, location, siteid) values (1, 'FAC1', 'BEDFORD')");
			s.execute("insert into locations (locationsid, location, siteid) values (2, 'FAC2', 'BEDFORD')");
			// Session 1, of type 2, loaded FAC1 and holds the fields that the export copies; no
			// session loaded FAC2.
			s.execute("insert into bimsession (bimsessionid, bimprojectid, sessiontype, facility, facilityname, projectname, phase, areaunits, uploadtime)"
					+ " values (1, 1, 2, 'FAC1', 'Clinic', 'Clinic build', 'Design', 'square meters', current_timestamp)");
		}
		MboRemote export = server.getMboSet("BIMSESSION", server.getSystemUserInfo()).add();
		export.setValue("BIMPROJECTID", 1);
		export.setValue("TARGETFACILITY", "FAC1");
		// Five of the values come from session 1 and SITEID is BEDFORD, all joined with '|' into
		// one check.
		assertEquals("FAC1|Clinic|Clinic build|Design|square meters|BEDFORD", export.getString("FACILITY") + "|" + export.getString("FACILITYNAME")
				+ "|" + export.getString("PROJECTNAME") + "|" + export.getString("PHASE") + "|" + export.getString("AREAUNITS") + "|" + export.getString("SITEID"));
		try {
			// FAC2 exists as a location, but no session loaded it, so it is refused.
			export.setValue("TARGETFACILITY", "FAC2");
			fail("FAC2 accepted");
		} catch (MXApplicationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("FAC2"));
		}
	}

	/** A session's merge facility (BIMSESSION.MERGEFACILITY, field class FldMergeFacilityId) must be a facility under the project's
	 * parent location that no session loaded yet; choosing it clears the export fields (and does not set them off in turn). */
	@Test
	public void mergeFacilityClearsTheExportFields() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			// The project's parent location is CAMPUS, and both facilities are placed under it in
			// the primary system PRIMARY, so they differ only in whether a session loaded them.
			s.execute("insert into bimproject (bimprojectid, projectname, siteid, parentloc) values (1, 'CLINIC', 'BEDFORD', 'CAMPUS')");
			s.execute("insert into locsystem (locsystemid, systemid, siteid, primarysystem) values (1, 'PRIMARY', 'BEDFORD', 1)");
			for (int i = 1; i <= 2; i++) {
				s.execute("insert into locations (locationsid, location, siteid) values (" + i + ", 'FAC" + i + "', 'BEDFORD')");
				s.execute("insert into lochierarchy (lochierarchyid, location, parent, systemid, siteid) values (" + i + ", 'FAC" + i + "', 'CAMPUS', 'PRIMARY', 'BEDFORD')");
			}
			s.execute("insert into bimsession (bimsessionid, bimprojectid, sessiontype, facility) values (1, 1, 2, 'FAC1')");
		}
		MboRemote session = server.getMboSet("BIMSESSION", server.getSystemUserInfo()).add();
		session.setValue("BIMPROJECTID", 1);
		// Set before the merge facility so that the clearing can be seen.
		session.setValue("FACILITYNAME", "Old clinic");
		session.setValue("MERGEFACILITY", "FAC2");
		// FACILITYNAME is now empty, while MERGEFACILITY holds FAC2 and SITEID is BEDFORD.
		assertEquals("FAC2|BEDFORD|", session.getString("MERGEFACILITY") + "|" + session.getString("SITEID") + "|" + session.getString("FACILITYNAME"));
		try {
			session.setValue("MERGEFACILITY", "FAC1"); // a merge session loaded it already
			fail("FAC1 accepted");
		} catch (MXApplicationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("FAC1"));
		}
	}
}
