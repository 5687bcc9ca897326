package psdi.tools.upgrade.ui.util;

/** Receives what the Parser finds in a screen file: its start and end, and its psdi tags. */
public interface ParseHandler {
	void startDocument(String docName);

	void endDocument(String docName);

	/**
	 * isContainer is false for a self-closed tag, which gets no matching endElement.
	 */
	void startElement(String tagName, MXHashtable attributes, Boolean isContainer);

	void endElement(String tagName);

	void characters(String s);
}
