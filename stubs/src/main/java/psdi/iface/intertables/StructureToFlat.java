// Stand-in for the integration framework's converter of a structure's XML to flat rows (one row per main-object record).
package psdi.iface.intertables;

import java.util.ArrayList;
import java.util.List;

import psdi.security.UserInfo;
import psdi.util.MXException;

public class StructureToFlat {
	private UserInfo userInfo;

	public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }
	// (mbo3) each record of the structure's main object in the XML becomes one noun: a list holding one row, a map of
	// column name (upper case) to its value, from the record's leaf elements; its action attribute (else the root's) is kept
	private final List actions = new ArrayList();
	private String transLanguage;
	public List convertToFlat(String osName, byte[] xml) throws MXException {
		List nouns = new ArrayList();
		actions.clear();
		org.jdom.Document doc;
		try {
			doc = new org.jdom.input.SAXBuilder().build(new java.io.ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new psdi.util.MXApplicationException("iface", "invalidxml", new Object[] { e.getMessage() }, e);
		}
		psdi.iface.mos.MosInfo mos = psdi.iface.mos.ObjectStructureCache.getInstance().getMosInfo(osName);
		if (mos == null) {
			return nouns;
		}
		transLanguage = doc.getRootElement().getAttributeValue("transLanguage");
		for (java.util.Iterator<?> it = doc.getDescendants(new org.jdom.filter.ElementFilter()); it.hasNext();) {
			org.jdom.Element el = (org.jdom.Element) it.next();
			if (el.getName().equalsIgnoreCase(mos.getMainObjectName())) {
				java.util.Map<String, ColumnInfo> row = new java.util.LinkedHashMap<String, ColumnInfo>();
				for (Object c : el.getChildren()) {
					org.jdom.Element child = (org.jdom.Element) c;
					if (child.getChildren().isEmpty()) {
						row.put(child.getName().toUpperCase(), new ColumnInfo(child.getTextTrim().isEmpty() ? null : child.getTextTrim()));
					}
				}
				List noun = new ArrayList();
				noun.add(row);
				nouns.add(noun);
				String action = el.getAttributeValue("action");
				actions.add(action != null ? action : doc.getRootElement().getAttributeValue("action"));
			}
		}
		return nouns;
	}
	public List getActionsForPrimaryTable() { return new ArrayList(actions); }
	public String getTransLanguage() { return transLanguage != null ? transLanguage : userInfo == null ? null : userInfo.getLangCode(); }
}
