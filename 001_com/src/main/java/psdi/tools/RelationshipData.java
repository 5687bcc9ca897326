package psdi.tools;

/** A relationship found from an object to a target object: the target's columns that match the object's keys. */
public class RelationshipData implements Comparable<RelationshipData> {
	private final String objectName;
	private final String keys;
	private final String description;
	private final String number;

	public RelationshipData(String objectName, String keys, String description, String number) {
		this.objectName = objectName;
		this.keys = keys;
		this.description = description;
		this.number = number;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getKeys() {
		return keys;
	}

	public String getDescription() {
		return description;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Orders by object name, then keys, case-sensitive. Description and number are ignored, so two
	 * relationships with the same object and keys compare equal and a sorted set keeps one.
	 */
	public int compareTo(RelationshipData o) {
		int c = objectName.compareTo(o.objectName);
		return c != 0 ? c : keys.compareTo(o.keys);
	}
}
