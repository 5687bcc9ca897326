package psdi.app.bim.parser.cobie;

/** The FLOOR page's item: a floor of the facility. */
public class ItemFLOOR extends ItemSpaces {
	public ItemFLOOR(String name) {
		super("FLOOR", name);
	}

	/**
	 * A floor's parent is always its facility reference; a floor is never nested inside another
	 * floor.
	 */
	public ItemSpaces getParentSpace() {
		return getFacilityReference();
	}

	/** An item the export fills (named later). */
	public ItemFLOOR() {
		this("");
	}

	public void setElevation(String value) {
		cell("ELEVATION", value);
	}

	public void setHeight(String value) {
		cell("HEIGHT", value);
	}
}
