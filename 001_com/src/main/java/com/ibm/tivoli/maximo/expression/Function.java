package com.ibm.tivoli.maximo.expression;

import java.math.BigDecimal;
import java.util.List;

/**
 * A named formula function. Subclasses call super.eval first: it sets funcKey for the call and,
 * when the expression context already holds a value for that key, sets hasCachedValue and returns
 * the value.
 */
public abstract class Function {

	private final Expression expression;
	private final String name;
	private final int numParams;

	/** Cache key of the current call: the upper-case name and the parameter list. */
	protected String funcKey;
	/** True when the current call was answered from the context cache. */
	protected boolean hasCachedValue;

	public Function(Expression exp, String name, int numParams) {
		this.expression = exp;
		this.name = name.toUpperCase();
		this.numParams = numParams;
	}

	public String getName() {
		return name;
	}

	/** The number of parameters, or -1 for any number. */
	public int getNumParams() {
		return numParams;
	}

	public Expression getExpression() {
		return expression;
	}

	public BigDecimal eval(List<BigDecimal> parameters) {
		// The key is the name followed by the list's string form, for example SUM[1, 2]. Calls
		// with equal parameters share one cache entry.
		funcKey = name + parameters;
		ExpressionContext ctx = expression.getVariables();
		hasCachedValue = ctx.hasCachedValue(funcKey);
		if (hasCachedValue) {
			// A cached null is a real answer and gives null. The value is rebuilt from a double in
			// the expression's math context, so digits beyond a double are lost.
			Double d = ctx.getCachedValue(funcKey);
			return d == null ? null : new BigDecimal(d.doubleValue(), expression.getMathContext());
		}
		// A null here means not cached, and the subclass computes the value itself.
		return null;
	}

	protected void cacheFuncValue(String key, Double value) {
		expression.getVariables().cacheValue(key, value);
	}

	/** Records the error of this call in the context's error map; the call then gives null. */
	protected void setFuncError(Exception e) {
		ExpressionContext.EXPRESSIONLOGGER.error(e.getMessage(), e);
		// The error is stored under the current call's key, so eval must have set funcKey first.
		expression.getVariables().setErrorData(funcKey, e);
	}
}
