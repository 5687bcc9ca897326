package psdi.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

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
		write(root.resolve("deployment/product/addon.xml"), "<product><targetupdate><targetname>maximo-ear</targetname><content><add>"
			+ "<ear destfile=\"${ear.dir}/${ear.name}\" appxml=\"${maximo.dir}/META-INF/application.xml\"><fileset dir=\"${maximo.dir}/addon\" includes=\"*.jar\"/></ear>"
			+ "</add></content></targetupdate></product>");
		File build = root.resolve("deployment/buildmaximoear.xml").toFile();
		try (InputStream in = getClass().getResourceAsStream("/deployment/buildmaximoear.xml")) {
			Files.copy(in, build.toPath());
		}
		Project p = new Project();
		p.init();
		p.setBaseDir(build.getParentFile()); // as `ant -f` does (Maven's basedir system property would win otherwise)
		ProjectHelper.configureProject(p, build);
		p.executeTarget(p.getDefaultTarget());
		Set<String> names = new TreeSet<String>();
		try (ZipFile ear = new ZipFile(root.resolve("deployment/default/maximo.ear").toFile())) {
			for (ZipEntry e : java.util.Collections.list(ear.entries())) names.add(e.getName());
		}
		assertEquals("[META-INF/, META-INF/MANIFEST.MF, META-INF/application.xml, addon.jar, businessobjects.jar, maximouiweb.war]", names.toString());
	}
}
