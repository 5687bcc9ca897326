/*
 * Tests CompareXML and then UpdateXML, each run as a separate process whose working directory is
 * root/tools/maximo under a target folder. The old install folder and the new root sit beside it.
 * CompareXML writes a difference file between the old and new web.xml into the UpdateXML folder.
 * UpdateXML then writes a merge file there that must equal the new text exactly.
 * updatexml.properties names servlet-name as the key of servlet elements and welcome-file as
 * keyless. The second test does the same for a file named without a folder whose old list element
 * is empty.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** CompareXML then UpdateXML, each by its main in the product layout: the merge of the difference file equals the new file. */
public class CompareXMLTest {

	/**
	 * Going from OLD to NEW changes servlet A's class, removes servlet B, adds servlet C after the
	 * welcome list and adds a second welcome file. The diff therefore covers a change, a removal
	 * and two additions, and the merge must also keep NEW's element order.
	 */
	private static final String OLD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app>\n"
		+ "\t<servlet>\n\t\t<servlet-name>A</servlet-name>\n\t\t<servlet-class>x.A</servlet-class>\n\t</servlet>\n"
		+ "\t<servlet>\n\t\t<servlet-name>B</servlet-name>\n\t\t<servlet-class>x.B</servlet-class>\n\t</servlet>\n"
		+ "\t<welcome-file-list>\n\t\t<welcome-file>index.html</welcome-file>\n\t</welcome-file-list>\n</web-app>\n";
	private static final String NEW = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app>\n"
		+ "\t<servlet>\n\t\t<servlet-name>A</servlet-name>\n\t\t<servlet-class>x.A2</servlet-class>\n\t</servlet>\n"
		+ "\t<welcome-file-list>\n\t\t<welcome-file>index.html</welcome-file>\n\t\t<welcome-file>main.jsp</welcome-file>\n\t</welcome-file-list>\n"
		+ "\t<servlet>\n\t\t<servlet-name>C</servlet-name>\n\t\t<servlet-class>x.C</servlet-class>\n\t</servlet>\n</web-app>\n";

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The child shares this process's console and resolves relative arguments such as -dUpdateXML
	 * against dir.
	 */
	private static int runMain(File dir, String main, String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = main;
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor();
	}

	@Test
	public void mergeOfDifferencesEqualsNewFile() throws Exception {
		// Absolute paths are needed because the tools run with base as their working directory,
		// not the test's.
		File work = new File("target/tool-xml").getAbsoluteFile();
		File base = new File(work, "root/tools/maximo");
		File oldHome = new File(work, "old");
		// Removes a merge left by an earlier run, so the final read sees this run's output; delete
		// simply returns false when there is no such file.
		new File(base, "UpdateXML/applications/web/web.xml.merge").delete();
		write(new File(oldHome, "applications/web/web.xml"), OLD);
		write(new File(work, "root/applications/web/web.xml"), NEW);
		write(new File(base, "updatexml.properties"), "web.xml.keys=servlet:element:servlet-name\nweb.xml.keyless=welcome-file\n");

		assertEquals(0, runMain(base, "psdi.tools.CompareXML", "-o" + oldHome, "-fapplications/web/web.xml", "-dUpdateXML"));
		String diff = read(new File(base, "UpdateXML/applications/web/web.xml.diff"));
		assertFalse(diff.contains("servlet-name>A<"));
		assertEquals(0, runMain(base, "psdi.tools.UpdateXML", "-o" + oldHome, "-fapplications/web/web.xml", "-dUpdateXML"));
		assertEquals(NEW, read(new File(base, "UpdateXML/applications/web/web.xml.merge")));
	}

	@Test
	public void aFileNamedWithoutDirectoryMergesIntoAnEmptyElement() throws Exception {
		// The -f value here has no folder part, and the old welcome-file-list has no children, so
		// the merge must fill an empty element.
		File work = new File("target/tool-xml-bare").getAbsoluteFile();
		File base = new File(work, "root/tools/maximo");
		File oldHome = new File(work, "old");
		new File(base, "UpdateXML/web.xml.merge").delete();
		write(new File(oldHome, "web.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app>\n\t<welcome-file-list></welcome-file-list>\n</web-app>\n");
		write(new File(work, "root/web.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app>\n\t<welcome-file-list>\n\t\t<welcome-file>main.jsp</welcome-file>\n\t</welcome-file-list>\n</web-app>\n");
		write(new File(base, "updatexml.properties"), "web.xml.keyless=welcome-file\n");

		assertEquals(0, runMain(base, "psdi.tools.CompareXML", "-o" + oldHome, "-fweb.xml", "-dUpdateXML"));
		assertEquals(0, runMain(base, "psdi.tools.UpdateXML", "-o" + oldHome, "-fweb.xml", "-dUpdateXML"));
		assertTrue(read(new File(base, "UpdateXML/web.xml.merge")).contains("<welcome-file-list>\n\t\t<welcome-file>main.jsp</welcome-file>"));
	}
}
