/*
 * Writes an XML unload file of screen tags, then a companion log of duplicate tags. The
 * constructor opens the output and writes the mxunload root. It builds MXVersion with a Parser
 * that reports back to this object through the ParseHandler callbacks, which write psdi-prefixed
 * elements with indentation. The writer and an empty duplicate table go to MXVersion.writeTag.
 * After the root closes, every entry collected in the duplicate table is listed in a second file.
 */
package psdi.tools.upgrade.ui;

import java.util.Enumeration;

import psdi.tools.upgrade.ui.unload.MXUnloadTag;
import psdi.tools.upgrade.ui.unload.MXVersion;
import psdi.tools.upgrade.ui.util.MXHashtable;
import psdi.tools.upgrade.ui.util.MXTag;
import psdi.tools.upgrade.ui.util.ParseHandler;
import psdi.tools.upgrade.ui.util.Parser;
import psdi.tools.upgrade.ui.util.XMLWriter;

public class MXUnloader implements ParseHandler {
    /**
     * Used by both the callbacks and the constructor; it is set first in the constructor, and the
     * callbacks depend on it being set.
     */
    private XMLWriter writer = null;
    /**
     * Filled during writeTag and read afterwards to build the duplicate log.
     */
    private MXHashtable duplicateTags = null;

    /**
     * Opens a psdi:file element for each document and indents its content one level; endDocument
     * unindents and closes it.
     */
    public void startDocument(String docName) {
        writer.writeln("");
        writer.indent(2);
        writer.writeln("<psdi:file name=\"" + docName + "\">");
        writer.indent();
    }

    public void endDocument(String docName) {
        writer.unindent();
        writer.writeln("</psdi:file>");
    }

    /**
     * Container tags open and indent so their children nest, and endElement later unindents and
     * closes them; other tags are written self-closing.
     */
    public void startElement(String tagName, MXHashtable attributes, Boolean isContainer) {
        Enumeration e = attributes.keys();
        String tagAttributes = "";

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();

            // Attribute values have double quotes, ampersands and markup characters escaped.
            tagAttributes += " " + key + "=\"" + MXTag.escapeAttr(attributes.get(key)) + "\"";
        }

        if (isContainer.booleanValue()) {
            writer.writeln("<psdi:" + tagName + tagAttributes + ">");
            writer.indent();
        } else {
            writer.writeln("<psdi:" + tagName + tagAttributes + "/>");
        }
    }

    public void endElement(String tagName) {
        writer.unindent();
        writer.writeln("</psdi:" + tagName + ">");
    }

    /**
     * Text content is dropped, so only tags and attributes reach the output.
     */
    public void characters(String s) {
        //Do nothing
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isNull(String param) {
        if (param == null) {
            return true;
        }

        if (param.trim().equals("")) {
            return true;
        }

        return false;
    }

    public MXUnloader(String propFileName, String folder, String filename, String encoding) throws Throwable {
        String duplicateElement;
        writer = new XMLWriter(filename);

        Parser parser = new Parser(this);

        MXVersion mxversion = new MXVersion(propFileName, parser, folder);
        writer.writeln("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
        // The root element declares the psdi namespace used by every element the callbacks write.
        writer.writeln("<mxunload xmlns:psdi=\"http://www.vendor.example\">");
        this.duplicateTags = new MXHashtable();

        mxversion.writeTag(writer, this.duplicateTags);

        writer.writeln("</mxunload>");
        writer.flush();
        // The log name is the path up to the first dot of the file name plus "_log.xml", for example
        // rel.1/mxversion.xml becomes rel.1/mxversion_log.xml. A file name without a dot makes substring throw.
        int nameStart = filename.length() - new java.io.File(filename).getName().length();
        XMLWriter logWriter = new XMLWriter(filename.substring(0, filename.indexOf(".", nameStart)) + "_log.xml");
        logWriter.writeln("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
        logWriter.writeln("<psdi:duplicatetags xmlns:psdi=\"http://www.vendor.example\">");

        if (!this.duplicateTags.isEmpty()) {
            // Each duplicate entry holds an MXUnloadTag, whose name, key and scope become one
            // self-closing log element.
            for (int x = 0; x < this.duplicateTags.size(); x++) {
                MXUnloadTag tag = (MXUnloadTag) this.duplicateTags.elementAt(x).getValue();
                duplicateElement = "<psdi:duplicatetag tagname=\"psdi:" + tag.getName() + "\" id=\"" + tag.getKey() + "\" location=\"" + tag.scope + "\" />";
                logWriter.writeln(duplicateElement);
            }
        }

        logWriter.writeln("</psdi:duplicatetags>");
        logWriter.flush();
    }

    public static void main(String[] argv) {
        // These defaults apply when a flag is absent; the default -p value is a relative path with
        // backslash separators.
        String jspRootFolder = "jsp";
        String fileName = "mxversion.xml";
        String propFileName = "..\\..\\..\\applications\\maximo\\properties\\maximo.properties";
        String encoding = "ISO-8859-1";
        System.out.println("\nMAXIMO Screen Upgrade v1.0 - Generate Tag Unload File (phase 1)");
        System.out.println("For use with Java JDK 1.3 or higher");
        System.out.println("Copyright (c) Example Vendor 1998-2003.  All rights reserved.\n");

        for (int i = 0; i < argv.length; i++) {
            // Flags are the first two characters, lowercased, so -help matches -h; an argument
            // shorter than two characters throws here, before any output file is opened.
            String cmd = argv[i].substring(0, 2).toLowerCase();
            String param = argv[i].substring(2);

            if (cmd.equals("-i")) {
                jspRootFolder = param;
            } else if (cmd.equals("-o")) {
                fileName = param;
            } else if (cmd.equals("-p")) {
                propFileName = param;
            } else if (cmd.equals("-e")) {
                // A blank -e value keeps the default encoding, while the other flags take blank
                // values as given; unknown flags are ignored.
                if ((isNull(param)) || (param.length() <= 0)) {
                    continue;
                }

                encoding = param;
            } else if (cmd.equals("-h")) {
                System.out.println("Commandline Parameters: -i<jspfolder> -o<outputfile> -e<encoding> -help");
                System.exit(0);
            }
        }

        try {
            new MXUnloader(propFileName, jspRootFolder, fileName, encoding);
            // Exits with 0 when the unload completes; a thrown error exits with -1.
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(-1);
        }
    }
}
