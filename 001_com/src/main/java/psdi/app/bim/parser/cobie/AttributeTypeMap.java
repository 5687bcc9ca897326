/*
 * Collects attribute types in two levels, first by sheet and then by category, and keeps each
 * category's types in the order they were added. The parser fills it from the attributes of
 * categorized items. Readers list a sheet's categories and then fetch the set for each one.
 */
package psdi.app.bim.parser.cobie;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

/** The attribute types of a model, by sheet and by category (classification) of the items that carry them. */
public class AttributeTypeMap {
	/**
	 * Hashtable keys, so a null sheet or category throws NullPointerException in add and in both
	 * lookups.
	 */
	private final Hashtable<String, Hashtable<String, Set<ItemAttributeType>>> bySheet = new Hashtable<String, Hashtable<String, Set<ItemAttributeType>>>();

	public void add(String sheet, String category, ItemAttributeType type) {
		bySheet.computeIfAbsent(sheet, s -> new Hashtable<String, Set<ItemAttributeType>>())
				.computeIfAbsent(category, c -> new LinkedHashSet<ItemAttributeType>()).add(type);
	}

	public Enumeration<String> categoriesBySheet(String sheet) {
		Hashtable<String, Set<ItemAttributeType>> categories = bySheet.get(sheet);
		return categories == null ? Collections.emptyEnumeration() : categories.keys();
	}

	public Set<ItemAttributeType> getAttributeTypesByCategoryAndSheet(String sheet, String category) {
		Hashtable<String, Set<ItemAttributeType>> categories = bySheet.get(sheet);
		Set<ItemAttributeType> types = categories == null ? null : categories.get(category);
		// An unknown sheet or category gives the immutable empty set.
		return types == null ? Collections.<ItemAttributeType>emptySet() : types;
	}
}
