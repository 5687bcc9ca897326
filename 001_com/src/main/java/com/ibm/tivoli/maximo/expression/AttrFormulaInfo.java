/*
 * Carries one attribute's formula and async flag, fixed at construction, plus a list of
 * conditional formulas that grows as they are added.
 */
package com.ibm.tivoli.maximo.expression;

import java.util.ArrayList;
import java.util.List;

/**
 * The formula of one attribute, whether it is computed asynchronously, and its conditional
 * formulas in evaluation order.
 */
public class AttrFormulaInfo {

	private final String objectName;
	private final String attributeName;
	private final String formula;
	private final boolean async;
	/**
	 * Kept in the order added; the cache adds them in evalorder.
	 */
	private final List<AttrFormulaCondInfo> condFormulaInfos = new ArrayList<AttrFormulaCondInfo>();

	public AttrFormulaInfo(String objectName, String attributeName, String formula, boolean async) {
		this.objectName = objectName;
		this.attributeName = attributeName;
		this.formula = formula;
		this.async = async;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getFormula() {
		return formula;
	}

	public boolean isAsync() {
		return async;
	}

	public void addCondFormulaInfo(AttrFormulaCondInfo info) {
		condFormulaInfos.add(info);
	}

	/**
	 * Returns the live list, not a copy, so changes through it are seen by every holder of this
	 * info.
	 */
	public List<AttrFormulaCondInfo> getCondFormulaInfos() {
		return condFormulaInfos;
	}
}
