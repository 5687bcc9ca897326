package psdi.configure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.jdom.Element;

/** What the metadata document elements share: the status of a compared item and its changed attributes. */
final class MetaElements
{
	private MetaElements()
	{
	}

	static boolean absent(Map m)
	{
		// An empty map counts as absent, the same as null.
		return m == null || m.isEmpty();
	}

	/** NEWONLY, OLDONLY or OLDANDNEW. */
	static String status(Map newMap, Map oldMap)
	{
		// The old side is checked first, so two absent maps give NEWONLY.
		if (absent(oldMap))
			return "NEWONLY";
		if (absent(newMap))
			return "OLDONLY";
		return "OLDANDNEW";
	}

	/**
	 * Adds an ATTRIBUTE child (name, old, new) for every plain value that differs between the two
	 * maps; keys starting with '$' hold nested metadata and are skipped.
	 */
	static void addChangedAttributes(Element parent, Map newMap, Map oldMap)
	{
		// The sorted union of both key sets makes ATTRIBUTE children come out in name order.
		TreeSet keys = new TreeSet();
		if (newMap != null)
			keys.addAll(newMap.keySet());
		if (oldMap != null)
			keys.addAll(oldMap.keySet());
		for (Iterator it = keys.iterator(); it.hasNext();)
		{
			Object k = it.next();
			if (!(k instanceof String) || ((String) k).startsWith("$"))
				continue;
			Object nv = newMap == null ? null : newMap.get(k);
			Object ov = oldMap == null ? null : oldMap.get(k);
			// Nested maps are skipped even under keys without '$'.
			if (nv instanceof Map || ov instanceof Map)
				continue;
			if (nv == null ? ov == null : nv.equals(ov))
				continue;
			Element a = new Element("ATTRIBUTE");
			a.setAttribute("name", (String) k);
			// A value present on one side only gets only that side's attribute.
			if (ov != null)
				a.setAttribute("old", ov.toString());
			if (nv != null)
				a.setAttribute("new", nv.toString());
			parent.addContent(a);
		}
	}

	static HashMap map(Object o)
	{
		return o instanceof HashMap ? (HashMap) o : null;
	}
}
