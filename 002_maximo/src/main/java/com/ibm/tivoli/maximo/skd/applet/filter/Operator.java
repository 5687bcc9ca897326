package com.ibm.tivoli.maximo.skd.applet.filter;

/**
 * The comparison a QBE expression starts with ("=", "!=", ">=", "<=", ">", "<"; none: DEFAULT).
 * compareResult takes operand.compareTo(value) and tells whether the value passes.
 */
public enum Operator
{
	/**
	 * DEFAULT carries no operator text and compares as equality.
	 */
	EQUALS("="), NOTEQUALS("!="), GREATEROREQUALS(">="), LESSOREQUALS("<="), GREATERTHAN(">"), LESSTHAN("<"), DEFAULT("");

	private final String text;

	Operator(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	/** result is operand.compareTo(value): "> 5" passes a value 7 as 5 compareTo 7 is negative. */
	public boolean compareResult(int result)
	{
		// With "> 5", the value 7 passes because 5 compareTo 7 is negative. The value 5 fails
		// because the result is 0.
		switch (this)
		{
			case NOTEQUALS:
				return result != 0;
			case GREATEROREQUALS:
				return result <= 0;
			case LESSOREQUALS:
				return result >= 0;
			case GREATERTHAN:
				return result < 0;
			case LESSTHAN:
				return result > 0;
			default:
				return result == 0;
		}
	}
}
