package psdi.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Parent;
import org.jdom.Text;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

/**
 * Base of CompareXML and UpdateXML: the key mapping of a file's nodes (from updatexml.properties), node
 * lookup and comparison, and node paths.
 * <p>
 * updatexml.properties, per file name:
 * <pre>
 * &lt;file&gt;.keys=&lt;node&gt;:element:&lt;key child&gt;, &lt;node&gt;:attribute:&lt;key attribute&gt;, ...
 * &lt;file&gt;.keyless=&lt;node&gt;,&lt;node&gt;,...
 * </pre>
 * A keyed node is found by its name and key; a node without mapping by its name; keyless nodes are compared
 * whole.
 */
public class ProcessXML {

	/** node name -> {"element"|"attribute", key name} */
	protected Map<String, String[]> keyMap = new HashMap<String, String[]>();
	/**
	 * Names of node types that are compared whole, not by key.
	 */
	protected List<String> keylessNodeList = new ArrayList<String>();

	/**
	 * servlet:element:servlet-name maps servlet to {element, servlet-name}. Entries without
	 * exactly three parts are skipped. A later entry for the same node replaces an earlier one. A
	 * missing property gives an empty map.
	 */
	protected Map<String, String[]> getKeyMap(Properties properties, String filename) {
		Map<String, String[]> map = new HashMap<String, String[]>();
		String keys = properties.getProperty(filename + ".keys");
		if (keys == null)
			return map;
		for (String entry : keys.split(",")) {
			String[] parts = entry.trim().split(":");
			if (parts.length == 3)
				map.put(parts[0].trim(), new String[] { parts[1].trim(), parts[2].trim() });
		}
		return map;
	}

	/**
	 * Blank entries are dropped and duplicates kept. A missing property gives an empty list.
	 */
	protected List<String> getKeylessNodeList(Properties properties, String filename) {
		List<String> list = new ArrayList<String>();
		String nodes = properties.getProperty(filename + ".keyless");
		if (nodes == null)
			return list;
		for (String node : Arrays.asList(nodes.split(","))) {
			if (node.trim().length() > 0)
				list.add(node.trim());
		}
		return list;
	}

	/** "element", "attribute", or null when the node type has no key mapping. */
	protected String getKeyMappingType(String elementType) {
		String[] mapping = keyMap.get(elementType);
		return (mapping == null) ? null : mapping[0];
	}

	/** The key text of an element-keyed node (the text of its key child), else null. */
	protected String getAssociatedNodeElementText(Element node, String elementType) {
		String[] mapping = keyMap.get(elementType);
		if (mapping == null || !mapping[0].equals("element"))
			return null;
		// Only the first child with the key name counts, and its text is trimmed.
		Element key = firstChild(node, mapping[1]);
		return (key == null) ? null : key.getTextTrim();
	}

	/** The key value of an attribute-keyed node, else null. */
	protected String getAssociatedNodeAttributeValue(Element node, String elementType) {
		String[] mapping = keyMap.get(elementType);
		if (mapping == null || !mapping[0].equals("attribute"))
			return null;
		return node.getAttributeValue(mapping[1]);
	}

	/**
	 * Null when the node's type has no mapping, or when the key child or attribute is missing.
	 */
	private String keyOf(Element node) {
		String type = getKeyMappingType(node.getName());
		if ("element".equals(type))
			return getAssociatedNodeElementText(node, node.getName());
		if ("attribute".equals(type))
			return getAssociatedNodeAttributeValue(node, node.getName());
		return null;
	}

	/** Text shown for a node in messages: its key, else its text. */
	protected String getQualifiedElementText(Element node) {
		String key = keyOf(node);
		return (key == null) ? node.getTextTrim() : key;
	}

	private static Element firstChild(Element node, String name) {
		if (node == null)
			return null;
		// getChildren lists only elements, so the cast holds.
		for (Iterator<?> i = node.getChildren().iterator(); i.hasNext();) {
			Element child = (Element) i.next();
			if (child.getName().equals(name))
				return child;
		}
		return null;
	}

	/** The first child of root named name (null when root is null or has none). */
	protected Element shiftToNextNode(String name, Element root) {
		return firstChild(root, name);
	}

	/**
	 * The child of root that stands for node: same name and, for a keyed type, the same key.
	 */
	protected Element seekElement(Element node, Element root) {
		// A type without a mapping matches its first child of the same name. A keyed node without
		// a key never matches. Keys are compared exactly, case included.
		if (root == null)
			return null;
		String name = node.getName();
		String type = getKeyMappingType(name);
		String key = keyOf(node);
		for (Iterator<?> i = root.getChildren().iterator(); i.hasNext();) {
			Element child = (Element) i.next();
			if (!child.getName().equals(name))
				continue;
			if (type == null)
				return child;
			if (key != null && key.equals(keyOf(child)))
				return child;
		}
		return null;
	}

	/** Child name -> trimmed text of the node of type elementType with key elementText under root. */
	protected Map<String, String> getAssociatedNodeSiblings(Element root, String elementType, String elementText) {
		Map<String, String> siblings = new HashMap<String, String>();
		if (root == null)
			return siblings;
		for (Iterator<?> i = root.getChildren().iterator(); i.hasNext();) {
			Element child = (Element) i.next();
			if (!child.getName().equals(elementType))
				continue;
			if (elementText != null && !elementText.equals(keyOf(child)))
				continue;
			for (Iterator<?> j = child.getChildren().iterator(); j.hasNext();) {
				Element sibling = (Element) j.next();
				siblings.put(sibling.getName(), sibling.getTextTrim());
			}
			break;
		}
		return siblings;
	}

	/** The path of a node from the root, keyed nodes with [key name/'key']. */
	protected String getElementPath(Element node) {
		// Walks up to the root, putting each parent in front. servlet-class under servlet Foo
		// gives web-app/servlet[servlet-name/'Foo']/servlet-class. The key is quoted so that Path
		// reads a key holding '/' or ']' as one value.
		StringBuilder path = new StringBuilder();
		for (Element e = node; e != null; e = e.getParentElement()) {
			StringBuilder segment = new StringBuilder(e.getName());
			String key = keyOf(e);
			if (key != null)
				segment.append('[').append(keyMap.get(e.getName())[1]).append('/').append(Path.quote(key)).append(']');
			if (path.length() > 0)
				segment.append('/');
			path.insert(0, segment);
		}
		return path.toString();
	}

	/** The indent (text after the last line break) before node in its parent. */
	protected String getIndentFromContent(Element node) {
		// "\n    " gives the four spaces. Text without a line break is returned whole. The first
		// child, or one after a non-text node, gives "".
		Parent parent = node.getParent();
		if (parent == null)
			return "";
		int index = parent.indexOf(node);
		if (index <= 0)
			return "";
		Content before = parent.getContent(index - 1);
		if (!(before instanceof Text))
			return "";
		String text = ((Text) before).getText();
		return text.substring(text.lastIndexOf('\n') + 1);
	}

	/** Puts node and its descendants in namespace. */
	protected void setNamespace(Element node, Namespace namespace) {
		// Only elements are moved; attributes keep their namespaces.
		node.setNamespace(namespace);
		for (Iterator<?> i = node.getChildren().iterator(); i.hasNext();)
			setNamespace((Element) i.next(), namespace);
	}

	/** The nodes under root whose type is listed as keyless, in document order. */
	protected List<Element> generateKeylessNodeList(Element root) {
		List<Element> list = new ArrayList<Element>();
		// List lookup is linear in the number of keyless names for each descendant.
		for (Iterator<?> i = root.getDescendants(new ElementFilter()); i.hasNext();) {
			Element e = (Element) i.next();
			if (keylessNodeList.contains(e.getName()))
				list.add(e);
		}
		return list;
	}

	/** True when both nodes have the same name, attributes, text and (in order) children. */
	protected boolean nodeComparator(Element node0, Element node1) {
		// Text is compared trimmed, so indentation differences are ignored. Attributes are matched
		// by name and namespace, whatever their order. Children must match in order.
		if (!node0.getName().equals(node1.getName()) || !node0.getTextTrim().equals(node1.getTextTrim()))
			return false;
		List<?> a0 = node0.getAttributes();
		List<?> a1 = node1.getAttributes();
		// Equal counts, plus every attribute of node0 found in node1 with the same value, means
		// the sets are equal, since names are unique in an element.
		if (a0.size() != a1.size())
			return false;
		for (Iterator<?> i = a0.iterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			if (!a.getValue().equals(node1.getAttributeValue(a.getName(), a.getNamespace())))
				return false;
		}
		List<?> c0 = node0.getChildren();
		List<?> c1 = node1.getChildren();
		if (c0.size() != c1.size())
			return false;
		for (int i = 0; i < c0.size(); i++) {
			if (!nodeComparator((Element) c0.get(i), (Element) c1.get(i)))
				return false;
		}
		return true;
	}

	protected boolean checkFileObjectExistence(String path) {
		return new File(path).exists();
	}

	/** The .diff files under dir, in all its folders, sorted. */
	protected List<File> getDiffFileListing(File dir) {
		List<File> list = new ArrayList<File>();
		// listFiles gives null for a non-folder or an unreadable folder, which gives an empty
		// list.
		File[] files = dir.listFiles();
		if (files == null)
			return list;
		// Sorted in each folder before descending, so the order is depth-first by name.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory())
				list.addAll(getDiffFileListing(f));
			else if (f.getName().endsWith(".diff"))
				list.add(f);
		}
		return list;
	}

	protected Element parse(InputStream in) throws IOException, JDOMException {
		// Non-validating. The Xerces feature keeps the parser from loading an external DTD, so a
		// DOCTYPE naming an absent DTD does not stop parsing.
		SAXBuilder builder = new SAXBuilder(false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder.build(in).getRootElement();
	}
}
