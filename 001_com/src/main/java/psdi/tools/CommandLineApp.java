package psdi.tools;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the command-line tools run from tools/maximo: the properties file (-k directory, -f name;
 * by default ../../applications/maximo/properties/maximo.properties, else the maximo.properties of the
 * class path), the output directory (-o; by default the log folder) and time-stamped file names.
 */
public abstract class CommandLineApp {
	private String targetDirectory = ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo"
			+ File.separator + "properties";
	private String targetFile = "maximo.properties";
	private String outdir = null;

	protected abstract void processArguements(String[] argv) throws Exception;

	public void setTargetDirectory(String dir) {
		targetDirectory = dir;
	}

	public void setTargetFile(String file) {
		targetFile = file;
	}

	public File getPropertiesFile() throws Exception {
		File f = new File(targetDirectory, targetFile);
		if (!f.exists()) {
			// The leading "/" searches from the class path root. Only a file: URL is used, so a
			// copy inside a jar is ignored.
			URL u = CommandLineApp.class.getResource("/" + targetFile);
			if (u != null && u.getProtocol().equals("file")) {
				f = new File(u.toURI());
			}
		}
		// May return a file that does not exist; callers must check.
		return f;
	}

	public void setOutdir(String dir) {
		outdir = dir;
	}

	/** The output directory (made when missing). */
	public String getOutdir() {
		// Defaults to "log" under the working directory.
		if (outdir == null) {
			outdir = "log";
		}
		new File(outdir).mkdirs();
		return outdir;
	}

	protected void paramMustHaveValue(String param, String value, String description) throws Exception {
		// A value of only whitespace counts as missing.
		if (value == null || value.trim().length() == 0) {
			throw new Exception("Parameter " + param + " requires a value: " + description);
		}
	}

	/** prefix + date and time + suffix, e.g. ERD_20260101_120000.log. */
	protected String generateScriptName(String prefix, String suffix) {
		// Uses the local time with one-second resolution, so names made within the same second are
		// equal.
		return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + suffix;
	}
}
