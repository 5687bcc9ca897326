// Stand-in for the server framework's product version file reader: the child elements of the root, by lower-case name.
package psdi.server;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class VersionXML {
	/** The version file's entries (e.g. "lastdbversion"), or null when it cannot be read. */
	public static HashMap isOKToGo(InputStream in) {
		try {
			Document doc = new SAXBuilder(false).build(in);
			HashMap map = new HashMap();
			for (Iterator it = doc.getRootElement().getChildren().iterator(); it.hasNext();) {
				Element e = (Element) it.next();
				map.put(e.getName().toLowerCase(), e.getTextTrim());
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}
}
