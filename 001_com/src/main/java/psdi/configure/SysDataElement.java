package psdi.configure;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jdom.Element;

/**
 * The compared rows of one system data table: an element named after the table with a KEY child
 * per row that is new, dropped or changed (attributes key and status), holding an ATTRIBUTE child
 * (name, old, new) per column value that differs; a new row lists all its values.
 */
public class SysDataElement extends Element
{
	public SysDataElement(String tbname, TreeMap newCol, TreeMap oldCol, TreeMap newData, TreeMap oldData,
			TreeMap newDataOldKeys, TreeMap keyCols, File inputFile)
	{
		super(tbname);
		// The sorted union of row keys from both sides.
		TreeSet keys = new TreeSet(newData.keySet());
		keys.addAll(oldData.keySet());
		for (Iterator it = keys.iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			HashMap newRow = (HashMap) newData.get(key);
			HashMap oldRow = (HashMap) oldData.get(key);
			Element row = new Element("KEY");
			row.setAttribute("key", key);
			row.setAttribute("status", MetaElements.status(newRow, oldRow));
			MetaElements.addChangedAttributes(row, newRow, oldRow);
			// Rows on one side only are always kept. Rows on both sides are kept only when some
			// column value differs.
			if (oldRow == null || newRow == null || !row.getChildren("ATTRIBUTE").isEmpty())
				addContent(row);
		}
	}
}
