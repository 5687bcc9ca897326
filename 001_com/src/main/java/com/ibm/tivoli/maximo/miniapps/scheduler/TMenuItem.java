package com.ibm.tivoli.maximo.miniapps.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of a TreeGrid menu (written as JSON by field name): Name (action), Text, Value, the Values sent back
 * with the action, and, for a sub menu (Menu = 1), its Items.
 */
public class TMenuItem {
	public String Name;
	public String Text;
	public String Value;
	public Map<String, Object> Values = new LinkedHashMap<String, Object>();
	public Integer Menu;
	public List<TMenuItem> Items;

	public TMenuItem() {
	}

	public TMenuItem(String text, String name) {
		this.Text = text;
		this.Name = name;
		// Value defaults to the name, so the action is sent with its own name unless changed.
		this.Value = name;
	}

	public TMenuItem newItem(String text, String name) {
		// Items stays null on leaf items and is created with the first sub item. Setting Menu is
		// left to the caller.
		if (Items == null) {
			Items = new ArrayList<TMenuItem>();
		}
		TMenuItem item = new TMenuItem(text, name);
		Items.add(item);
		return item;
	}
}
