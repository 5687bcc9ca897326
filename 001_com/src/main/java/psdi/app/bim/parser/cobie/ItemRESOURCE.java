package psdi.app.bim.parser.cobie;

/** The RESOURCE page's item (export): a tool. */
public class ItemRESOURCE extends ItemBase {
	public ItemRESOURCE() {
		// An export item: it is created with an empty name and filled in later.
		super("RESOURCE", "");
	}
}
