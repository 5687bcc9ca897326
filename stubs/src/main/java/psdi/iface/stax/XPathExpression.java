// Stand-in for the integration framework's split path: an absolute path of element steps (prefix:name), prefixes from a map.
package psdi.iface.stax;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class XPathExpression {
	private final List<QName> steps = new ArrayList<QName>();

	public XPathExpression(String path, Map<String, String> namespaces) {
		for (String step : path.split("/")) {
			if (step.isEmpty())
				continue;
			int colon = step.indexOf(':');
			String uri = colon < 0 || namespaces == null ? "" : namespaces.getOrDefault(step.substring(0, colon), "");
			steps.add(new QName(uri, step.substring(colon + 1)));
		}
	}

	/** Whether the open elements (outermost first) are the path; an element without namespace matches by its name. */
	public boolean matches(List<QName> open) {
		if (open.size() != steps.size())
			return false;
		for (int i = 0; i < steps.size(); i++) {
			QName s = steps.get(i), e = open.get(i);
			if (!s.getLocalPart().equals(e.getLocalPart()) || (!e.getNamespaceURI().isEmpty() && !s.getNamespaceURI().equals(e.getNamespaceURI())))
				return false;
		}
		return true;
	}
}
