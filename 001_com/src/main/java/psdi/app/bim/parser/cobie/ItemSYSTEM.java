package psdi.app.bim.parser.cobie;

/** The SYSTEM page's item: components that work together (ComponentNames). */
public class ItemSYSTEM extends ItemSystemBase<ItemCOMPONENT> {
	public ItemSYSTEM(String name) {
		super("SYSTEM", name);
	}
}
