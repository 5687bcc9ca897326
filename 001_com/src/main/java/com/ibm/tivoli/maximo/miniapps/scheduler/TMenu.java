package com.ibm.tivoli.maximo.miniapps.scheduler;

import java.util.ArrayList;
import java.util.List;

/** A TreeGrid popup menu: its Items (written as JSON by field name). */
public class TMenu {
	/**
	 * Public and capitalised because the field names become the JSON keys the grid reads.
	 */
	public List<TMenuItem> Items = new ArrayList<TMenuItem>();

	/**
	 * Items appear in the menu in the order they are added.
	 */
	public TMenuItem newItem(String text, String name) {
		TMenuItem item = new TMenuItem(text, name);
		Items.add(item);
		return item;
	}

	/** TreeGrid's separator: an item named "-". */
	public TMenuItem newSepartor() {
		TMenuItem item = new TMenuItem();
		item.Name = "-";
		Items.add(item);
		return item;
	}
}
