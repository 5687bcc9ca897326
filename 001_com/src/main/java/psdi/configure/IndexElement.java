package psdi.configure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * One compared index of the metadata document: tbname, ixname and status, ATTRIBUTE children for
 * the index settings that differ and a KEYS child listing the key columns when they differ (or
 * when only one side has the index).
 */
public class IndexElement extends Element
{
	public IndexElement()
	{
		super("INDEX");
	}

	public IndexElement(String tbname, String ixname, HashMap newIndex, HashMap oldIndex)
	{
		super("INDEX");
		// A null table name is written as an empty attribute.
		setAttribute("tbname", tbname == null ? "" : tbname);
		setAttribute("ixname", ixname);
		String status = MetaElements.status(newIndex, oldIndex);
		setAttribute("status", status);
		MetaElements.addChangedAttributes(this, newIndex, oldIndex);
		String newKeys = keys(newIndex);
		String oldKeys = keys(oldIndex);
		// Key lists are compared as one ordered string, so the same columns in another order count
		// as changed.
		if (!newKeys.equals(oldKeys))
		{
			Element keys = new Element("KEYS");
			// Each side's list is written only when that side has the index. A one-sided index
			// gets KEYS unless its key list is empty.
			if (!MetaElements.absent(oldIndex))
				keys.setAttribute("old", oldKeys);
			if (!MetaElements.absent(newIndex))
				keys.setAttribute("new", newKeys);
			addContent(keys);
		}
	}

	/** The key columns in key order, e.g. "ASSETNUM,SITEID". */
	private static String keys(HashMap index)
	{
		if (index == null)
			return "";
		// Key columns are held in a sorted map under $MAXSYSKEYS; the order of its values is the
		// key order.
		TreeMap cols = (TreeMap) index.get("$MAXSYSKEYS");
		if (cols == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (Iterator it = cols.values().iterator(); it.hasNext();)
		{
			Object c = it.next();
			if (sb.length() > 0)
				sb.append(',');
			// Each entry is either a map holding COLNAME or the column name itself.
			sb.append(c instanceof Map ? ((Map) c).get("COLNAME") : c);
		}
		return sb.toString();
	}
}
