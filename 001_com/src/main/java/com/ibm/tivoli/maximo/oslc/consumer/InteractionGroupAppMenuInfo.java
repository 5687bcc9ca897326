package com.ibm.tivoli.maximo.oslc.consumer;

/**
 * A menu of an application's presentation that a field (attribute) of it opens: the field's id and data
 * attribute and the menu's id.
 */
public class InteractionGroupAppMenuInfo
{
	private final String attributeId;
	private final String attributeName;
	private final String menuId;

	/**
	 * Immutable holder; nothing is checked, so any of the three values may be null.
	 */
	public InteractionGroupAppMenuInfo(String attributeId, String attributeName, String menuId)
	{
		this.attributeId = attributeId;
		this.attributeName = attributeName;
		this.menuId = menuId;
	}

	public String getAttributeId() { return attributeId; }
	public String getAttributeName() { return attributeName; }
	public String getMenuId() { return menuId; }
}
