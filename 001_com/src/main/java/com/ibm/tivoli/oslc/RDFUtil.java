package com.ibm.tivoli.oslc;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.namespace.QName;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

/**
 * RDF helpers: a model from RDF/XML bytes, a prefixed name as a qualified name.
 */
public class RDFUtil
{
	public static Model bytesToModel(byte[] bytes)
	{
		Model model = ModelFactory.createDefaultModel();
		// Read as RDF/XML, Jena's default language, with no base URI, so relative URIs are not
		// resolved against one.
		model.read(new ByteArrayInputStream(bytes), null);
		return model;
	}

	/** "prefix:name" with the prefix from the request's prefixes, else the configured ones; a name without prefix has none. */
	public static QName getIdentifierAsQName(String identifier, Map<String, String> reqPrefixNsMap, Map<String, String> prefixNsMap)
	{
		// The first colon splits, e.g. "a:b:c" has prefix "a" and local name "b:c".
		int c = identifier.indexOf(':');
		if (c < 0)
			return new QName(identifier);
		String prefix = identifier.substring(0, c);
		String ns = reqPrefixNsMap == null ? null : reqPrefixNsMap.get(prefix);
		if (ns == null && prefixNsMap != null)
			ns = prefixNsMap.get(prefix);
		// An unknown prefix keeps the whole text as a local name with no namespace.
		return ns == null ? new QName(identifier) : new QName(ns, identifier.substring(c + 1), prefix);
	}
}
