package psdi.configure;

import org.jdom.DefaultJDOMFactory;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Builds the elements of a metadata document: TABLE, COLUMN and INDEX elements come back as
 * TableElement, ColumnElement and IndexElement, every other element as a plain Element.
 */
public class ConfigXMLFactory extends DefaultJDOMFactory
{
	/** The callout folder the document was read from. */
	protected String calloutDir;

	public ConfigXMLFactory(String calloutDir)
	{
		this.calloutDir = calloutDir;
	}

	private Element make(String name)
	{
		// Names compare case-sensitively, so "table" gets a plain Element.
		if (name.equals("TABLE"))
			return new TableElement();
		if (name.equals("COLUMN"))
			return new ColumnElement();
		if (name.equals("INDEX"))
			return new IndexElement();
		// Null makes the element methods fall back to the default factory.
		return null;
	}

	/**
	 * Every overload routes through make, so the typed classes come back whichever form the
	 * builder calls.
	 */
	public Element element(String name, Namespace namespace)
	{
		Element e = make(name);
		return e != null ? e : super.element(name, namespace);
	}

	public Element element(String name)
	{
		Element e = make(name);
		return e != null ? e : super.element(name);
	}

	public Element element(String name, String uri)
	{
		Element e = make(name);
		return e != null ? e : super.element(name, uri);
	}

	public Element element(String name, String prefix, String uri)
	{
		Element e = make(name);
		return e != null ? e : super.element(name, prefix, uri);
	}
}
