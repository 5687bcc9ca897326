package psdi.app.bim.parser.cobie;

/** The SPACE page's item: a room on a floor (FloorName). */
public class ItemSPACE extends ItemSpaces {
	private String floorName;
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
}
