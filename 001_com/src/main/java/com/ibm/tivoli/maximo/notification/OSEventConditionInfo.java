package com.ibm.tivoli.maximo.notification;

/**
 * One condition of an object-structure event: an attribute (reached through a relation path),
 * an operator and the value it is compared with, of the given value type.
 */
public class OSEventConditionInfo
{
	private final String attributeName;
	private final String operator;
	private final String value;
	private final String valueType;
	private final String relationPath;

	/**
	 * All parts are kept as the text given. Nothing here checks the operator or converts the value
	 * by its type; that is left to whoever evaluates the condition.
	 */
	public OSEventConditionInfo(String attributeName, String operator, String value, String valueType, String relationPath)
	{
		this.attributeName = attributeName;
		this.operator = operator;
		this.value = value;
		this.valueType = valueType;
		this.relationPath = relationPath;
	}

	public String getAttributeName()
	{
		return attributeName;
	}

	public String getOperator()
	{
		return operator;
	}

	public String getValue()
	{
		return value;
	}

	public String getValueType()
	{
		return valueType;
	}

	public String getRelationPath()
	{
		return relationPath;
	}
}
