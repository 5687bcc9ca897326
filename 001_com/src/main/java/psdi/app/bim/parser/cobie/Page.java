package psdi.app.bim.parser.cobie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/** The items of one COBie page (sheet), by key (name in upper case), in the order read. */
public class Page {
	private final String pageName;
	private final LinkedHashMap<String, ItemBase> items = new LinkedHashMap<String, ItemBase>();

	public Page(String pageName) {
		this.pageName = pageName;
	}

	public String getPageName() {
		return pageName;
	}

	/** Adds the item; an item with the same key replaces the earlier one. */
	public void put(ItemBase item) {
		// Re-putting an existing key replaces the item but keeps its first position in the read
		// order.
		items.put(item.getKey(), item);
	}

	public ItemBase getItem(String key) {
		// Lookups trim and upper-case with the root locale to match stored keys. A null key finds
		// nothing.
		return key == null ? null : items.get(key.trim().toUpperCase(java.util.Locale.ROOT));
	}

	public int getItemCount() {
		return items.size();
	}

	public Iterator<Item> iterator() {
		// Iterates over a copy, so items may be put while walking.
		return new ArrayList<Item>(items.values()).iterator();
	}

	// The sheet's column names in order (the header row of the sheet or of its export template).
	private String[] columns = new String[0];

	public String[] getColumns() {
		return columns;
	}

	public void setColumns(String[] columns) {
		this.columns = columns;
	}
}
