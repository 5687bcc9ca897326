package psdi.tools.upgrade.ui.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A node of a screen tree: its name, attributes and child elements (by key: the "id" attribute, else
 * "name", else the tag name and position). A second child of a key already held is kept as a
 * duplicate. As a parse handler it adds the parsed tags as children, each of the class
 * getDefaultClassName() names in the package of this node's class.
 */
public class MXTag implements ParseHandler {
	public MXTag parent = null;
	public MXHashtable attributes = null;
	public Boolean isContainer = Boolean.FALSE;
	public boolean isDuplicate = false;
	/** Where the tag was found (the folder and file path of its parents). */
	public String scope = null;
	protected Parser parser = null;
	protected ParseHandler parseHandler = null;
	private String name = null;
	private MXHashtable elements = null;
	private final Deque<MXTag> open = new ArrayDeque<MXTag>();

	public String getDefaultClassName() {
		return "MXTag";
	}

	/** The tag name; a node made for a folder, file or version answers Folder, File, Version. */
	public String getName() {
		if (name != null) {
			return name;
		}
		// MXFolder answers Folder; a class without the MX prefix keeps its full simple name.
		String n = getClass().getSimpleName();
		return n.startsWith("MX") ? n.substring(2) : n;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		String k = getAttribute("id");
		if (k == null) {
			k = getAttribute("name");
		}
		return k != null ? k : getName();
	}

	public int getHashCode() {
		return getKey().hashCode();
	}

	public MXHashtable getAttributes() {
		return attributes;
	}

	public String getAttribute(String key) {
		return attributes == null ? null : (String) attributes.get(key);
	}

	public MXHashtable getElements() {
		return elements;
	}

	/** The path of the parents' keys, e.g. jsp\asset\asset.jsp. */
	public String getPath() {
		// Backslash separators on every platform.
		return parent == null ? getKey() : parent.getPath() + "\\" + getKey();
	}

	public void addElement(MXTag tag) {
		if (elements == null) {
			elements = new MXHashtable();
		}
		tag.parent = this;
		String key = tag.getKey();
		// A child without id or name always gets its position appended, so the third child td is
		// stored as td#2.
		if (tag.getAttribute("id") == null && tag.getAttribute("name") == null) {
			key = key + "#" + elements.size();
		} else if (elements.containsKey(key)) {
			tag.isDuplicate = true;
			tag.scope = getPath();
			key = key + "#" + elements.size();
		}
		elements.put(key, tag);
	}

	/** The attributes as they are written in a tag: ' a="v" b="w"'. */
	public String getAttributeValueString() {
		StringBuilder sb = new StringBuilder();
		if (attributes != null) {
			for (int i = 0; i < attributes.size(); i++) {
				Attribute a = attributes.elementAt(i);
				// In order of first put.
				sb.append(' ').append(a.getKey()).append("=\"").append(escapeAttr(a.getValue())).append('"');
			}
		}
		return sb.toString();
	}

	/** An attribute value with double quotes, ampersands and markup characters escaped. */
	public static String escapeAttr(Object value) {
		// Ampersands go first so the entities added after them are not escaped again: a"b&c gives
		// a&quot;b&amp;c. A null value gives "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void startDocument(String docName) {
		// Cleared so that a new document starts at this node.
		open.clear();
	}

	public void endDocument(String docName) {
		open.clear();
	}

	public void startElement(String tagName, MXHashtable attributes, Boolean isContainer) {
		MXTag tag;
		try {
			// The class must have a public no-argument constructor. Subclasses pick the child
			// class by overriding getDefaultClassName.
			tag = (MXTag) Class.forName(getClass().getPackage().getName() + "." + getDefaultClassName()).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		tag.setName(tagName);
		tag.attributes = attributes;
		tag.isContainer = isContainer;
		// A tag goes under the innermost open container, else under this node. Only containers are
		// pushed, so other tags never receive children.
		MXTag owner = open.isEmpty() ? this : open.peek();
		owner.addElement(tag);
		if (isContainer.booleanValue()) {
			open.push(tag);
		}
	}

	/**
	 * Pops the innermost open container whatever the tag name. With none open, nothing happens.
	 */
	public void endElement(String tagName) {
		if (!open.isEmpty()) {
			open.pop();
		}
	}

	/**
	 * Text between tags is not kept.
	 */
	public void characters(String s) {
	}
}
