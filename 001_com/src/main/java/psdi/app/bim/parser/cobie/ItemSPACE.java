/*
 * Holds one space row: its floor name text, the floor item that name is linked to, and column
 * cells set through cell. getParentSpace returns the floor when one is linked and otherwise the
 * facility reference.
 */
package psdi.app.bim.parser.cobie;

/** The SPACE page's item: a room on a floor (FloorName). */
public class ItemSPACE extends ItemSpaces {
	private String floorName;
	/**
	 * Null until setFloorReference links it; floorName keeps the sheet text even when no floor is
	 * linked.
	 */
	private ItemFLOOR floorReference;

	public ItemSPACE(String name) {
		super("SPACE", name);
	}

	public ItemSpaces getParentSpace() {
		return floorReference != null ? floorReference : getFacilityReference();
	}

	public String getFloorName() {
		return floorName;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public ItemFLOOR getFloorReference() {
		return floorReference;
	}

	public void setFloorReference(ItemFLOOR floor) {
		this.floorReference = floor;
	}

	/** An item the export fills (named later). */
	public ItemSPACE() {
		this("");
	}

	public void setGrossArea(String value) {
		cell("GROSSAREA", value);
	}

	public void setNetArea(String value) {
		cell("NETAREA", value);
	}

	public void setUsableHeight(String value) {
		cell("USABLEHEIGHT", value);
	}

	public void setRoomTag(String value) {
		cell("ROOMTAG", value);
	}
}
