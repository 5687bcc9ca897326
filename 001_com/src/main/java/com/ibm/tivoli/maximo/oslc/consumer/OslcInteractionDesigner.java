package com.ibm.tivoli.maximo.oslc.consumer;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.tivoli.oslc.Constants;
import com.ibm.tivoli.oslc.ShapeRDFParser;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * What the interaction wizard learns about a provider's resource type: the stored resource shape of the
 * type (oslcresourcetypes, OslcResourceTypeCache) gives its usages and identification rules. The provider
 * the interaction names is its one service provider (no provider catalog is read).
 */
public class OslcInteractionDesigner
{
	private static final String OSLC = Constants.OSLC_NS.getURI();
	private final String providerName;
	private final String resourceTypeUri;
	private final Model shapeModel;
	private final Resource shape;

	public OslcInteractionDesigner(OslcEndPointData endPoint, String providerName, String resourceTypeUri, String interactionType,
			String resourceType) throws MXException
	{
		this.providerName = providerName;
		this.resourceTypeUri = resourceTypeUri;
		// The shape comes from the stored resource type, not from the provider. A missing type or
		// shape document fails with "docfetcherror".
		OslcResourceTypeInfo info = OslcResourceTypeCache.getInstance().getResourceTypeInfo(resourceType);
		if (info == null || info.getShapeDoc() == null)
			throw new MXApplicationException("oslc", "docfetcherror", new String[] { resourceTypeUri });
		shapeModel = ModelFactory.createDefaultModel();
		// The resource type URI serves as the base for relative URIs in the document.
		shapeModel.read(new ByteArrayInputStream(info.getShapeDoc()), resourceTypeUri);
		// The shape is the first subject carrying oslc:property; if several do, iteration order
		// picks one. With none, shape stays null and getParsedShape returns null.
		ResIterator shapes = shapeModel.listSubjectsWithProperty(shapeModel.createProperty(OSLC, "property"));
		shape = shapes.hasNext() ? shapes.next() : null;
	}

	/** The usages (oslc:usage) the resource shape names. */
	public Set<String> loadUsageURIs()
	{
		Set<String> usages = new LinkedHashSet<String>();
		NodeIterator it = shapeModel.listObjectsOfProperty(shapeModel.createProperty(OSLC, "usage"));
		while (it.hasNext()) {
			RDFNode n = it.next();
			// Literal usages are kept as their text so none is dropped; the set drops duplicates
			// and keeps document order.
			usages.add(n.isResource() ? n.asResource().getURI() : n.toString());
		}
		return usages;
	}

	/** The service providers offering the usage: the interaction's provider. */
	public Map<String, String> getMatchingServiceProviders(String usage)
	{
		Map<String, String> providers = new LinkedHashMap<String, String>();
		// A null provider name gives an empty map.
		if (providerName != null)
			providers.put(providerName, providerName);
		return providers;
	}

	public boolean isSingleServiceProvider()
	{
		return true;
	}

	/** A query's link: the resource type's local name as path and label. */
	public String getDefaultLinkPath()
	{
		return localName(resourceTypeUri);
	}

	public String getDefaultLinkLabel()
	{
		return localName(resourceTypeUri);
	}

	/** The link type of a creation or selection dialog: the resource type's URI. */
	public String getOslcLinkType()
	{
		return resourceTypeUri;
	}

	/** The parsed resource shape, or null when the document holds none. */
	public ShapeRDFParser getParsedShape() throws MXException
	{
		if (shape == null)
			return null;
		try {
			return new ShapeRDFParser(shape);
		} catch (Exception e) {
			throw new MXApplicationException("oslc", "invalidshape", new String[] { resourceTypeUri }, e);
		}
	}

	private static String localName(String uri)
	{
		if (uri == null)
			return "";
		// Cut after the later of the last '#' or '/': "a/b#Defect" gives "Defect", "a/b" gives
		// "b", and a URI with neither is returned whole.
		int cut = Math.max(uri.lastIndexOf('#'), uri.lastIndexOf('/'));
		return uri.substring(cut + 1);
	}
}
