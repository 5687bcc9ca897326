package psdi.tools.upgrade.ui.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/** Writes lines to a file, each indented by the current level (two spaces a level). */
public class XMLWriter {
	private final PrintWriter out;
	private int level = 0;

	public XMLWriter(String filename) throws FileNotFoundException {
		// Characters ISO-8859-1 cannot hold are written as '?'.
		out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), StandardCharsets.ISO_8859_1));
	}

	public void writeln(String line) {
		StringBuilder sb = new StringBuilder();
		// An empty line is written without indent.
		for (int i = 0; i < level && line.length() > 0; i++) {
			sb.append("  ");
		}
		out.println(sb.append(line));
	}

	public void indent() {
		level++;
	}

	/**
	 * levels is added as given, without the floor unindent keeps.
	 */
	public void indent(int levels) {
		level += levels;
	}

	/**
	 * Unindenting at level zero does nothing.
	 */
	public void unindent() {
		if (level > 0) {
			level--;
		}
	}

	/** Writes out what is buffered and closes the file. */
	public void flush() {
		out.flush();
		out.close();
	}
}
