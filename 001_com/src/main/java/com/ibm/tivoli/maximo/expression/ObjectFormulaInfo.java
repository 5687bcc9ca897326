package com.ibm.tivoli.maximo.expression;

import java.util.ArrayList;
import java.util.List;

/**
 * A named formula of an object, its evaluator class (null for Expression) and its conditional
 * formulas in evaluation order.
 */
public class ObjectFormulaInfo {

	private final String fname;
	private final String formula;
	private final String className;
	/**
	 * Conditions keep insertion order, which is the order they are tried in; the first one met
	 * wins.
	 */
	private final List<String[]> conditionalFormulas = new ArrayList<String[]>();

	public ObjectFormulaInfo(String fname, String formula, String className) {
		this.fname = fname;
		this.formula = formula;
		this.className = className;
	}

	public String getFname() {
		return fname;
	}

	public String getFormula() {
		return formula;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * Duplicates are not checked. A later copy of a condition never wins over the earlier one.
	 */
	public void addConditionalFormula(String condition, String formula) {
		conditionalFormulas.add(new String[] { condition, formula });
	}

	/** Pairs of condition name and formula, in evaluation order. */
	public List<String[]> getConditionalFormulas() {
		return conditionalFormulas;
	}
}
