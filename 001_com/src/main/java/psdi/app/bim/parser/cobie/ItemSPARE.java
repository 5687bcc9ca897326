package psdi.app.bim.parser.cobie;

/** The SPARE page's item: a spare part of a TYPE. */
public class ItemSPARE extends ItemBase {
	/**
	 * These are plain fields, not cells, so cell() and getCell() never see them.
	 */
	private String partNumber;
	private String suppliers;
	/**
	 * The name of the TYPE this spare belongs to, as read.
	 */
	private String typeName;

	public ItemSPARE(String name) {
		super("SPARE", name);
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public String getSuppliers() {
		return suppliers;
	}

	public void setSuppliers(String suppliers) {
		this.suppliers = suppliers;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/** An item the export fills (named later). */
	public ItemSPARE() {
		this("");
	}
}
