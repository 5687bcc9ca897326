package psdi.tools;

import java.util.TreeSet;

/** An object, the key columns it is found by ("A, B") and the relationships found to other objects. */
public class EntityData implements Comparable<EntityData> {
	private final String objectName;
	private final String keys;
	/**
	 * A TreeSet, so RelationshipData must be comparable, and relationships that compare equal are
	 * kept only once.
	 */
	private final TreeSet<RelationshipData> relationships = new TreeSet<RelationshipData>();

	public EntityData(String objectName, String keys) {
		this.objectName = objectName;
		this.keys = keys;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getKeys() {
		return keys;
	}

	/**
	 * Returns the live set; changes made through it change this entity.
	 */
	public TreeSet<RelationshipData> getRelationships() {
		return relationships;
	}

	public void addRelationship(RelationshipData r) {
		relationships.add(r);
	}

	public int compareTo(EntityData o) {
		int c = objectName.compareTo(o.objectName);
		// Orders by object name, then keys. A null name or null keys throws.
		return c != 0 ? c : keys.compareTo(o.keys);
	}
}
