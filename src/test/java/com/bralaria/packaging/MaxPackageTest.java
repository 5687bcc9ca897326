/*
 * Runs the packaging tool's main in a separate JVM against a small scratch tree under target, then
 * checks the files it generates by looking for substrings in them. Each test builds its own root
 * directory holding a deployment template, which is an integration properties file and two empty
 * resource folders. It adds a control properties file naming the package id and a package XML with
 * one category and one application. It then starts the tool with the -l, -s and -p options from a
 * work directory, requires exit code 0 and reads the output build tree.
 */
package com.bralaria.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** MaxPackage by its main: a package file gives the portlet, topology, security, go-to, resource and properties files. */
public class MaxPackageTest {

	/**
	 * Parent directories are created first so the write works on a new tree; an existing file is
	 * truncated and overwritten, so a rerun replaces earlier content.
	 */
	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Decodes as UTF-8, the same charset write uses, so text round-trips unchanged.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void packageFileGivesConfigurationFiles() throws Exception {
		// The root is made absolute because the child process runs in root/work, and relative
		// paths passed to it would resolve there instead.
		File root = new File("target/tool-pkg").getAbsoluteFile();
		File maximo = new File(root, "portlet_deployment/maximo");
		// This template file is expected in the output with the package's substitution variable
		// added, as checked near the end.
		write(new File(maximo, "websrc/WEB-INF/maximoIntegration.properties"), "mxe.hostname=localhost:8080\n");
		new File(maximo, "javasrc/isc/nl").mkdirs();
		new File(maximo, "javasrc/com/integration/maximointegrationiframe/nl").mkdirs();
		write(new File(root, "packages/packagecontrol.properties"), "application_id=assets\n");
		// Each attribute here feeds one later assertion: roles goes to the security file,
		// parentApplIds to the topology, the context menu to the go-to file, and desc to the
		// resource bundle.
		write(new File(root, "packages/assets.xml"), "<package>\n"
			+ "<substitutionVariables usePropFile=\"true\"><variable name=\"mxe.portal.page\" value=\"assets\"/></substitutionVariables>\n"
			+ "<category id=\"WORK\" desc=\"Work Management\" ordinal=\"1\">\n"
			+ "<application id=\"WOTRACK\" desc=\"Work Order Tracking\" ordinal=\"1\" hidden=\"false\" roles=\"Planner\" parentApplIds=\"Contact_Supplier\">\n"
			+ "<context-menu name=\"open\" desc=\"Open\" launch-type=\"portlet\"/></application>\n"
			+ "</category>\n</package>\n");
		new File(root, "work").mkdirs();
		new File(root, "out").mkdirs();

		// The child JVM reuses this JVM's java.home and class path so it can load MaxPackage;
		// stderr is merged into stdout and both go to run.txt for inspection when the exit code is
		// not 0.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), "com.bralaria.packaging.MaxPackage", "-l" + new File(root, "out"), "-spackage",
			"-p" + new File(root, "packages/assets.xml")).directory(new File(root, "work")).redirectErrorStream(true)
			.redirectOutput(new File(root, "run.txt")).start();
		// waitFor blocks until the tool exits, so every file read below is complete.
		assertEquals(0, p.waitFor());

		File webInf = new File(root, "out/MaximoIntegrationBuild/maximo/websrc/WEB-INF");
		String topology = read(new File(webInf, "ibm-portal-topology.xml"));
		// The expected unique name "assets" is carried by both the control file and the package's
		// variable.
		assertTrue(topology.contains("<application-definition parentApplication=\"none\" type=\"Lead\" uniqueName=\"assets\""));
		assertTrue(topology.contains("<base:string>Contact_Supplier</base:string>"));
		assertTrue(topology.contains("<substitution-variable name=\"mxe.portal.page\" value=\"assets\"/>"));
		// The portlet name joins the category id and application id with an underscore: WORK and
		// WOTRACK give MaximoIntegrationPortlet_WORK_WOTRACK.
		assertTrue(read(new File(webInf, "portlet.xml")).contains("<portlet-name>MaximoIntegrationPortlet_WORK_WOTRACK</portlet-name>"));
		assertTrue(read(new File(webInf, "ibm-portal-security.xml")).contains("<application-role name=\"Planner\">"));
		assertTrue(read(new File(webInf, "maximogoto.xml")).contains("<launch name=\"open\" type=\"portlet\"/>"));
		assertTrue(read(new File(webInf, "maximoIntegration.properties")).contains("mxe.portal.page=assets"));
		// The resource key uses the same WORK_WOTRACK pair, and its value is the application's
		// desc.
		assertTrue(read(new File(root, "out/MaximoIntegrationBuild/maximo/javasrc/isc/nl/IscResource.properties"))
			.contains("portlet.WORK_WOTRACK=Work Order Tracking"));
	}

	/** A description holding "&" and "<" is written escaped, so the portlet and go-to files stay well-formed. */
	@Test
	public void descriptionWithMarkupCharactersIsEscaped() throws Exception {
		// A separate root keeps this test's files apart from the first test's tree.
		File root = new File("target/tool-pkg-escape").getAbsoluteFile();
		File maximo = new File(root, "portlet_deployment/maximo");
		write(new File(maximo, "websrc/WEB-INF/maximoIntegration.properties"), "mxe.hostname=localhost:8080\n");
		new File(maximo, "javasrc/isc/nl").mkdirs();
		new File(maximo, "javasrc/com/integration/maximointegrationiframe/nl").mkdirs();
		write(new File(root, "packages/packagecontrol.properties"), "application_id=assets\n");
		// In the source XML, &amp; and &lt; are entities, so the parsed description is Orders &
		// Jobs <All>; the assertions expect it escaped again in both output files.
		write(new File(root, "packages/assets.xml"), "<package>\n<category id=\"WORK\" desc=\"Work\" ordinal=\"1\">\n"
			+ "<application id=\"WOTRACK\" desc=\"Orders &amp; Jobs &lt;All&gt;\" ordinal=\"1\" hidden=\"false\" roles=\"Planner\">\n"
			+ "<context-menu name=\"open\" desc=\"Open\" launch-type=\"portlet\"/></application>\n</category>\n</package>\n");
		new File(root, "work").mkdirs();
		new File(root, "out").mkdirs();

		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), "com.bralaria.packaging.MaxPackage", "-l" + new File(root, "out"), "-spackage",
			"-p" + new File(root, "packages/assets.xml")).directory(new File(root, "work")).redirectErrorStream(true)
			.redirectOutput(new File(root, "run.txt")).start();
		assertEquals(0, p.waitFor());

		File webInf = new File(root, "out/MaximoIntegrationBuild/maximo/websrc/WEB-INF");
		assertTrue(read(new File(webInf, "portlet.xml")).contains("<title>Orders &amp; Jobs &lt;All&gt;</title>"));
		assertTrue(read(new File(webInf, "maximogoto.xml")).contains("<description>Orders &amp; Jobs &lt;All&gt;</description>"));
	}
}
