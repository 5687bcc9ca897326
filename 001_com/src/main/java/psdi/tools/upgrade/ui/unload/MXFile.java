package psdi.tools.upgrade.ui.unload;

import java.io.File;

import psdi.tools.upgrade.ui.util.MXHashtable;
import psdi.tools.upgrade.ui.util.MXTag;
import psdi.tools.upgrade.ui.util.Parser;

/** A screen (.jsp) file of the unload tree: its psdi tags become its child elements. */
public class MXFile extends MXUnloadTag {
	public MXFile(MXTag parentTag, Parser parser, String name, File jspFile) {
		parent = parentTag;
		attributes = new MXHashtable();
		attributes.put("name", name);
		isContainer = Boolean.TRUE;
		this.parser = parser;
		// This node takes the parse events while its file is parsed. The finally block restores
		// the previous handler even on failure, so the enclosing parse goes on.
		parseHandler = parser.setParseHandler(this);
		try {
			parser.parse(jspFile);
		} catch (java.io.IOException e) {
			// Rethrown unchecked, so callers need not declare IOException.
			throw new java.io.UncheckedIOException(e);
		} finally {
			parser.setParseHandler(parseHandler);
		}
	}
}
