/*
 * Holds one ASSEMBLY row. The sheet name is normalised on entry, and the parent and child names
 * are kept as read. The type text is decoded to a number by position in TYPES. The parent item and
 * the child items are attached later, through setParentItemRef and addChild.
 */
package psdi.app.bim.parser.cobie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The ASSEMBLY page's item: a parent item of a sheet (SheetName, ParentName) made of child items of the same sheet
 * (ChildNames, comma-separated). AssemblyType gives how: 1 fixed, 2 optional, 3 included, 4 layer, 5 patch, 0 other.
 */
public class ItemASSEMBLY extends ItemBase {
	/**
	 * Index i stands for type i + 1, so 0 stays free for a null type or any name not listed.
	 */
	private static final String[] TYPES = { "FIXED", "OPTIONAL", "INCLUDED", "LAYER", "PATCH" };

	private String sheetName = "";
	private String parentName;
	private String childNames;
	private int assemblyType;
	private Item parentItemRef;
	private final List<Item> children = new ArrayList<Item>();

	public ItemASSEMBLY(String name) {
		super("ASSEMBLY", name);
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		// Null becomes "" and anything else is trimmed and upper-cased, so "  component " is
		// stored as "COMPONENT" and getSheetName never returns null.
		this.sheetName = sheetName == null ? "" : sheetName.trim().toUpperCase(Locale.ROOT);
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getChildNames() {
		return childNames;
	}

	public void setChildNames(String childNames) {
		this.childNames = childNames;
	}

	public int getAssemblyType() {
		return assemblyType;
	}

	public void setAssemblyType(String type) {
		// Reset first so a null or unknown type leaves 0; the match ignores case and surrounding
		// spaces, e.g. " layer " gives 4.
		assemblyType = 0;
		for (int i = 0; type != null && i < TYPES.length; i++)
			if (TYPES[i].equalsIgnoreCase(type.trim()))
				assemblyType = i + 1;
	}

	public Item getParentItemRef() {
		return parentItemRef;
	}

	public void setParentItemRef(Item parent) {
		this.parentItemRef = parent;
	}

	public void addChild(Item child) {
		children.add(child);
	}

	/**
	 * Yields the children in the order addChild received them.
	 */
	public Iterator<Item> childern() {
		return children.iterator();
	}
}
