// Stand-in for the integration framework's converter of a structure's XML to flat rows: one row (a map of column name to
// value) per record of the set element, from the main object's simple elements; the records' actions and the message's
// language (transLanguage) as the message gives them.
package psdi.iface.intertables;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class StructureToFlat {
	private UserInfo userInfo;
	private final List actions = new ArrayList();
	private String transLanguage;

	public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }

	/** Per record: a list holding one map of column name to ColumnInfo. */
	public List convertToFlat(String osName, byte[] xml) throws MXException {
		List nouns = new ArrayList();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
			Element set = root.getTagName().endsWith("Set") ? root : firstChild(root);
			transLanguage = root.hasAttribute("transLanguage") ? root.getAttribute("transLanguage") : null;
			for (Node n = set == null ? null : set.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element))
					continue;
				actions.add(((Element) n).hasAttribute("action") ? ((Element) n).getAttribute("action") : null);
				Map<String, ColumnInfo> row = new HashMap<String, ColumnInfo>();
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
					if (c instanceof Element && firstChild((Element) c) == null)
						row.put(((Element) c).getTagName(), new ColumnInfo(c.getTextContent()));
				List rows = new ArrayList();
				rows.add(row);
				nouns.add(rows);
			}
		} catch (Exception e) {
			throw new MXSystemException("iface", "could_not_convert_structure_to_flat", e);
		}
		return nouns;
	}

	private static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	public List getActionsForPrimaryTable() { return actions; }
	public String getTransLanguage() { return transLanguage != null || userInfo == null ? transLanguage : userInfo.getLangCode(); }
}
