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
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into maxattribute (objectname, attributename, maxtype, localizable, restricted, persistent) values ('ASSET', 'SERIALNUM', 'UPPER', 0, 0, 1)");
			s.execute("insert into maxattribute (objectname, attributename, maxtype, localizable, restricted, persistent) values ('ASSET', 'DESCRIPTION', 'ALN', 1, 0, 1)");
			s.execute("insert into maxattribute (objectname, attributename, maxtype, localizable, restricted, persistent) values ('ASSET', 'ASSETNUM', 'UPPER', 0, 0, 1)");
		}
		MboRemote project = server.getMboSet("BIMPROJECT", server.getSystemUserInfo()).add();
		project.setValue("BARCODEATTRIB", "SERIALNUM");
		assertEquals("SERIALNUM", project.getString("BARCODEATTRIB"));
		for (String refused : new String[] { "DESCRIPTION", "ASSETNUM", "NOSUCHATTR" }) {
			try {
				project.setValue("BARCODEATTRIB", refused);
				fail(refused + " accepted");
			} catch (MXApplicationException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(refused));
			}
		}
		assertEquals("SERIALNUM", project.getString("BARCODEATTRIB"));
	}
}
