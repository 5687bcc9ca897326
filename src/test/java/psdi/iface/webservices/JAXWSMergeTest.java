/*
 * Checks JAXWSMerge.merge against temporary folders. Each test writes a web.xml into a WEB-INF
 * folder and builds a deplmodule.dar zip in a module folder, then merges the module into WEB-INF.
 * The first test checks that the undeploy section removes a servlet and its mapping and that the
 * deploy entries land in document order. It also checks that webservices.xml and the wsdl file
 * appear, that web.bak is kept, and that the module file is replaced by its backup name. The
 * second test merges 1200 parameters to check that a large compressed entry is read in full.
 */
package psdi.iface.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Merging a deployment module into a web application's web.xml, webservices.xml and wsdl folder. */
public class JAXWSMergeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both the target web.xml and the merge documents use this namespace, so their elements match.
	 */
	private static final String NS = "http://java.sun.com/xml/ns/javaee";

	/**
	 * Each entry is written as UTF-8 text and closed before the next one starts.
	 */
	private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	@Test
	public void mergeUpdatesWebXmlAndWebServices() throws Exception {
		File module = tmp.newFolder("module");
		File target = tmp.newFolder("WEB-INF");
		// Starting web.xml: parameter a, servlet OldWS, and its mapping.
		Files.write(new File(target, "web.xml").toPath(), ("<web-app xmlns=\"" + NS + "\">"
				+ "<context-param><param-name>a</param-name><param-value>1</param-value></context-param>"
				+ "<servlet><servlet-name>OldWS</servlet-name><servlet-class>x.Old</servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>OldWS</servlet-name><url-pattern>/old</url-pattern></servlet-mapping>"
				+ "</web-app>").getBytes(StandardCharsets.UTF_8));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(module, "deplmodule.dar")))) {
			// The undeploy section names the servlet only; deploy adds parameter b, servlet
			// AssetWS, and its mapping.
			entry(zip, "WEB-INF/mergeweb.xml", "<merge xmlns=\"" + NS + "\"><undeploy>"
					+ "<servlet><servlet-name>OldWS</servlet-name></servlet></undeploy><deploy>"
					+ "<context-param><param-name>b</param-name><param-value>2</param-value></context-param>"
					+ "<servlet><servlet-name>AssetWS</servlet-name><servlet-class>x.Asset</servlet-class></servlet>"
					+ "<servlet-mapping><servlet-name>AssetWS</servlet-name><url-pattern>/services/AssetWS</url-pattern></servlet-mapping>"
					+ "</deploy></merge>");
			entry(zip, "WEB-INF/mergewebservices.xml", "<merge xmlns=\"" + NS + "\"><undeploy/><deploy>"
					+ "<webservice-description><webservice-description-name>AssetWS</webservice-description-name></webservice-description>"
					+ "</deploy></merge>");
			entry(zip, "WEB-INF/wsdl/AssetWS.wsdl", "<definitions/>");
		}

		new JAXWSMerge().merge(module.getPath(), target.getPath());

		String web = new String(Files.readAllBytes(new File(target, "web.xml").toPath()), StandardCharsets.UTF_8);
		// "OldWS" must not appear anywhere, so both the servlet and its mapping were removed.
		assertFalse(web, web.contains("OldWS"));
		assertTrue(web, web.contains("<param-name>a</param-name>"));
		// Comparing first occurrences checks the order: context-param before servlet, servlet
		// before servlet-mapping.
		assertTrue(web, web.indexOf("<param-name>b</param-name>") < web.indexOf("<servlet>"));
		assertTrue(web, web.indexOf("<servlet>") < web.indexOf("<servlet-mapping>"));
		assertTrue(web.contains("<url-pattern>/services/AssetWS</url-pattern>"));
		assertTrue(new File(target, "web.bak").exists());
		String ws = new String(Files.readAllBytes(new File(target, "webservices.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(ws, ws.contains("<webservice-description-name>AssetWS</webservice-description-name>"));
		assertEquals("<definitions/>", new String(Files.readAllBytes(new File(target, "wsdl/AssetWS.wsdl").toPath()), StandardCharsets.UTF_8));
		// After a merge the module file no longer exists under its original name, only under
		// DEPLOYMENT_MODULE_BACKUP.
		assertFalse(new File(module, "deplmodule.dar").exists());
		assertTrue(new File(module, JAXWSMerge.DEPLOYMENT_MODULE_BACKUP).exists());
	}

	@Test
	public void mergesALargeCompressedWebDefinition() throws Exception {
		File module = tmp.newFolder("module");
		File target = tmp.newFolder("WEB-INF");
		Files.write(new File(target, "web.xml").toPath(), ("<web-app xmlns=\"" + NS + "\"></web-app>").getBytes(StandardCharsets.UTF_8));
		StringBuilder params = new StringBuilder();
		// A fixed seed makes the parameter values the same on every run.
		java.util.Random random = new java.util.Random(1);
		for (int i = 0; i < 1200; i++) {
			params.append("<context-param><param-name>p").append(i).append("</param-name><param-value>").append(Long.toHexString(random.nextLong()))
					.append("</param-value></context-param>");
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(module, "deplmodule.dar")))) {
			entry(zip, "WEB-INF/mergeweb.xml", "<merge xmlns=\"" + NS + "\"><undeploy/><deploy>" + params + "</deploy></merge>");
		}

		new JAXWSMerge().merge(module.getPath(), target.getPath());

		String web = new String(Files.readAllBytes(new File(target, "web.xml").toPath()), StandardCharsets.UTF_8);
		// p1199 is the last parameter written, so finding it shows the whole entry was read.
		assertTrue(web.contains("<param-name>p1199</param-name>"));
	}
}
