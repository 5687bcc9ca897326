package psdi.app.bim.parser.cobie;

/** Base of the items that become locations of the space hierarchy: facility, floor, space. */
public abstract class ItemSpaces extends ItemBase {
	/**
	 * pageId is the sheet the item comes from, for example "FLOOR" or "SPACE".
	 */
	protected ItemSpaces(String pageId, String name) {
		super(pageId, name);
	}

	/** The item this one sits in (null for a facility). */
	public abstract ItemSpaces getParentSpace();
}
