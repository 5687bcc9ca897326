/*
 * ExpressionContext is a map that formula evaluation uses to turn variable names into BigDecimal
 * values. get checks, in order: entries put into the map itself, the caller-supplied vars, a chain
 * of prefix handlers (var$, cond$, exp$, count$, aggregates and others), and finally an attribute
 * of the bound mbo, with '$' standing for relationship dots. containsKey delegates to validate
 * with checking off, while validate with checking on confirms each referenced object exists and
 * throws ExpressionException carrying a formula#... key. Side maps keep the raw value behind each
 * numeric result, nested formula results and aggregate results reused within one context. Before a
 * persistent attribute that has its own attribute formula is read, that formula is run so the
 * value is current, except for the attribute named in attrFormulaAttrName.
 */
package com.ibm.tivoli.maximo.expression;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.common.condition.MaxCondition;
import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MaxType;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Stores the context within which a formula expression is evaluated. This class
 * holds vars for resolving the formula variables.
 * 
 */

public class ExpressionContext<K,V> extends HashMap {
	
	public static final MXLogger EXPRESSIONLOGGER = MXLoggerFactory.getLogger("maximo.expression");
	/**
	 * Bare prefix words, without their trailing '$', that isKeyPrefix recognises; the set is
	 * filled once in the static block and never changed afterwards.
	 */
	private static Set<String> keyPrefixes = new HashSet<String>();

	/**
	 * Results of count$, oldest$, latest$, previous$ and the four aggregates, keyed by the full
	 * variable name, so a repeated reference within this context skips the query; a cached null
	 * reads the same as a miss, so null results are recomputed on each call.
	 */
	private Map<String, Double> cachedValue = new HashMap<String, Double>();
	/**
	 * Caller-supplied numeric variables, checked before every prefix handler; may be null, which
	 * both get and validate guard against.
	 */
	private Map<String, Double> vars = new HashMap<String, Double>();
	/**
	 * Raw value behind each resolved name (Date, Boolean, String, Long and so on), kept for
	 * callers after evaluation; quoted constants and text attributes also map the string form of
	 * their hashCode back to the original text.
	 */
	private Map<String, Object> calculatedValue = new HashMap<String, Object>();
	/**
	 * Results of nested exp$ formulas as doubles, with null when the formula is absent or
	 * evaluates to null.
	 */
	private Map<String, Double> expValue = new HashMap<String, Double>();
	/**
	 * Filled only through setMetaData; get stores the child expression's exp values here under
	 * "DRIVER" plus the formula name when the child is a FactorExpression.
	 */
	private Map<String, Object> metaMap = new HashMap<String, Object>();
	private Map<String, Exception> errorMap = new HashMap<String, Exception>();
	private ObjectFormulaInfo objectFormulaInfo = null;
	/**
	 * resolveAttr compares this name case-insensitively with the dotted attribute name and skips
	 * re-running that attribute's formula, so the attribute being computed does not trigger its
	 * own evaluation.
	 */
	private String attrFormulaAttrName = null; //we need the attr name for which the attr formula is parsed. 
	/**
	 * Precision used for aggregate, exists$, modified$, ctx$, prop$ and getValueFromMaxType
	 * results; plain attribute values, count$ results, vars and constants are built without it.
	 */
	private MathContext mc = MathContext.DECIMAL64;

	private MboRemote mbo = null;
	/**
	 * Only read back through isClient; the no-argument constructor sets it true and the boolean
	 * constructor sets it explicitly.
	 */
	private boolean client = false;
	
	static
	{
		keyPrefixes.add("prop");
		keyPrefixes.add("isnull");
		keyPrefixes.add("isnotnull");
		keyPrefixes.add("exists");
		keyPrefixes.add("sysdate");
		keyPrefixes.add("var");
		keyPrefixes.add("cond");
		keyPrefixes.add("exp");
		keyPrefixes.add("avg");
		keyPrefixes.add("sum");
		keyPrefixes.add("max");
		keyPrefixes.add("min");
		keyPrefixes.add("latest");
		keyPrefixes.add("oldest");
		keyPrefixes.add("previous");
		keyPrefixes.add("modified");
		keyPrefixes.add("prev");
		keyPrefixes.add("previous");
		keyPrefixes.add("count");
	}
	
	/**
	 * Takes the word without '$': "sum" returns true, while "sum$" or "ctx" return false.
	 */
	public static boolean isKeyPrefix(String rel)
	{
		return keyPrefixes.contains(rel);
	}
	

	public void setMathContext(MathContext mc)
	{
		this.mc = mc;
	}	
	
	/**
	 * No mbo is bound, so only map entries, vars, quoted constants, $sysdate$, ctx$ and prop$
	 * resolve without dereferencing mbo; validate returns false for plain attribute names here.
	 */
	public ExpressionContext()
	{
		super();
		this.client = true; // this could be a java client
	}

	public ExpressionContext(MboRemote mbo) {
		super();
		this.mbo = mbo;
	}

	/**
	 * The given map is stored as is, so later setVar calls write into the caller's map.
	 */
	public ExpressionContext(MboRemote mbo, Map<String, Double> vars) {
		this.mbo = mbo;
		this.vars = vars;
	}
	
	public ExpressionContext(MboRemote mbo, boolean client) {
		super();
		this.mbo = mbo;
		this.client = client;
	}
	

	public MboRemote getMbo() {
		return mbo;
	}

	public boolean isClient() {
		return client;
	}
	
	/**
	 * Decides whether a variable name can be resolved, testing the same prefixes as get but
	 * without reading values. With validate true, each referenced object (variable, condition,
	 * attribute, formula, relationship, property) is looked up and a missing one raises an
	 * exception whose message is a formula#... key plus the name; with validate false most
	 * prefixed names are accepted unchecked and only plain attribute names are checked against
	 * metadata.
	 */
	public boolean validate(Object key, Boolean validate) {

		String attributeName = (String) key;

		try {
		
		// A name present in vars is resolvable regardless of any prefix it carries.
		if (vars != null && !vars.isEmpty()) {
			if (vars.containsKey(attributeName)) {
				return true;
			}
		}

		// A quoted constant such as "\"OPEN\"" always passes; get turns it into a number from its
		// hashCode.
		if (attributeName.startsWith("\"") && attributeName.endsWith("\"")) {
			return true;
		}
		if (attributeName.equals("$sysdate$")) {
			return true;
		}
		if (attributeName.startsWith("var$")) {
			// With checking on, the variable must exist in the global variable lookup; lookup
			// failures are logged and rethrown as ExpressionException.
			if (validate) {
				try {
					if (MicUtil.getMaxVar(attributeName.substring("var$"
							.length())) != null)// valid var
						return true;
					else
						throw new ExpressionException("formula#invalidvar#"
								+ attributeName);
				} catch (MXException e) {
					EXPRESSIONLOGGER.error(e.getMessage(), e);
					throw new ExpressionException(e.getMessage());
				}
			} else
					return true;
		}

		if(attributeName.startsWith("cond$"))
		{
			if(validate)
			{
				// The condition must exist in the server's condition cache; it is not evaluated
				// here.
				String condName = attributeName.substring("cond$".length());
				MaxCondition maxCond = MXServer.getMXServer().getConditionCache().get(condName);
				if(maxCond != null)
					return true;
				else
					throw new ExpressionException("formula#invalidcond#"
							+ attributeName);
			}
			else
				return true;
		}
		
		if ( attributeName.startsWith("isnull$") || attributeName.startsWith("isnotnull$") )
		{
			if(validate)
			{
				try {
					// Splitting at the first '$' only and then turning the remaining '$' into '.'
					// maps "isnull$asset$status" to the attribute path "asset.status".
					String[] splitAttrName = attributeName.split("\\$", 2);
					String attrName = splitAttrName[1].replace("$", ".");
					MboValueInfo mvi = getMboMboValueInfoForAttribute(
							mbo.getThisMboSet(), attrName);
					if (mvi != null)// valid attr
						return true;
					else
						throw new RuntimeException("formula#invalidattr#"
								+ attributeName);
				} catch (MXException e) {
					EXPRESSIONLOGGER.error(e.getMessage(), e);
					throw new ExpressionException(e.getMessage());
				}
			}
			else
				return true;
		}
		
		// exp$FMLNAME or exp$rel$FMLNAME
		if (attributeName.startsWith("exp$")) {
			if(validate)
			{
				String exp = attributeName.substring("exp$".length());
				String formulaName = exp;
				MboRemote expMbo = mbo;
				// For "exp$rel1$rel2$FML" the path becomes "rel1.rel2.FML": relPath "rel1.rel2"
				// selects the mbo and "FML" is the formula name, looked up upper-cased against
				// that mbo's object name.
				if(exp.indexOf('$') > 0)
				{
					exp = exp.replace("$", ".");
					int lastIndex = exp.lastIndexOf('.');
					String relPath = exp.substring(0,lastIndex);
					formulaName = exp.substring(lastIndex+1);
					try {
						expMbo = getMboForPath(mbo, relPath);
					} catch (MXException e) {
						EXPRESSIONLOGGER.error(e.getMessage(), e);
						throw new ExpressionException(e.getMessage());
					}
				}
				
				ObjectFormulaInfo formulaInfo = ObjectFormulaCache.getInstance().getFormula(expMbo.getName(), formulaName.toUpperCase());
				if (formulaInfo != null) 
					return true;
				else
					throw new ExpressionException("formula#invalidexp#"
							+ attributeName);
			}
			else
				return true;
		}
		
		// exists$ is accepted without checking that the relationship exists.
		if (attributeName.startsWith("exists$")) {
			// supports only one level now..
			return true;
		}
		if (attributeName.startsWith("avg$") || attributeName.startsWith("sum$")
				|| attributeName.startsWith("max$")
				|| attributeName.startsWith("min$")) {
			if(validate)
			{
				// Counts '$' characters by comparing lengths before and after removing them:
				// "sum$rel$qty" has 2 and is checked as "rel.qty", while "sum$qty" has 1 and is
				// rejected as an invalid relationship attribute.
				int count = attributeName.length() - attributeName.replace("$", "").length();
				if(count >= 2)
				{
					String[] splitAttrName = attributeName.split("\\$", 2);
					String attrName = splitAttrName[1].replace("$", ".");
					MboValueInfo mvi = null;
					try {
						mvi = getMboMboValueInfoForAttribute(
								mbo.getThisMboSet(), attrName);
					} catch (MXException e) {
						EXPRESSIONLOGGER.error(e.getMessage(), e);
						throw new ExpressionException(e.getMessage());
					}
					if (mvi != null)// valid attr
						return true;
					else
						throw new RuntimeException("formula#invalidattr#"
								+ attributeName);
					}
				else
					throw new ExpressionException("formula#invalidrelattr#"
							+ attributeName);
			}
			else
				return true;
		}
		
		if ( attributeName.startsWith("latest$") || attributeName.startsWith("oldest$") || attributeName.startsWith("previous$"))
		{
			if(validate)
			{
				int count = attributeName.length() - attributeName.replace("$", "").length();
				if(count >= 2)
				{
					// For latest/oldest/previous, everything after the prefix is checked as one
					// dotted attribute path, so "latest$rel$attr$date" is checked as
					// "rel.attr.date".
					String[] splitAttrName = attributeName.split("\\$", 2);
					String attrName = splitAttrName[1].replace("$", ".");
					MboValueInfo mvi = null;
					try {
						mvi = getMboMboValueInfoForAttribute(
								mbo.getThisMboSet(), attrName);
					} catch (MXException e) {
						EXPRESSIONLOGGER.error(e.getMessage(), e);
						throw new ExpressionException(e.getMessage());
					}
					if (mvi != null)// valid attr
						return true;
					else
						throw new RuntimeException("formula#invalidattr#"
								+ attributeName);
					}
				else
					throw new ExpressionException("formula#invalidrelattr#"
							+ attributeName);
			}
			else
				return true;
		}
				
		// modified$ and prev$ are accepted without checking that the attribute exists.
		if (attributeName.startsWith("modified$")
			|| attributeName.startsWith("prev$")) {
			return true;
		}

		if(attributeName.startsWith("count$")){
			if(validate)
			{
				try {
					// Fetching the set proves the relationship resolves; it is not counted here.
					MboSetRemote msr = mbo.getMboSet(attributeName.substring("count$".length()));
					if(msr != null)
						return true;
					else
						throw new ExpressionException("formula#invalidrel#"
								+ attributeName);
					
					
				} catch (MXException e) {
					EXPRESSIONLOGGER.error(e.getMessage(), e);
					throw new ExpressionException(e.getMessage());
				}
			}
			else
				return true;
		}
		
		if(attributeName.startsWith("prop$"))
		{
			if(validate)
			{
				// prop$ passes when the property has a value; get later reads it as an integer.
				String property = MicUtil.getProperty(attributeName.substring("prop$".length()));
				if(property != null)
				{
					return true;
				}
				else
					throw new ExpressionException("formula#invalidprop#"
							+ attributeName);
			}
			else
				return true;
		}
		
		// Anything not matched by a prefix is an attribute name, which cannot be checked without a
		// bound mbo.
		if(mbo == null)
			return false;
			
		// "asset$status" becomes "asset.status" so the metadata lookup follows the relationship.
		if(attributeName.indexOf('$') > 0)
			attributeName = attributeName.replace("$", ".");
		
		try{
		if(validate)
		{
			MboValueInfo mvi = getMboMboValueInfoForAttribute(
					mbo.getThisMboSet(), attributeName);
			if (mvi != null)// valid attr
				return true;
			else
				throw new ExpressionException("formula#invalidattr#"
						+ attributeName);
		}
		else
			return (getMboMboValueInfoForAttribute(mbo.getThisMboSet(), attributeName) != null) ? true : false;
		}catch(MXException e){
			// Metadata errors count as "not resolvable" when not validating, so containsKey never
			// throws for them.
			if(validate)
			{
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}
			else
				return false;
		}
		
		}catch (RemoteException e) {
			EXPRESSIONLOGGER.error(e.getMessage(), e);
			throw new ExpressionException(e.getMessage());
		} 
	}

	/**
	 * Lets the expression engine treat any resolvable name as present without computing its value;
	 * map entries win, and everything else goes through validate with checking off.
	 */
	@Override
	public boolean containsKey(Object key) {

		if (super.containsKey(key))
			return true;

		boolean isContainsKey = validate(key, false);
		
		return isContainsKey;

		

	}

	
	/**
	 * Looks up attribute metadata, following at most the first relationship: "asset.status" opens
	 * the upper-cased "ASSET" set from the zombie of mboSet and asks that set for "status", while
	 * "a.b.c" asks the "A" set for "b.c" as a single name. The related set is closed in the
	 * finally block once the metadata has been taken.
	 */
	MboValueInfo getMboMboValueInfoForAttribute(MboSetRemote mboSet, String attributeName)
			throws MXException, RemoteException {
		MboSetRemote ms = null;
		try {
			MboValueInfo mboValueInfo = null;
			int index = attributeName.indexOf('.');
			if (index != -1) {
				ms = mboSet.getZombie().getMboSet(attributeName.substring(0, index).toUpperCase());
				attributeName = attributeName.substring(index + 1);
				mboValueInfo = ms.getMboSetInfo().getMboValueInfo(
						attributeName);
			} else {
				mboValueInfo =  mboSet.getMboSetInfo().getMboValueInfo(
						attributeName);
			}
			return mboValueInfo;	
		} finally {
			if (ms != null)
				ms.close();
		}
	}

	/**
	 * Package-private cache access; get writes through cacheValue for count$, ordered and
	 * aggregate lookups and reads back through getCachedValue.
	 */
	void cacheValue(String prop, Double value) {
		cachedValue.put(prop, value);
	}

	Double getCachedValue(String prop) {
		return cachedValue.get(prop);
	}

	boolean hasCachedValue(String prop) {
		return cachedValue.containsKey(prop);
	}

	private void calculatedValue(String prop, Object value) {
		calculatedValue.put(prop, value);
	}
	
	private void expValue(String prop, Double value) {
		expValue.put(prop, value);
	}
	
	/**
	 * Public counterpart of the private expValue helper.
	 */
	public void setExpValue(String prop, Double value) {
		expValue.put(prop, value);
	}

	public Object getCalculatedValue(String prop)
	{
		return calculatedValue.get(prop);
	}
	
	/**
	 * Returns the live map, so changes by the caller are seen by this context.
	 */
	public Map<String, Object> getCalculatedValueMap()
	{
		return calculatedValue;
	}

	public Double getExpValue(String prop)
	{
		return expValue.get(prop);
	}
	
	public Map<String, Double> getExpValueMap()
	{
		return expValue;
	}
	
	/**
	 * Resolves a variable name to a BigDecimal, or null when the value is missing or of an
	 * unsupported type. Each prefix branch returns directly, so the order of the checks decides
	 * which handler wins; most branches also record the raw value in calculatedValue. Lookup
	 * failures are logged and rethrown as ExpressionException, except in branches that print the
	 * stack trace and fall back to a default or null.
	 */
	@Override
	public Object get(Object key) {

		if (super.containsKey(key))
			return super.get(key);

		String attributeName = (String) key;

		if (vars != null && !vars.isEmpty()) {
			if (vars.containsKey(attributeName)) {
				// Vars win over every prefix handler, so a var named "count$rel" hides the count
				// lookup.
				return new BigDecimal(vars.get(attributeName));
			}
		}

		if (attributeName.startsWith("\"") && attributeName.endsWith("\"")) {
			// Equal strings give equal hashCodes, so comparing a quoted constant with a text
			// attribute whose value falls back to hashCode compares the two texts; the
			// hash-to-text entry lets callers recover the string.
			String constValue = attributeName.substring(1, attributeName.length() - 1);
			calculatedValue(String.valueOf(constValue.hashCode()), constValue);
			return new BigDecimal(constValue.hashCode());
		}
		if (attributeName.equals("$sysdate$")) {
			Date d = new Date();
			// The local clock is used if the server date call throws RemoteException; the result
			// is epoch milliseconds.
			try {
				d = MXServer.getMXServer().getDate();
			} catch (RemoteException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
			}
			calculatedValue(attributeName, d);
			return new BigDecimal(d.getTime());
		}

		if (attributeName.startsWith("var$")) {
			try {
				String orgid = null;
				String siteid = null;
				
				// ORGID and SITEID are read only when the object defines them, so the variable is
				// resolved at the narrowest scope available and with nulls otherwise.
				if(mbo.getThisMboSet().getMboSetInfo().getMboValueInfo("ORGID") != null)
					orgid = mbo.getString("orgid");
				if(mbo.getThisMboSet().getMboSetInfo().getMboValueInfo("SITEID") != null)
					siteid = mbo.getString("siteid");
				
				String maxvar = MicUtil.getMaxVar(attributeName
						.substring("var$".length()), orgid, siteid);
				
				calculatedValue(attributeName, maxvar);
				// The variable's value must parse as a number; a non-numeric or null value is
				// caught below and rethrown as ExpressionException.
				return new BigDecimal(maxvar);
				
			} catch (Exception e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}
		}
		
		
		//return 1 (true) or 0(false)
		if(attributeName.startsWith("cond$"))
		{
			
			try {
				// The condition is evaluated against the bound mbo and mapped to 1 for true and 0
				// for false.
				boolean condEval = MicUtil.parseCondition(attributeName.substring("cond$".length()), mbo);
				calculatedValue(attributeName, condEval);
				return new BigDecimal((condEval == true ? 1 : 0));
			} catch (Exception e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}
			
		}
		
		//returns 1 (true) or 0(false)
		if (attributeName.startsWith("isnull$")) {
			
			try {
				// "isnull$asset$status" tests "asset.status" on the bound mbo, giving 1 when
				// empty.
				String attr = attributeName.substring("isnull$".length()).replace('$', '.');
				boolean condEval = mbo.isNull(attr);
				calculatedValue(attributeName, condEval);
				return new BigDecimal((condEval == true ? 1 : 0));
			} catch (Exception e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}
			
		}
		
		//returns 1 (true) or 0(false)
		if (attributeName.startsWith("isnotnull$")) {
			
			try {
				String attr = attributeName.substring("isnotnull$".length()).replace('$', '.');
				boolean condEval = !mbo.isNull(attr);
				calculatedValue(attributeName, condEval);
				return new BigDecimal((condEval == true ? 1 : 0));
			} catch (Exception e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}
			
		}
		
		
		// exp$FMLNAME or exp$rel$FMLNAME
		if (attributeName.startsWith("exp$")) {
			// cachedValue is consulted, but this branch stores its result only in calculatedValue
			// and expValue.
			Double dub = getCachedValue(attributeName);
			if (dub != null) {
				return new BigDecimal(dub.doubleValue());
			}
			String exp = attributeName.substring("exp$".length());
			String formulaName = exp;
			MboRemote expMbo = mbo;
			if(exp.indexOf('$') > 0)
			{
				exp = exp.replace("$", ".");
				int lastIndex = exp.lastIndexOf('.');
				String relPath = exp.substring(0,lastIndex);
				formulaName = exp.substring(lastIndex+1);
				// A relationship walk that throws leaves expMbo as the bound mbo, so the formula
				// is then looked up on that object instead.
				try {
					expMbo = getMboForPath(mbo, relPath);
				} catch (RemoteException | MXException e) {
					e.printStackTrace();
				}
			}
			
			String formulaExp = null;
			
			ObjectFormulaInfo formulaInfo = null;
			try {
				formulaInfo = ObjectFormulaCache.getInstance().getFormula(expMbo.getName(), formulaName.toUpperCase());
				formulaExp = FormulaUtils.getObjectFormulaForMbo(expMbo, formulaInfo);
			} catch (RemoteException | MXException e1) {
				e1.printStackTrace();
			}
			
			// A missing formula, or one that produces no expression for this mbo, records null in
			// both side maps and resolves to null.
			if (formulaExp == null) {
				calculatedValue(attributeName, null);
				expValue(attributeName, null);
				return null;
			}
			
			try {
				String formulaExpEvaluator = formulaInfo.getClassName();
				Expression childExp = null;
				// The child context is bound to expMbo and shares none of this
				// context's vars, caches or metadata.
				ExpressionContext expCtx = new ExpressionContext(expMbo);
				Boolean useFactorExpressionEval = false;
				if (null == formulaExpEvaluator) {
					childExp = new Expression(formulaExp, expCtx);
				} else {
					try {
						// A configured evaluator class is loaded reflectively and must have a
						// public (String, ExpressionContext) constructor; only the
						// FactorExpression class name also turns on the driver metadata step.
						if (formulaExpEvaluator.equals("com.ibm.tivoli.maximo.expression.FactorExpression")) {
							useFactorExpressionEval = true;
						}
						Class expEvalClazz = Class.forName(formulaExpEvaluator);
						Class[] constParams = { String.class, ExpressionContext.class };
						Constructor construc = expEvalClazz.getConstructor(constParams);
						Object[] params = { formulaExp, expCtx };
						childExp = (Expression) construc.newInstance(params);
						childExp.setObjectFormulaInfo(formulaInfo);
					}catch(NoSuchMethodException | SecurityException | ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e){
						EXPRESSIONLOGGER.error(e.getMessage(), e);
						throw new ExpressionException(e.getMessage());
					}
				}
				
				// Passing the attribute name down keeps the self-reference guard in resolveAttr
				// active inside nested formulas.
				childExp.setAttrFormulaAttrName(attrFormulaAttrName);
				BigDecimal bd = childExp.eval();
				calculatedValue(attributeName, bd);
				
				if(bd == null) {
					expValue(attributeName, null);
				}
				else {
					expValue(attributeName, bd.doubleValue());
				}
				if(useFactorExpressionEval) {
					setMetaData("DRIVER"+formulaInfo.getFname(), childExp.getExpValue());
				}
				return bd;
				
			} catch (MXException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}
			
			
		}
		
		if (attributeName.startsWith("count$")) {
			// cache the value
			Double dub = getCachedValue(attributeName);
			if (dub != null) {
				return new BigDecimal(dub.doubleValue());
			}

			try {
				// Counts the rows of the related set named after "count$", e.g. "count$rel"; the
				// double result is cached so later references skip the query.
				double count = mbo.getMboSet(attributeName.substring("count$".length())).count();
				cacheValue(attributeName, count);
				calculatedValue(attributeName, count);
				return new BigDecimal(count);
			} catch (RemoteException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			} catch (MXException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}

		}

		// oldest$rel$dattribute or oldest$rel$attribute$dattribute
		// rel - name of the related set
		// attribute - name of the attribute in the mbo that has to be appended (optional)
		// dattribute - name of the date/timstamp attribute to be used for ordering the records
		if (attributeName.startsWith("oldest$")) {
			
			Double dub = getCachedValue(attributeName);
			if (dub != null) {
				return new BigDecimal(dub.doubleValue());
			}

			try {
				String varname = attributeName.substring("oldest$".length());
				// Tokens after the prefix: "rel$date" reads and orders by "date", while
				// "rel$amount$date" orders by "date" and reads "amount" from the chosen row.
				String[] tokens = varname.split("\\$");
				String relName = null;
				String dateAttr = null;
				String attrToGet = null;
				
				if(tokens.length > 2){
					//the string contains attribute to get
					attrToGet = tokens[1];
					relName = tokens[0];
					dateAttr = tokens[2];
				}
				else
				{
					relName = tokens[0];
					dateAttr = tokens[1];
					attrToGet = dateAttr;
				}
					
				
				MboSetRemote msr = mbo.getMboSet(relName);
				// Ascending order makes the first row the one with the earliest date.
				msr.setOrderBy(dateAttr.toLowerCase() + " asc");
				MboRemote mr = msr.moveFirst();
				
				// No related rows, or a null value on the chosen row, caches null and resolves to
				// null.
				if (mr == null){
					cacheValue(attributeName, null);
					return null;
				}
				if(mr.isNull(attrToGet)){
					cacheValue(attributeName, null);
					return null;
				}
				
				BigDecimal bd = resolveAttr(mr, attrToGet);
				cacheValue(attributeName, bd == null ? null : bd.doubleValue());
				return bd;
				

			} catch (RemoteException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			} catch (MXException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}


		}
		
		// latest$rel$dattribute or latest$rel$attribute$dattribute
		// rel - name of the related set
		// attribute - name of the attribute in the mbo that has to be appended (optional)
		// dattribute - name of the date/timstamp attribute to be used for ordering the records
		if (attributeName.startsWith("latest$")) {

			Double dub = getCachedValue(attributeName);
			if (dub != null) {
				return new BigDecimal(dub.doubleValue());
			}

			try {

				String varname = attributeName.substring("latest$".length());
				String[] tokens = varname.split("\\$");
				String relName = null;
				String dateAttr = null;
				String attrToGet = null;
				if(tokens.length > 2){
					//the string contains attribute to get
					attrToGet = tokens[1];
					relName = tokens[0];
					dateAttr = tokens[2];
				}
				else
				{
					relName = tokens[0];
					dateAttr = tokens[1];
					attrToGet = dateAttr;
				}
				
				MboSetRemote msr = mbo.getMboSet(relName);
				// Descending order makes the first row the one with the latest date.
				msr.setOrderBy(dateAttr.toLowerCase() + " desc");
				MboRemote mr = msr.moveFirst();
				if (mr == null) {
					cacheValue(attributeName, null);
					return null;
				}
				
				if(mr.isNull(attrToGet)){
					cacheValue(attributeName, null);
					return null;
				}
				
				BigDecimal bd = resolveAttr(mr, attrToGet);
				cacheValue(attributeName, bd == null ? null : bd.doubleValue());
				return bd;
				
			} catch (RemoteException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			} catch (MXException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}

		}
		
		// previous$rel$dattribute or previous$rel$attribute$dattribute
		// rel - name of the related set
		// attribute - name of the attribute in the mbo that has to be appended (optional)
		// dattribute - name of the date/timstamp attribute to be used for ordering the records
		if (attributeName.startsWith("previous$")) {
			
			Double dub = getCachedValue(attributeName);
			if (dub != null) {
				return new BigDecimal(dub.doubleValue());
			}

			try {
				String varname = attributeName.substring("previous$".length());
				String[] tokens = varname.split("\\$");
				String relName = null;
				String dateAttr = null;
				String attrToGet = null;
				if(tokens.length > 2){
					//the string contains attribute to get
					attrToGet = tokens[1];
					relName = tokens[0];
					dateAttr = tokens[2];
				}
				else
				{
					relName = tokens[0];
					dateAttr = tokens[1];
					attrToGet = dateAttr;
				}
				
				
				MboSetRemote msr = mbo.getMboSet(relName);
				msr.setOrderBy(dateAttr.toLowerCase() + " desc");
				MboRemote mr = msr.moveFirst();
				// Steps past the newest row, so the second-newest is used; with fewer than two
				// rows moveNext gives null and the result is null.
				mr = msr.moveNext();
				if (mr == null){
					cacheValue(attributeName, null);
					return null;
				}
				
				if(mr.isNull(attrToGet)){
					cacheValue(attributeName, null);
					return null;
				}
				
				BigDecimal bd = resolveAttr(mr, attrToGet);
				cacheValue(attributeName, bd == null ? null : bd.doubleValue());
				return bd;

			} catch (RemoteException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			} catch (MXException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}


		}
		
		if (attributeName.startsWith("max$") || attributeName.startsWith("min$")
				|| attributeName.startsWith("sum$")
				|| attributeName.startsWith("avg$")) {
			// cache the value
			Double dub = getCachedValue(attributeName);
			if (dub != null) {
				return new BigDecimal(dub.doubleValue(), mc);
			}

			// ok lets calculate all stats and put in cache..
			try {

				// All four prefixes ("max$", "min$", "sum$", "avg$") are four characters long, so
				// one substring removes any of them.
				String actattributeName = attributeName.substring(4);

				int dolInd = actattributeName.indexOf('$');
				String relName = actattributeName.substring(0, dolInd);
				actattributeName = actattributeName.substring(dolInd + 1);

				List<MboRemote> list = mbo.getMboList(relName);

				String name = relName + "$" + actattributeName;

				// One pass computes all four statistics and caches each under its own key, so a
				// later "min$rel$qty" after "max$rel$qty" is served from the cache. Values 3, 7
				// and 5 give max 7, min 3, sum 15 and avg 5; an empty set gives 0 for all four.
				double max = 0, min = 0, sum = 0;
				int i = 0;
				for (MboRemote mbor : list) {
					MboValueInfo mvi = mbor.getThisMboSet().getMboSetInfo().getMboValueInfo(actattributeName);
					// A persistent attribute with a synchronous attribute formula is recomputed on
					// each row before its value is read.
					if(mvi.isPersistent()) {
						AttrFormulaInfo attrFormulaInfo = AttrFormulaCache.getInstance().getFormula(mbor.getName(), mvi.getAttributeName());
						if(attrFormulaInfo != null && !attrFormulaInfo.isAsync()) { //compute the attr formula, 
							FormulaUtils.executeFormula(mbor, actattributeName);
						}
					}
					
					double d = mbor.getDouble(actattributeName);
					// The i == 0 test seeds max and min from the first row, so an all-negative set
					// does not report 0.
					if (i == 0 || d > max)
						max = d;
					if (i == 0 || d < min)
						min = d;

					sum += d;
					i++;

				}

				cacheValue("max$" + name, max);
				cacheValue("min$" + name, min);
				cacheValue("avg$" + name, i == 0 ? 0 : (sum / i));
				cacheValue("sum$" + name, sum);

				return new BigDecimal(getCachedValue(attributeName).doubleValue(), mc);

			} catch (RemoteException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			} catch (MXException e) {
				EXPRESSIONLOGGER.error(e.getMessage(), e);
				throw new ExpressionException(e.getMessage());
			}

		}
		
		if(attributeName.startsWith("exists$"))
		{
			String relName = attributeName.substring("exists$".length());
			boolean notExists = true;
			try {
				
				// Evaluates to 1 when the related set has rows and 0 otherwise; a failed lookup
				// leaves notExists true and so gives 0.
				notExists = mbo.getMboSet(relName).notExist();
				
			} catch (RemoteException | MXException e) {
				e.printStackTrace();
			}
			calculatedValue(attributeName, notExists);
			return new BigDecimal(notExists == true ? 0: 1, mc);
		}
		
		if(attributeName.startsWith("modified$"))
		{
			String attrName = attributeName.substring("modified$".length());
			boolean modified = false;
			
			try {
				// 1 when the attribute has changed on the bound mbo, 0 otherwise or when the check
				// throws.
				modified = mbo.isModified(attrName);
			} catch (RemoteException | MXException e) {
				e.printStackTrace();
			}
			calculatedValue(attributeName, modified);
			return new BigDecimal(modified == true ? 1: 0, mc);
		}
		
		if(attributeName.startsWith("prev$"))
		{
			String attrName = attributeName.substring("prev$".length());
			try {
				// Reads the attribute's initial value and converts it by its type through
				// getValueFromMaxType; lookup errors give null.
				return getValueFromMaxType(mbo.getInitialValue(attrName));
			} catch (RemoteException | MXException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		if(attributeName.startsWith("ctx$"))
		{
			String ctxPropName = attributeName.substring("ctx$".length());
			// Integer property from the current integration context; without a context the result
			// is null.
			if(IntegrationContext.getCurrentContext() != null)
			{
				Integer integer = IntegrationContext.getCurrentContext().getIntegerProperty(ctxPropName);
				calculatedValue(attributeName, integer);
				return new BigDecimal(integer, mc);
			}
			else 
				return null;
		}
		
		if(attributeName.startsWith("prop$"))
		{
			try {
				// Missing properties default to 0; an application error while reading gives null.
				Integer integer = MicUtil.getIntegerProperty(attributeName.substring("prop$".length()), 0);
				calculatedValue(attributeName, integer);
				return new BigDecimal(integer, mc);
			} catch (MXApplicationException e) {
				e.printStackTrace();
				return null;
			}
		}

		// resolve attribute
		if (attributeName.indexOf('$') > 0)
			attributeName = attributeName.replace("$", ".");
		
		try {

			// Plain names end here: "asset$status" has become "asset.status" before the typed
			// read.
			return resolveAttr(attributeName);

		} catch (RemoteException e) {
			EXPRESSIONLOGGER.error(e.getMessage(), e);
			throw new ExpressionException(e.getMessage());
		} catch (MXException e) {
			EXPRESSIONLOGGER.error(e.getMessage(), e);
			throw new ExpressionException(e.getMessage());
		}

	}
	
	
	/**
	 * Converts a typed value to a BigDecimal by its type code: codes 3, 4 and 5 are read with
	 * asDate and become epoch milliseconds, 12 becomes 1 or 0, the numeric codes use the matching
	 * accessor, and any other code yields null.
	 */
	public BigDecimal getValueFromMaxType(MaxType maxType) throws MXException
	{
		int type = maxType.getType();
		BigDecimal testValue = null;
		switch (type) {
		case 0:
			testValue = new BigDecimal(maxType.asDouble(), mc);
			break;
		case 3:
		case 4:
		case 5:
			testValue = new BigDecimal(maxType.asDate().getTime(), mc);
			break;
		case 6:
		case 19:
			testValue = new BigDecimal(maxType.asLong(), mc);
			break;
		case 7:
			testValue = new BigDecimal(maxType.asInt(), mc);
			break;
		case 8:
			testValue = new BigDecimal(maxType.asFloat(), mc);
			break;
		case 9:
		case 10:
		case 11:
			testValue = new BigDecimal(maxType.asDouble(), mc);
			break;
		case 12:
			testValue = new BigDecimal(maxType.asBoolean() ? 1 : 0, mc);
			break;
		default:
			testValue = null;
			break;
		}
		
		return testValue;
	}
	
	/**
	 * Walks a dotted relationship path one step per segment, taking the first row of each related
	 * set; the segment "_owner_" moves to the owner instead, so "_owner_.rel" reads the first
	 * related row of the owner.
	 */
	private MboRemote getMboForPath(MboRemote mbo, String relPath) throws RemoteException, MXException
	{
		if(relPath == null)
			return mbo;
		
		String[] rels = relPath.split("\\.");
		MboRemote refMbo = mbo;
		for(String rel : rels)
		{
			if(rel.equalsIgnoreCase("_owner_"))
			{
				refMbo = refMbo.getOwner();
			}
			else
				refMbo = refMbo.getMboSet(rel).getMbo(0);
		}
		
		return refMbo;
	}
	
	/**
	 * Returns the mbo that holds the final attribute of a dotted path: "asset.location.desc" walks
	 * "asset.location", while a name without a dot returns mbo itself.
	 */
	private MboRemote getMboForAttribute(MboRemote mbo, String attrName) throws RemoteException, MXException
	{
		if(attrName.indexOf('.') < 0)
			return mbo;
			
			int lastIndex = attrName.lastIndexOf('.');
			String relPath = attrName.substring(0,lastIndex);
			
			return getMboForPath(mbo, relPath);
	}
	
	/**
	 * Reads a possibly related attribute of the bound mbo as a number. If the attribute is
	 * persistent and has an attribute formula, that formula is executed first on the mbo owning
	 * the attribute, unless it is the attribute currently being computed. Null values give null;
	 * otherwise the value is converted by its type code and its raw form is stored in
	 * calculatedValue under the name as passed in.
	 */
	private BigDecimal resolveAttr(String attrName) throws RemoteException, MXException {		
		
		//the attribute whose formula is being parsed is not computed again
		
		String attributeName = attrName;
			
			//if there are relationships replace with '.'
			if (attrName.indexOf('$') > 0)
				attrName = attrName.replace("$", ".");

			MboValueInfo mvi = getMboMboValueInfoForAttribute(
					mbo.getThisMboSet(), attrName);
			
			//check whether there is a calculated attribute
			
			String ownerObjectName = mvi.getEntityName();
			
			
			if(mvi.isPersistent()) {
				AttrFormulaInfo attrFormulaInfo = AttrFormulaCache.getInstance().getFormula(ownerObjectName, mvi.getAttributeName());
				//compute of not already computed
				if(attrFormulaInfo != null) {
					if(attrFormulaAttrName == null || !attrFormulaAttrName.equalsIgnoreCase(attrName)) {
						//get the mbo from attribute
						MboRemote attrMbo = getMboForAttribute(mbo, attrName);
						FormulaUtils.executeFormula(attrMbo, attrName);
					}
				}
			}	
			
			// The emptiness test comes after the formula run, so a formula that fills the
			// attribute is seen here.
			if(mbo.isNull(attrName))
				return null;
			int maxType = mvi.getTypeAsInt();
			double rawData;

			switch (maxType) {
			case 6:
			case 7:
			case 19:
				// Integer
				long rawLong = mbo.getLong(attrName);

				calculatedValue(attributeName, rawLong);

				return new BigDecimal(rawLong);
			case 3:
			case 4:
			case 5:
				Date rawDate = mbo.getDate(attrName);

				calculatedValue(attributeName, rawDate);
				// Dates become epoch milliseconds, so two date attributes compare and subtract as
				// millisecond counts.
				return rawDate == null ? null : new BigDecimal(rawDate.getTime());
			case 12:

				boolean rawBoolean = mbo.getBoolean(attrName);
				calculatedValue(attributeName, rawBoolean);
				return rawBoolean == true ? BigDecimal.ONE : BigDecimal.ZERO;
			case 9:
			case 10:
			case 11:
				rawData = mbo.getDouble(attrName);
				calculatedValue(attributeName, rawData);
				return new BigDecimal(rawData);
			case 8:
				rawData = mbo.getDouble(attrName);
				calculatedValue(attributeName, rawData);
				return new BigDecimal(rawData);
			case 0:
			case 1:
			case 2:

				Double rawTextNumber = null;
				try {
					// Text-like types are first read as numbers, so "42" becomes 42; an empty
					// value falls back to 0, and any other text becomes its hashCode, matching how
					// quoted constants are encoded.
					rawTextNumber = mbo.getDouble(attrName);
					calculatedValue(attributeName, rawTextNumber);
				} catch (RemoteException | MXException e) {
					if(mbo.isNull(attrName))
					{
						rawTextNumber = new Double(0);
						calculatedValue(attributeName, rawTextNumber);
					}
					else
					{
						String attrValue = mbo.getString(attrName);
						calculatedValue(attributeName, attrValue);
						rawTextNumber = new Double(attrValue.hashCode());
					}
				}

				return new BigDecimal(rawTextNumber);
			default:
				// unsupported data type
				calculatedValue(attributeName,null);
				return null;
			}
	}
	
	
	/**
	 * Same conversion as resolveAttr(String) but against the given mbo, used for the row picked by
	 * oldest$, latest$ and previous$; the text fallback also maps the hashCode string back to the
	 * original text in calculatedValue.
	 */
	private BigDecimal resolveAttr(MboRemote mbo, String attrName) throws RemoteException, MXException {		
		
		//the attribute whose formula is being parsed is not computed again
		
		String attributeName = attrName;
			
			//if there are relationships replace with '.'
			if (attrName.indexOf('$') > 0)
				attrName = attrName.replace("$", ".");

			MboValueInfo mvi = getMboMboValueInfoForAttribute(
					mbo.getThisMboSet(), attrName);
			
			//check whether there is a calculated attribute
			
			String ownerObjectName = mvi.getEntityName();
			
			
			if(mvi.isPersistent()) {
				AttrFormulaInfo attrFormulaInfo = AttrFormulaCache.getInstance().getFormula(ownerObjectName, mvi.getAttributeName());
				//compute of not already computed
				if(attrFormulaInfo != null) {
					if(attrFormulaAttrName == null || !attrFormulaAttrName.equalsIgnoreCase(attrName)) {
						//get the mbo from attribute
						MboRemote attrMbo = getMboForAttribute(mbo, attrName);
						FormulaUtils.executeFormula(attrMbo, attrName);
					}
				}
			}	
			
			if(mbo.isNull(attrName))
				return null;
			int maxType = mvi.getTypeAsInt();
			double rawData;

			switch (maxType) {
			case 6:
			case 7:
			case 19:
				// Integer
				long rawLong = mbo.getLong(attrName);

				calculatedValue(attributeName, rawLong);

				return new BigDecimal(rawLong);
			case 3:
			case 4:
			case 5:
				Date rawDate = mbo.getDate(attrName);

				calculatedValue(attributeName, rawDate);
				return rawDate == null ? null : new BigDecimal(rawDate.getTime());
			case 12:

				boolean rawBoolean = mbo.getBoolean(attrName);
				calculatedValue(attributeName, rawBoolean);
				return rawBoolean == true ? BigDecimal.ONE : BigDecimal.ZERO;
			case 9:
			case 10:
			case 11:
				rawData = mbo.getDouble(attrName);
				calculatedValue(attributeName, rawData);
				return new BigDecimal(rawData);
			case 8:
				rawData = mbo.getDouble(attrName);
				calculatedValue(attributeName, rawData);
				return new BigDecimal(rawData);
			case 0:
			case 1:
			case 2:

				Double rawTextNumber = null;
				try {
					rawTextNumber = mbo.getDouble(attrName);
					calculatedValue(attributeName, rawTextNumber);
				} catch (RemoteException | MXException e) {
					if(mbo.isNull(attrName))
					{
						rawTextNumber = new Double(0);
						calculatedValue(attributeName, rawTextNumber);
					}
					else
					{
						String attrValue = mbo.getString(attrName);
						calculatedValue(attributeName, attrValue);
						rawTextNumber = new Double(attrValue.hashCode());
						calculatedValue(String.valueOf(attrValue.hashCode()), attrValue);
					}
				}

				return new BigDecimal(rawTextNumber);
			default:
				// unsupported data type
				calculatedValue(attributeName,null);
				return null;
			}
	}

	/**
	 * Set to the attribute whose own formula is being evaluated; get also copies it into child
	 * expressions built for exp$.
	 */
	public void setAttrFormulaAttrName(String attrName)
	{
		this.attrFormulaAttrName = attrName;
	}
	
	public String getAttrFormulaAttrName()
	{
		return this.attrFormulaAttrName;
	}	
	
	public ObjectFormulaInfo getObjectFormulaInfo() {
		return objectFormulaInfo;
	}

	public void setObjectFormulaInfo(ObjectFormulaInfo objectFormulaInfo) {
		this.objectFormulaInfo = objectFormulaInfo;
	}
	
	public Object getMetaData(String key) {
		return metaMap.get(key);
	}
	
	public Map<String, Object> getMetaDataMap()
	{
		return metaMap;
	}
	
	public void setMetaData(String key, Object value) {
		metaMap.put(key, value);
	}
	
	public Map<String, Exception> getErrorDataMap()
	{
		return errorMap;
	}
	
	public void setErrorData(String key, Exception value) {
		errorMap.put(key, value);
	}
	
	public Map<String, Double> getVars()
	{
		return vars;
	}
	
	/**
	 * Writes into whatever map vars currently refers to, including one passed in by the caller.
	 */
	public void setVar(String key, Double value) {
		vars.put(key, value);
	}
	
	/**
	 * Replaces the map outright; a null map makes get and validate skip the var lookup.
	 */
	public void setVars(Map<String, Double> vars)
	{
		this.vars = vars;
	}
	
}
