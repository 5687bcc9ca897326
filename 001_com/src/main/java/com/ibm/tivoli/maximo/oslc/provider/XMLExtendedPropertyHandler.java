package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The extended properties of a request written as XML elements: an attribute the structure
 * leaves out; formulas and scripts have no source here and write nothing.
 */
public class XMLExtendedPropertyHandler
{
	private final boolean dropNulls;

	public XMLExtendedPropertyHandler(boolean showHidden, boolean dropNulls)
	{
		this.dropNulls = dropNulls;
	}

	/**
	 * Both are empty: formulas and scripts write nothing in XML.
	 */
	public void handleFormulas(XMLStreamWriter writer, MboRemote mbo, String name) throws MXException, RemoteException, XMLStreamException { }
	public void handleScripts(XMLStreamWriter writer, MboRemote mbo, String name) throws MXException, RemoteException, XMLStreamException { }

	public void setExtendedMboColumnElement(XMLStreamWriter writer, String attr, String alias, MboRemote mbo) throws MXException, RemoteException, XMLStreamException
	{
		// A null attribute is dropped only when dropNulls is set; otherwise it is written with its
		// string value.
		if (mbo.isNull(attr) && dropNulls)
			return;
		// Without an alias the element takes the upper-cased attribute name, so "description"
		// gives DESCRIPTION.
		writer.writeStartElement(alias != null ? alias : attr.toUpperCase());
		writer.writeCharacters(mbo.getString(attr));
		writer.writeEndElement();
	}
}
