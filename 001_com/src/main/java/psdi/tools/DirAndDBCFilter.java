package psdi.tools;

import java.io.File;
import java.io.FileFilter;

/** Accepts directories and .dbc script files. */
public class DirAndDBCFilter implements FileFilter {
	public DirAndDBCFilter(CommandLineApp app) {
	}

	public boolean accept(File f) {
		// Directories pass so a walk can descend. The extension match ignores case, so ".DBC"
		// files pass too.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".dbc");
	}
}
