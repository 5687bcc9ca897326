package com.ibm.tivoli.maximo.expression;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

/**
 * Picks the formula that applies to a record (the first conditional formula whose condition the
 * record meets, else the main formula) and computes attribute formulas into their attributes.
 */
public class FormulaUtils {

	private FormulaUtils() {
	}

	/**
	 * Conditions are tried in list order and the first one the record meets wins. Null info gives
	 * null. With no match, the main formula is returned, which may itself be null.
	 */
	public static String getObjectFormulaForMbo(MboRemote mbo, ObjectFormulaInfo formulaInfo) throws RemoteException, MXException {
		if (formulaInfo == null) {
			return null;
		}
		for (String[] cond : formulaInfo.getConditionalFormulas()) {
			if (MicUtil.parseCondition(cond[0], mbo)) {
				return cond[1];
			}
		}
		return formulaInfo.getFormula();
	}

	/**
	 * The same rule applies as for object formulas: the first met condition in list order, else
	 * the main formula.
	 */
	public static String getAttrFormulaForMbo(MboRemote mbo, AttrFormulaInfo formulaInfo) throws RemoteException, MXException {
		if (formulaInfo == null) {
			return null;
		}
		List<AttrFormulaCondInfo> conds = formulaInfo.getCondFormulaInfos();
		for (AttrFormulaCondInfo cond : conds) {
			if (MicUtil.parseCondition(cond.getCondition(), mbo)) {
				return cond.getFormula();
			}
		}
		return formulaInfo.getFormula();
	}

	/**
	 * Computes the attribute formula of the record's attribute (a rel.attr name uses its last part)
	 * and sets the result without access check, validation or action. A text attribute gets back
	 * the text whose hash code the result holds.
	 */
	public static BigDecimal executeFormula(MboRemote mbo, String attrName) throws RemoteException, MXException {
		// ASSET.PURCHASEPRICE is looked up as PURCHASEPRICE. A name without a dot is used whole,
		// upper-cased.
		String attr = attrName.substring(attrName.lastIndexOf('.') + 1).toUpperCase();
		AttrFormulaInfo afi = AttrFormulaCache.getInstance().getFormula(mbo.getName(), attr);
		String formula = getAttrFormulaForMbo(mbo, afi);
		if (formula == null) {
			return null;
		}
		ExpressionContext<String, Object> ctx = new ExpressionContext<String, Object>(mbo);
		ctx.setAttrFormulaAttrName(attr);
		BigDecimal value = new Expression(formula, ctx).eval();
		// Function errors do not stop the computation. They are only logged here, and the value
		// may then be null.
		for (Map.Entry<String, Exception> e : ctx.getErrorDataMap().entrySet()) {
			ExpressionContext.EXPRESSIONLOGGER.warn(mbo.getName() + "." + attr + ": " + e.getKey() + ": " + e.getValue().getMessage());
		}
		// With these flags, setting the computed value runs no access check, no field validation
		// and no action.
		long flags = MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION;
		MboValueInfo mvi = mbo.getThisMboSet().getMboSetInfo().getMboValueInfo(attr);
		// An attribute without value info counts as type 9, which falls through to the double
		// branch.
		int type = mvi == null ? 9 : mvi.getTypeAsInt();
		if (value == null) {
			mbo.setValueNull(attr, flags);
		} else if (type == 3 || type == 4 || type == 5) {
			// The value is read as epoch milliseconds, and any fraction is cut off.
			mbo.setValue(attr, new Date(value.longValue()), flags);
		} else if (type == 12) {
			// Any nonzero value sets true, including a negative one.
			mbo.setValue(attr, value.signum() != 0, flags);
		} else if (type == 6 || type == 7 || type == 19) {
			mbo.setValue(attr, value.longValue(), flags);
		} else if (mvi != null && !mvi.isNumeric()) {
			// The text is looked up by the value's plain string, for example key "12345" for
			// 12345. With no text entry, the number's plain string is set.
			Object text = ctx.getCalculatedValueMap().get(value.toPlainString());
			mbo.setValue(attr, text instanceof String ? (String) text : value.toPlainString(), flags);
		} else {
			mbo.setValue(attr, value.doubleValue(), flags);
		}
		return value;
	}
}
