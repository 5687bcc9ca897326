package psdi.configure;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/** One column of a compared table: its name, status and the attributes that differ. */
public class ColumnElement extends Element
{
	public ColumnElement()
	{
		// ConfigXMLFactory uses this form while reading a document, and the attributes come from
		// the parsed XML.
		super("COLUMN");
	}

	public ColumnElement(String name, HashMap newColumn, HashMap oldColumn)
	{
		super("COLUMN");
		setAttribute("name", name);
		// Status is NEWONLY when the old column map is null or empty.
		setAttribute("status", MetaElements.status(newColumn, oldColumn));
		MetaElements.addChangedAttributes(this, newColumn, oldColumn);
	}

	public String getStatus()
	{
		return getAttributeValue("status");
	}

	/** The ATTRIBUTE children (name, old, new). */
	public List getColumnAttributes()
	{
		return getChildren("ATTRIBUTE");
	}
}
