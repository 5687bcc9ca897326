/*
 * Collects the properties a stored resource shape declares. Each oslc:property whose value is a
 * resource carrying an oslc:name becomes a PropertyInfo keyed by that name, with no nested
 * properties. The getters return the live collections. The identification rule list is never
 * filled here, so it stays empty.
 */
package com.ibm.tivoli.oslc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

/**
 * Reads a stored resource shape: its oslc:property entries (by oslc:name).
 */
public class ShapeRDFParser
{
	private static final String OSLC = Constants.OSLC_NS.getURI();
	private final Map<String, PropertyInfo> properties = new HashMap<String, PropertyInfo>();
	private final List<List<RulePropertyInfo>> identificationRules = new ArrayList<List<RulePropertyInfo>>();

	public ShapeRDFParser(Resource shape) throws InvalidRulePropertyException
	{
		StmtIterator it = shape.listProperties(shape.getModel().createProperty(OSLC, "property"));
		while (it.hasNext()) {
			Statement st = it.next();
			// Literal values of oslc:property have no name to read and are skipped.
			if (!st.getObject().isResource())
				continue;
			Statement name = st.getObject().asResource().getProperty(shape.getModel().createProperty(OSLC, "name"));
			if (name != null)
				properties.put(name.getString(), new PropertyInfo(name.getString(), null));
		}
	}

	public Map<String, PropertyInfo> getProperties()
	{
		return properties;
	}

	public List<List<RulePropertyInfo>> getIdentificationRules()
	{
		return identificationRules;
	}
}
