package psdi.app.bim.parser.cobie;

/** A row of the ATTRIBUTE page: a named value of another item (its SheetName and RowName). */
public class ItemATTRIBUTE extends ItemBase {
	private String value;
	private String unit;
	private ItemBase reference;

	public ItemATTRIBUTE(String name) {
		super("ATTRIBUTE", name);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public ItemBase getReference() {
		return reference;
	}

	public void setReference(ItemBase reference) {
		this.reference = reference;
	}

	/** An item the export fills (named later). */
	public ItemATTRIBUTE() {
		// The name stays "" (and getKey() gives "") until setName.
		this("");
	}

	/**
	 * These are export cells, which Exporter reads before any getter.
	 */
	public void setSheetName(String value) {
		cell("SHEETNAME", value);
	}

	public void setRowName(String value) {
		cell("ROWNAME", value);
	}
}
