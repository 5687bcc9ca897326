/*
 * Describes one column of the activity table as plain settable fields: id, label, kind, data type,
 * width, and flags for showing, hiding, grouping, sorting, filtering, printing and editing. The
 * internal factories make columns for the Gantt's own use.
 */
package com.ibm.tivoli.maximo.skd.max.model;

/** A column of the large schedule's activity table (an activity property shown, hidden or used inside). */
public class Column {
	public enum Type {
		Data, Internal
	}

	private String id;
	private String label;
	/**
	 * Defaults for a new column: a Data column, visible, hideable, 100 wide, and every other flag
	 * false.
	 */
	private Type type = Type.Data;
	private int dataType;
	private boolean visible = true;
	private boolean canHide = true;
	private boolean canGroup;
	private boolean canSort;
	private boolean canFilter;
	private boolean canPrint;
	private boolean canEdit;
	private int width = 100;

	/** A hidden column the Gantt uses inside. */
	public static Column internal(String id) {
		// Sets only id, label (equal to the id) and type. Every other field keeps its default,
		// including visible.
		Column c = new Column();
		c.setId(id);
		c.setLabel(id);
		c.setType(Type.Internal);
		return c;
	}

	/** A hidden column the Gantt uses inside, of the given data type. */
	public static Column internal(String id, int dataType) {
		Column c = internal(id);
		c.setDataType(dataType);
		return c;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public Type getType() { return type; }
	public void setType(Type type) { this.type = type; }
	public int getDataType() { return dataType; }
	public void setDataType(int dataType) { this.dataType = dataType; }
	public boolean isVisible() { return visible; }
	/**
	 * Unlike the other setters, this one returns the column so calls can be chained.
	 */
	public Column setVisible(boolean visible) { this.visible = visible; return this; }
	public boolean canHide() { return canHide; }
	public void setCanHide(boolean b) { canHide = b; }
	public boolean canGroup() { return canGroup; }
	public void setCanGroup(boolean b) { canGroup = b; }
	public boolean canSort() { return canSort; }
	public void setCanSort(boolean b) { canSort = b; }
	public boolean canFilter() { return canFilter; }
	public void setCanFilter(boolean b) { canFilter = b; }
	public boolean canPrint() { return canPrint; }
	public void setCanPrint(boolean b) { canPrint = b; }
	public boolean canEdit() { return canEdit; }
	public void setCanEdit(boolean b) { canEdit = b; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
}
