package psdi.app.bim.parser.cobie;

/** The SYSTEM page's item: components that work together (ComponentNames). */
public class ItemSYSTEM extends ItemSystemBase<ItemCOMPONENT> {
	public ItemSYSTEM(String name) {
		super("SYSTEM", name);
	}

	/** An item the export fills (named later). */
	public ItemSYSTEM() {
		this("");
	}

	/** Adds a member and its name to the member names (comma-separated). */
	public void addComponent(ItemCOMPONENT member) {
		addMember(member);
		// The member list and the name list grow together. Names are not de-duplicated, so a
		// component added twice is listed twice.
		setMemberNames(getMemberNames() == null || getMemberNames().length() == 0 ? member.getName() : getMemberNames() + "," + member.getName());
	}

	public String getComponentNames() {
		return getMemberNames();
	}
}
