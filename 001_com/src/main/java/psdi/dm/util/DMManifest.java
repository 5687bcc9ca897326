package psdi.dm.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * A package manifest: {@code <manifest package= source= pkgdefname= contentid= textsearch=>} with one
 * {@code <object name= type= order= records= file=>} per staging record, in package order (the file is the record's entry
 * in the package zip).
 */
public class DMManifest {
	/** Whether the package's source had text search enabled, as the last manifest read says. */
	public static boolean textSearchEnabledInSource;

	/** The manifest of a package and its staging records. */
	public static byte[] create(MboRemote pkg, MboSetRemote staging) throws MXException, RemoteException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			w.writeStartDocument("UTF-8", "1.0");
			w.writeStartElement("manifest");
			// The four package attributes are written in this fixed order from the package record.
			for (String a : new String[] { "package", "source", "pkgdefname", "contentid" })
				w.writeAttribute(a, pkg.getString(a));
			// Always "0", so a manifest made here reads back as text search disabled.
			w.writeAttribute("textsearch", "0");
			MboRemote stage;
			for (int i = 0; (stage = staging.getMbo(i)) != null; i++) {
				w.writeEmptyElement("object");
				w.writeAttribute("name", stage.getString("cfgobject"));
				w.writeAttribute("type", stage.getString("type"));
				// Order and record count are written as the record's text values.
				w.writeAttribute("order", stage.getString("cfgdataorder"));
				w.writeAttribute("records", stage.getString("recordcount"));
				// Uses the same name as the zip entry, so file points at that record's entry.
				w.writeAttribute("file", entryName(stage));
			}
			w.writeEndDocument();
			// Closing the writer leaves the byte stream readable, and all output is flushed before
			// toByteArray.
			w.close();
			return out.toByteArray();
		} catch (javax.xml.stream.XMLStreamException e) {
			throw new MXSystemException("dm", "manifesterror", e);
		}
	}

	/** A staging record's entry in the package zip: TYPE_order_OBJECT.xml. */
	public static String entryName(MboRemote stage) throws MXException, RemoteException {
		// For example, type CFGDATA, order 3 and object ASSET give "CFGDATA_3_ASSET.xml". Names
		// are unique only while type, order and object are.
		return stage.getString("type") + "_" + stage.getString("cfgdataorder") + "_" + stage.getString("cfgobject") + ".xml";
	}

	private static Element read(byte[] manifest) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// External entities and DTDs are not loaded, so parsing reads only the given bytes.
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(manifest)).getDocumentElement();
		} catch (Exception e) {
			// Any setup or parse error becomes an unchecked IllegalArgumentException.
			throw new IllegalArgumentException("not a package manifest", e);
		}
	}

	public static void findTextSearchEnabledInSource(byte[] manifest) {
		// This is a static field, so each call overwrites the value for every caller. Only "1"
		// counts, and a missing attribute reads as "" and gives false.
		textSearchEnabledInSource = "1".equals(read(manifest).getAttribute("textsearch"));
	}

	/** The package's objects in package order (an object of several staging records once). */
	public static List<String> getDMObjectList(byte[] manifest) {
		List<String> objects = new ArrayList<String>();
		NodeList nl = read(manifest).getElementsByTagName("object");
		for (int i = 0; i < nl.getLength(); i++) {
			String name = ((Element) nl.item(i)).getAttribute("name");
			// An object keeps the place of its first staging record. For example, objects A, B, A
			// give A, B.
			if (!objects.contains(name))
				objects.add(name);
		}
		return objects;
	}

	/** Zip entry (file) -> object of the staging record. */
	public static HashMap<String, String> getPreviewInfo(byte[] manifest) {
		HashMap<String, String> info = new HashMap<String, String>();
		NodeList nl = read(manifest).getElementsByTagName("object");
		for (int i = 0; i < nl.getLength(); i++)
			info.put(((Element) nl.item(i)).getAttribute("file"), ((Element) nl.item(i)).getAttribute("name"));
		return info;
	}
}
