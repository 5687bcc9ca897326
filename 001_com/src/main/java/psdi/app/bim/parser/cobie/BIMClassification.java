package psdi.app.bim.parser.cobie;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.Supplier;

import psdi.app.bim.loader.ProgressLogger;

/**
 * A node of a classification table (OmniClass, UniFormat): number, title, definition and children.
 * A table file is tab-separated text, one class a line: number, title, definition (optional); the
 * first line is the table itself, and each later class goes under the longest number read before
 * that starts its own number.
 */
public abstract class BIMClassification {
	String name;
	String title;
	String definition;
	final Vector<BIMClassification> children = new Vector<BIMClassification>();

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDefinition() {
		return definition;
	}

	@SuppressWarnings("rawtypes")
	public Enumeration getChildern() {
		return children.elements();
	}

	/** This class and every class under it. */
	public int getMemberCount() {
		// Counts this node too: a root with two leaf children gives 3.
		int count = 1;
		for (BIMClassification child : children)
			count += child.getMemberCount();
		return count;
	}

	/** Reads a table file; problems go to the logger, and the root is null when there is none. */
	static <C extends BIMClassification> C parse(ProgressLogger<BIMClassification> logger, String fileName, Supplier<C> make) {
		C root = null;
		Vector<C> read = new Vector<C>();
		try (BufferedReader in = Files.newBufferedReader(Paths.get(fileName), StandardCharsets.UTF_8)) {
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				// Blank lines are counted, so the reported line numbers match the file.
				lineNo++;
				if (line.trim().isEmpty())
					continue;
				String[] cols = line.split("\t");
				if (cols.length < 2 || cols[0].trim().isEmpty() || cols[1].trim().isEmpty()) {
					logger.error("parse-line", new String[] { fileName, "" + lineNo });
					continue;
				}
				C c = make.get();
				c.name = cols[0].trim();
				c.title = cols[1].trim();
				// The definition is null when the third column is missing.
				c.definition = cols.length > 2 ? cols[2].trim() : null;
				if (root == null) {
					root = c;
				} else {
					// Picks the longest earlier number that prefixes this one. After "23", "23-13"
					// and "23-13-11", the class "23-13-11-21" goes under "23-13-11". With equal
					// lengths, the first one read wins.
					C parent = root;
					for (C p : read)
						if (c.name.startsWith(p.name) && p.name.length() > parent.name.length())
							parent = p;
					// This happens only when the number does not start with the root's number.
					if (!c.name.startsWith(parent.name)) {
						logger.error("parse-no-parent", new String[] { fileName, c.name });
						continue;
					}
					parent.children.add(c);
				}
				// Skipped lines never reach this list, so they cannot become parents.
				read.add(c);
			}
		} catch (IOException e) {
			// After a read failure, whatever was read so far is returned.
			logger.error("file-read", new String[] { fileName, e.toString() });
		}
		return root;
	}
}
