package com.ibm.tivoli.maximo.expression;

/**
 * A conditional formula of an attribute: the formula applies when the named condition holds.
 */
public class AttrFormulaCondInfo {

	private final String condition;
	private final String formula;

	/**
	 * Both values are kept as read; the condition is held by its text and not evaluated here.
	 */
	public AttrFormulaCondInfo(String condition, String formula) {
		this.condition = condition;
		this.formula = formula;
	}

	public String getCondition() {
		return condition;
	}

	public String getFormula() {
		return formula;
	}
}
