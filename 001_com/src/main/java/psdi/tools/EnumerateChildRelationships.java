package psdi.tools;

import java.util.HashSet;
import java.util.List;

import psdi.util.DoubleUcaseKey;
import psdi.util.StringUtility;

/**
 * Adds a relationship to the entity for each combination of columns (one same-as column per key of
 * the entity) that lie in one other object: that object holds the entity's keys, one to many.
 */
public class EnumerateChildRelationships implements CombinationVistor<DoubleUcaseKey> {
	private final EntityData entity;

	public EnumerateChildRelationships(EntityData entity) {
		this.entity = entity;
	}

	/**
	 * Each pair names an object and one of its columns. A relationship is added only when every
	 * pair names the object of the first pair.
	 */
	public void visit(List<DoubleUcaseKey> combination) {
		String target = combination.get(0).getFirstKey();
		// A relationship from the entity to itself is never added.
		if (target.equalsIgnoreCase(entity.getObjectName())) {
			return;
		}
		HashSet<String> columns = new HashSet<String>();
		String[] keys = new String[combination.size()];
		for (int i = 0; i < keys.length; i++) {
			DoubleUcaseKey k = combination.get(i);
			// A combination that spans two objects, or uses one column twice (for example
			// WO.SITEID with WO.SITEID), adds nothing.
			if (!k.getFirstKey().equalsIgnoreCase(target) || !columns.add(k.getSecondKey())) {
				return;
			}
			keys[i] = k.getSecondKey();
		}
		// The columns are joined in combination order, for example "SITEID, WONUM".
		String targetKeys = StringUtility.delimit(java.util.Arrays.asList(keys), ", ");
		entity.addRelationship(new RelationshipData(target, targetKeys,
				entity.getObjectName() + " (" + entity.getKeys() + ") to " + target + " (" + targetKeys + ")", "1 to many"));
	}
}
