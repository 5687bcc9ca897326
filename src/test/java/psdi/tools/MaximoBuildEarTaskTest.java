/*
 * Checks the ear-building task two ways: end to end through Ant, and directly on DOM documents.
 * The first test lays out an application tree in a temp directory and a product file whose add
 * block holds an ear element for the maximo-ear target. It copies the build file from the test
 * class path, runs its default target and lists the entries of the resulting ear. The second test
 * calls the two merge methods on an in-memory build document and checks the added element and
 * attribute.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The shipped buildmaximoear.xml run by Ant: the task merges a product file's addition into the build, which then builds the ear. */
public class MaximoBuildEarTaskTest {
	private static void write(Path f, String text) throws Exception {
		Files.createDirectories(f.getParent());
		Files.write(f, text.getBytes("UTF-8"));
	}

	@Test
	public void aProductFilesAdditionGoesIntoTheEar() throws Exception {
		Path root = Files.createTempDirectory("ear");
		Path app = root.resolve("applications/maximo");
		write(app.resolve("META-INF/application.xml"), "<application><module><web><web-uri>maximouiweb.war</web-uri><context-root>/maximo</context-root></web></module></application>");
		write(app.resolve("businessobjects/classes/psdi/A.txt"), "a");
		write(app.resolve("maximouiweb/webmodule/index.html"), "<html/>");
		write(app.resolve("addon/addon.jar"), "addon");
		// The add content uses ${ear.dir}, ${ear.name} and ${maximo.dir}, which the build must
		// define when it runs; the fileset is what brings addon.jar into the ear, as the expected
		// listing shows.
		write(root.resolve("deployment/product/addon.xml"), "<product><targetupdate><targetname>maximo-ear</targetname><content><add>"
			+ "<ear destfile=\"${ear.dir}/${ear.name}\" appxml=\"${maximo.dir}/META-INF/application.xml\"><fileset dir=\"${maximo.dir}/addon\" includes=\"*.jar\"/></ear>"
			+ "</add></content></targetupdate></product>");
		File build = root.resolve("deployment/buildmaximoear.xml").toFile();
		// The build file comes from the test class path and is copied next to the product folder,
		// so deployment/product lies beside it.
		try (InputStream in = getClass().getResourceAsStream("/deployment/buildmaximoear.xml")) {
			Files.copy(in, build.toPath());
		}
		Project p = new Project();
		p.init();
		p.setBaseDir(build.getParentFile()); // as `ant -f` does (Maven's basedir system property would win otherwise)
		// Parsing comes after setBaseDir, so relative paths in the build file resolve against the
		// deployment folder.
		ProjectHelper.configureProject(p, build);
		p.executeTarget(p.getDefaultTarget());
		Set<String> names = new TreeSet<String>();
		// The ear is read from deployment/default/maximo.ear under the temp root.
		try (ZipFile ear = new ZipFile(root.resolve("deployment/default/maximo.ear").toFile())) {
			for (ZipEntry e : java.util.Collections.list(ear.entries())) names.add(e.getName());
		}
		// The TreeSet sorts the names, so the check does not depend on zip entry order;
		// businessobjects.jar and maximouiweb.war correspond to the classes and web module folders
		// written above.
		assertEquals("[META-INF/, META-INF/MANIFEST.MF, META-INF/application.xml, addon.jar, businessobjects.jar, maximouiweb.war]", names.toString());
	}

	@Test
	public void anElementAndAnAttributeNewToTheTargetAreAdded() throws Exception {
		DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document build = b.parse(new InputSource(new StringReader("<project><target name=\"t\"><echo/></target></project>")));
		Element add = b.parse(new InputSource(new StringReader("<add><mkdir/></add>"))).getDocumentElement();
		MaximoBuildEarTask task = new MaximoBuildEarTask();
		// The target is found by its name, t; it holds only echo before this call, so one mkdir
		// afterwards means the add element's child was appended.
		task.updateOriginalDocByAddTag(build, "t", add);
		// Target t has no depends attribute before this call, so the check below covers an
		// attribute new to the target.
		task.updateOriginalAttributes(build, "t", new HashMap<String, String>(Collections.singletonMap("depends", "init")));
		Element target = (Element) build.getElementsByTagName("target").item(0);
		assertEquals(1, target.getElementsByTagName("mkdir").getLength());
		assertEquals("init", target.getAttribute("depends"));
	}
}
