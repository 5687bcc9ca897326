/*
 * Describes one member of a REST resource and, on each call, looks up the object structure member
 * it stands on in ObjectStructureCache by osName and hierarchyPath. The object name, relation,
 * attachment check and column map all come from that lookup, so they follow the cache at call time
 * and turn null, false or empty when the structure or member is not found. Attribute mappings in
 * oslcProps override the default naming of columns, which puts the lowercased attribute name in
 * the default namespace.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;

/**
 * A member of a REST resource (an oslcresourcedetail row or an object structure member): the
 * property it appears under, its cardinality, link, key map and attribute mappings.
 */
public class OslcResourceDetailInfo
{
	/**
	 * Object structure name; together with hierarchyPath it is the key for every lookup in
	 * getMosDetailInfo.
	 */
	private final String osName;
	private final String hierarchyPath;
	/**
	 * Null marks a local resource (isLocalResource); a value names the structure the member links
	 * to.
	 */
	private final String linkedOSName;
	private final String oslcPropName;
	private final String oslcPropValueName;
	private final String oslcPropNamespace;
	private final String oslcPropValueNamespace;
	/**
	 * Compared case-insensitively: ONEORMANY, or ZEROORMANY and MULTIPLE for zero-or-many; any
	 * other value, null included, makes both checks false.
	 */
	private final String cardinality;
	private final Map<String, String> targetKeyMap;
	private final boolean link;
	private final boolean association;
	private final String targetRelation;
	private final boolean useKeyMapForURI;
	/**
	 * Attribute name to property mapping; never null after construction.
	 */
	private final Map<String, OslcPropertyMapInfo> oslcProps;
	private final String defaultNs;

	public OslcResourceDetailInfo(String osName, String hierarchyPath, String linkedOSName, String oslcPropName, String oslcPropValueName,
			String oslcPropNamespace, String oslcPropValueNamespace, String cardinality, Map<String, String> targetKeyMap, boolean link,
			boolean association, String targetRelation, boolean useKeyMapForURI, Map<String, OslcPropertyMapInfo> oslcProps, String defaultNs)
	{
		this.osName = osName;
		this.hierarchyPath = hierarchyPath;
		this.linkedOSName = linkedOSName;
		this.oslcPropName = oslcPropName;
		this.oslcPropValueName = oslcPropValueName;
		this.oslcPropNamespace = oslcPropNamespace;
		this.oslcPropValueNamespace = oslcPropValueNamespace;
		this.cardinality = cardinality;
		this.targetKeyMap = targetKeyMap;
		this.link = link;
		this.association = association;
		this.targetRelation = targetRelation;
		this.useKeyMapForURI = useKeyMapForURI;
		// A null map is swapped for an empty one so getOslcPropertyMapInfo and getOslcColumns can
		// call get without a null check.
		this.oslcProps = oslcProps == null ? new HashMap<String, OslcPropertyMapInfo>() : oslcProps;
		this.defaultNs = defaultNs;
	}

	public String getHierarchyPath() { return hierarchyPath; }
	public String getLinkedOSName() { return linkedOSName; }
	public String getOslcPropName() { return oslcPropName; }
	public String getOslcPropValueName() { return oslcPropValueName; }
	public String getOslcPropNamespace() { return oslcPropNamespace; }
	public String getOslcPropValueNamespace() { return oslcPropValueNamespace; }
	public String getCardinality() { return cardinality; }
	public Map<String, String> getTargetKeyMap() { return targetKeyMap; }
	public boolean isLink() { return link; }
	public boolean isAssociation() { return association; }
	public String getTargetRelation() { return targetRelation; }
	public boolean isUseKeyMapForURI() { return useKeyMapForURI; }
	public Map<String, OslcPropertyMapInfo> getOslcProps() { return oslcProps; }
	public boolean isLocalResource() { return linkedOSName == null; }
	public boolean isOneOrMany() { return "ONEORMANY".equalsIgnoreCase(cardinality); }
	public boolean isZeroOrMany() { return "ZEROORMANY".equalsIgnoreCase(cardinality) || "MULTIPLE".equalsIgnoreCase(cardinality); }
	public boolean isSelfReferencingPrimary() { return false; }

	/**
	 * A null namespace gives the empty namespace in the QName, while a null property name makes
	 * the QName constructor throw IllegalArgumentException.
	 */
	public QName getOslcPropertyQName()
	{
		return new QName(oslcPropNamespace, oslcPropName);
	}

	public OslcPropertyMapInfo getOslcPropertyMapInfo(String attributeName)
	{
		return oslcProps.get(attributeName);
	}

	/** The object structure member this resource stands on. */
	public MosDetailInfo getMosDetailInfo()
	{
		try {
			// The structure lookup is repeated on every call rather than kept, so callers see the
			// cache's current definition.
			MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
			return mosInfo == null ? null : mosInfo.getMosDetailInfo(hierarchyPath);
		} catch (Exception e) {
			// Any failure in the lookup ends the same way as an unknown structure: null.
			return null;
		}
	}

	public String getObjectName()
	{
		MosDetailInfo d = getMosDetailInfo();
		return d == null ? null : d.getObjectName();
	}

	public String getRelation()
	{
		MosDetailInfo d = getMosDetailInfo();
		return d == null ? null : d.getRelation();
	}

	/** An attached-documents member. */
	public boolean isAttachment()
	{
		// When the member is not found, getObjectName is null and equalsIgnoreCase returns false.
		return "DOCLINKS".equalsIgnoreCase(getObjectName());
	}

	/** The member's columns by property name: the mapped property, else the attribute name in the default namespace. */
	public Map<QName, IfaceColumnInfo> getOslcColumns()
	{
		Map<QName, IfaceColumnInfo> map = new HashMap<QName, IfaceColumnInfo>();
		MosDetailInfo d = getMosDetailInfo();
		if (d == null)
			return map;
		// Keys come from the mapping when it names a property, else from the column: with
		// defaultNs "ns" and no mapping, column DESCRIPTION is keyed ("ns", "description"); if two
		// columns yield the same QName, the later one in iteration order replaces the earlier.
		for (IfaceColumnInfo col : d.getColumns().values()) {
			OslcPropertyMapInfo p = oslcProps.get(col.getName());
			if (p != null && p.getPropName() != null)
				map.put(new QName(p.getPropNs(), p.getPropName()), col);
			else
				map.put(new QName(defaultNs, col.getName().toLowerCase()), col);
		}
		return map;
	}
}
