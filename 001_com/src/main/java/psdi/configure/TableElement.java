package psdi.configure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jdom.Element;

/**
 * One compared table of the metadata document: tbname, status and isview, ATTRIBUTE children for
 * the object and table settings that differ, and a COLUMNS child holding a COLUMN for every column
 * that is new, dropped or changed.
 */
public class TableElement extends Element
{
	public TableElement()
	{
		super("TABLE");
	}

	public TableElement(String tbname, HashMap newTable, HashMap oldTable)
	{
		super("TABLE");
		setAttribute("tbname", tbname);
		String status = MetaElements.status(newTable, oldTable);
		setAttribute("status", status);
		HashMap table = MetaElements.absent(newTable) ? oldTable : newTable;
		Object isview = table == null ? null : table.get("ISVIEW");
		if (isview != null)
			setAttribute("isview", isview.toString());
		if (!status.equals("OLDANDNEW"))
			return;
		MetaElements.addChangedAttributes(this, newTable, oldTable);
		TreeMap newCols = columns(newTable);
		TreeMap oldCols = columns(oldTable);
		TreeSet names = new TreeSet(newCols.keySet());
		names.addAll(oldCols.keySet());
		Element header = new Element("COLUMNS");
		for (Iterator it = names.iterator(); it.hasNext();)
		{
			Object name = it.next();
			ColumnElement column = new ColumnElement(name.toString(), MetaElements.map(newCols.get(name)),
					MetaElements.map(oldCols.get(name)));
			if (!column.getStatus().equals("OLDANDNEW") || !column.getColumnAttributes().isEmpty())
				header.addContent(column);
		}
		if (!header.getChildren().isEmpty())
			addContent(header);
	}

	private static TreeMap columns(HashMap table)
	{
		TreeMap attrs = table == null ? null : (TreeMap) table.get("$ATTRIBUTES");
		TreeMap cols = attrs == null ? null : (TreeMap) attrs.get("$MAXATTRIBUTES");
		return cols == null ? new TreeMap() : cols;
	}

	/** The COLUMN elements under COLUMNS. */
	public List getColumns()
	{
		Element header = getChild("COLUMNS");
		return header == null ? new java.util.ArrayList() : header.getChildren("COLUMN");
	}

	public boolean isView()
	{
		String v = getAttributeValue("isview");
		return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
	}
}
