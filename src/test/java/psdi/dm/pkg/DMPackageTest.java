package psdi.dm.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** A new deployment package takes its defaults on add; one being deployed cannot be deleted. */
public class DMPackageTest {
	@AfterClass
	public static void stop() {
		FreshServer.stop();
	}

	@Test
	public void addSetsDefaultsAndDeployingPackageCannotBeDeleted() throws Exception {
		MXServer server = FreshServer.start();
		MboSetRemote set = server.getMboSet("DMPACKAGE", server.getSystemUserInfo());
		MboRemote pkg = set.add();
		assertEquals("CREATE_NEW", pkg.getString("status"));
		assertEquals("CREATE_NEW", pkg.getString("progressstatus"));
		assertEquals("INBOUND", pkg.getString("direction"));
		assertEquals(36, pkg.getString("contentid").length());
		((DMPackage) pkg).canDelete();

		pkg.setValue("status", "DEPLOY_INPROGRESS", 11L);
		try {
			((DMPackage) pkg).canDelete();
			fail("package being deployed deleted");
		} catch (MXException e) {
			assertEquals("CantDelPkg", e.getErrorKey());
		}
	}
}
