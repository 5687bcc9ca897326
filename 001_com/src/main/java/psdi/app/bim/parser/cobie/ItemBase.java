package psdi.app.bim.parser.cobie;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Base of the items of a COBie page: the page it was read from, its name, the id the load gives it, its category,
 * description and external identifier, its attributes (ATTRIBUTE rows that name it), the facility it belongs to, and
 * whether it matched a record already in the database.
 */
public abstract class ItemBase implements Item {
	private final String pageId;
	private String name;
	private String uniqueId;
	private String description;
	private String category;
	private String externalIdentifier;
	private String createdBy;
	private String createdOn;
	private boolean match;
	private ItemFACILITY facilityReference;
	/**
	 * Keyed by upper-cased name, so an attribute of the same name in any case replaces the first
	 * but keeps its place.
	 */
	private final LinkedHashMap<String, ItemATTRIBUTE> attributes = new LinkedHashMap<String, ItemATTRIBUTE>();

	protected ItemBase(String pageId, String name) {
		this.pageId = pageId;
		this.name = name;
	}

	public String getPageId() {
		return pageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getExternalIdentifier() {
		return externalIdentifier;
	}

	public void setExtIdentifier(String externalIdentifier) {
		this.externalIdentifier = externalIdentifier;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	/** True when the item matched a record already in the database. */
	public boolean isMatch() {
		return match;
	}

	public void setMatch(boolean match) {
		this.match = match;
	}

	public ItemFACILITY getFacilityReference() {
		return facilityReference;
	}

	public void setFacilityReference(ItemFACILITY facility) {
		this.facilityReference = facility;
	}

	public void addAttribute(ItemATTRIBUTE attribute) {
		// An attribute whose name is null throws here.
		attributes.put(attribute.getName().toUpperCase(Locale.ROOT), attribute);
	}

	public Enumeration<ItemATTRIBUTE> attributes() {
		// Adding an attribute while this is being read makes the next read throw
		// ConcurrentModificationException.
		return java.util.Collections.enumeration(attributes.values());
	}

	public ItemATTRIBUTE getAttribute(String name) {
		// The lookup ignores case, and a null name throws.
		return attributes.get(name.toUpperCase(Locale.ROOT));
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	/** The key the item is found by on its page: its name in upper case. */
	public String getKey() {
		// Items with a null name all share the key "".
		return name == null ? "" : name.toUpperCase(Locale.ROOT);
	}

	public String toString() {
		return pageId + " " + name;
	}

	// Export: the values of the sheet columns the item has no field for (column name in upper case), the contact that
	// created it.
	private final LinkedHashMap<String, String> cells = new LinkedHashMap<String, String>();
	private ItemCONTACT creatingContact;

	/**
	 * Column names must be upper case, since Exporter.value looks them up upper-cased. A null
	 * value still counts as set and exports as "".
	 */
	protected void cell(String column, String value) {
		cells.put(column, value);
	}

	/** The value set for the column (upper case), or null. */
	public String getCell(String column) {
		return cells.get(column);
	}

	/**
	 * This is true even for a stored null, which getCell alone cannot tell from an unset column.
	 */
	public boolean hasCell(String column) {
		return cells.containsKey(column);
	}

	public void setExtSystem(String value) {
		cell("EXTSYSTEM", value);
	}

	public void setExtObject(String value) {
		cell("EXTOBJECT", value);
	}

	/**
	 * A column named ExtIdentifier reaches this getter, since Exporter.value calls get<Column>.
	 */
	public String getExtIdentifier() {
		return getExternalIdentifier();
	}

	public ItemCONTACT getCreatingContact() {
		return creatingContact;
	}

	public void setCreatingContact(ItemCONTACT contact) {
		this.creatingContact = contact;
	}
}
