package psdi.app.bim.parser.cobie;

/** An attribute type found on a COBie page (its unique id is the asset attribute it maps to). */
public class ItemAttributeType extends ItemBase {
	public ItemAttributeType(String pageId, String name) {
		// The caller gives the page id, unlike items whose page is fixed.
		super(pageId, name);
	}
}
