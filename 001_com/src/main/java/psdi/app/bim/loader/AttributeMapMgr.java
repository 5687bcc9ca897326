package psdi.app.bim.loader;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Which COBie attributes of which sheet a load leaves out. */
public class AttributeMapMgr {
	private final Set<String> skipped = new HashSet<String>();

	public AttributeMapMgr() {
	}

	/** The maps an export names (attribute map, specification map); no map rows are kept here, so none applies. */
	public AttributeMapMgr(ModelProcessIntf process, String attributeMapName, String specificationMapName) {
	}

	/** The attributes the attribute map derives from the record's fields for the item (no map: none). */
	public Set<psdi.app.bim.parser.cobie.ItemATTRIBUTE> getMappedField(psdi.app.bim.parser.cobie.ItemBase item, psdi.mbo.MboRemote mbo) {
		// A new empty set on each call.
		return new HashSet<psdi.app.bim.parser.cobie.ItemATTRIBUTE>();
	}

	/** The COBie attribute name the specification map gives the specification attribute (no map: null). */
	public String getAttributeForSpec(String assetAttributeId) {
		// Null means the specification attribute has no COBie name.
		return null;
	}

	/** Leaves the attribute of the sheet out. */
	public void skipAttribute(String attributeName, String sheet) {
		skipped.add(key(attributeName, sheet));
	}

	public boolean isSkipAttribute(String attributeName, String sheet) {
		return skipped.contains(key(attributeName, sheet));
	}

	/** Sets the record's attributes that an attribute map names from the item's attributes (no map is configured here). */
	public void setMappedFields(java.util.Enumeration<psdi.app.bim.parser.cobie.ItemATTRIBUTE> attributes, psdi.mbo.MboRemote mbo) {
	}

	private static String key(String attributeName, String sheet) {
		// The sheet and attribute are joined and upper-cased with the root locale, so matches
		// ignore case whatever the server locale: ("Color", "Type") gives "TYPE|COLOR".
		return (sheet + "|" + attributeName).toUpperCase(Locale.ROOT);
	}
}
