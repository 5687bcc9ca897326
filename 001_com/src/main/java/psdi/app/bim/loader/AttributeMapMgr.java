package psdi.app.bim.loader;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Which COBie attributes of which sheet a load leaves out. */
public class AttributeMapMgr {
	private final Set<String> skipped = new HashSet<String>();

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
		return (sheet + "|" + attributeName).toUpperCase(Locale.ROOT);
	}
}
