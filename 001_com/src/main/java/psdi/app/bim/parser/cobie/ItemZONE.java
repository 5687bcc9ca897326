package psdi.app.bim.parser.cobie;

/** The ZONE page's item: spaces grouped together (SpaceNames). */
public class ItemZONE extends ItemSystemBase<ItemSPACE> {
	public ItemZONE(String name) {
		super("ZONE", name);
	}
}
