package psdi.app.bim.parser.cobie;

/** The COMPONENT page's item: an installed instance of a TYPE in a SPACE; it becomes an asset. */
public class ItemCOMPONENT extends ItemBase {
	private String typeName;
	private ItemTYPE typeReference;
	private String spaceName;
	private ItemSPACE spaceReference;
	private ItemFLOOR floorReference;
	private String serialNumber;
	private String installationDate;
	private String warrantyStartDate;
	private String tagNumber;
	private String barCode;
	private String uniqueIdLoc;
	private ItemCONTACT vendorReference;

	public ItemCOMPONENT(String name) {
		super("COMPONENT", name);
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public ItemTYPE getTypeReference() {
		return typeReference;
	}

	public void setTypeReference(ItemTYPE type) {
		this.typeReference = type;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public ItemSPACE getSpaceReference() {
		return spaceReference;
	}

	public void setSpaceReference(ItemSPACE space) {
		this.spaceReference = space;
		// The floor is copied when the space is set. A later change to the space's floor is not
		// seen, and a null space keeps the old floor.
		if (space != null)
			this.floorReference = space.getFloorReference();
	}

	/**
	 * This is null until a space with a floor has been set.
	 */
	public ItemFLOOR getFloorReference() {
		return floorReference;
	}

	/** The item the component sits in: its space (null when it names none). */
	public ItemBase getParentRef() {
		return spaceReference;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getInstallationDate() {
		return installationDate;
	}

	public void setInstallationDate(String installationDate) {
		this.installationDate = installationDate;
	}

	public String getWarrantyStartDate() {
		return warrantyStartDate;
	}

	public void setWarrantyStartDate(String warrantyStartDate) {
		this.warrantyStartDate = warrantyStartDate;
	}

	public String getTagNumber() {
		return tagNumber;
	}

	public void setTagNumber(String tagNumber) {
		this.tagNumber = tagNumber;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	/** The operating location made for the component, when there is one. */
	public String getUniqueIdLoc() {
		return uniqueIdLoc;
	}

	public void setUniqueIdLoc(String uniqueIdLoc) {
		this.uniqueIdLoc = uniqueIdLoc;
	}

	public ItemCONTACT getVendorReference() {
		return vendorReference;
	}

	public void setVendorReference(ItemCONTACT contact) {
		this.vendorReference = contact;
	}

	/** An item the export fills (named later). */
	public ItemCOMPONENT() {
		this("");
	}

	/** The COBie Space column: the names of the spaces the component is in. */
	public void setSpaceNames(String value) {
		// The Space column exports through getSpaceName, because Exporter.value tries
		// get<Column>Name, so the text is stored there as given.
		setSpaceName(value);
	}
}
