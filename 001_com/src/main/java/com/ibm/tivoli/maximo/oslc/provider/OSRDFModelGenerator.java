/*
 * Builds a Jena RDF model from one record, or from every record an iterator yields. Each record
 * becomes one resource, and each of its non-null attributes becomes a property holding the
 * attribute's string value. Both entry points use add, which looks up the resource description
 * again for each record.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.json.java.JSONObject;

import psdi.iface.mos.MboIterator;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

/**
 * A structure's records as an RDF model: one resource per record (its URI), one property per
 * attribute with a value, in the resource's default namespace.
 */
public class OSRDFModelGenerator
{
	private final String osName;
	private final OslcRequest request;
	private final LocalURIGenerator luriGen = new LocalURIGenerator();

	public OSRDFModelGenerator(String osName, OslcRequest request, Map<String, JSONObject> linkedResourceCache)
	{
		this.osName = osName;
		this.request = request;
	}

	public Model generateRDFModel(Mbo mbo, boolean compact) throws MXException, RemoteException
	{
		Model model = ModelFactory.createDefaultModel();
		add(model, mbo);
		return model;
	}

	public Model generateRDFModel(MboIterator mboSet) throws MXException, RemoteException
	{
		Model model = ModelFactory.createDefaultModel();
		// Reads records by increasing position and stops at the first null, so an empty set gives
		// an empty model.
		for (int i = 0;; i++) {
			MboRemote mbo = mboSet.getMbo(i);
			if (mbo == null)
				break;
			add(model, mbo);
		}
		return model;
	}

	private void add(Model model, MboRemote mbo) throws MXException, RemoteException
	{
		OslcResourceInfo info = OslcResourceCache.getInstance().getOslcResourceInfo(osName.toUpperCase());
		// Properties go in the resource's default namespace, or in the SPI namespace when there is
		// no description or it has no default.
		String ns = info == null || info.getDefaultNamespace() == null ? com.ibm.tivoli.oslc.Constants.SPI_NS.getURI() : info.getDefaultNamespace();
		// With no description there is no URI, and Jena makes a blank node for a null URI.
		Resource res = model.createResource(info == null ? null : luriGen.getURI(mbo, info));
		for (Iterator<MboValueInfo> it = mbo.getThisMboSet().getMboSetInfo().getAttributes(); it.hasNext();) {
			String attr = it.next().getAttributeName();
			// Null attributes add no statement. Names are lowercased, so attribute STATUS becomes
			// property status in that namespace.
			if (!mbo.isNull(attr))
				res.addProperty(model.createProperty(ns, attr.toLowerCase()), mbo.getString(attr));
		}
	}
}
