package psdi.app.bim.parser.cobie;

/** The ZONE page's item: spaces grouped together (SpaceNames). */
public class ItemZONE extends ItemSystemBase<ItemSPACE> {
	public ItemZONE(String name) {
		super("ZONE", name);
	}

	/** An item the export fills (named later). */
	public ItemZONE() {
		this("");
	}

	/** Adds a member and its name to the member names (comma-separated). */
	public void addSpace(ItemSPACE member) {
		addMember(member);
		setMemberNames(getMemberNames() == null || getMemberNames().length() == 0 ? member.getName() : getMemberNames() + "," + member.getName());
	}

	public String getSpaceNames() {
		return getMemberNames();
	}
}
