/*
 * Parses a formula string once into a tree of nodes by recursive descent, then evaluates the tree
 * with BigDecimal arithmetic under the instance's MathContext. Variables are read from the
 * ExpressionContext each time eval runs, so one parsed tree can be evaluated again after the
 * context changes. Each function in the table is built reflectively when the instance is created
 * and is looked up case-insensitively by call nodes, ahead of the built-ins.
 * findAttributesInExpression walks the same tree to list the variables the formula reads.
 */
package com.ibm.tivoli.maximo.expression;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import psdi.util.MXException;

/**
 * A formula: numbers, variables resolved by an ExpressionContext, the operators
 * + - * / % ^, the comparisons = == != <> < <= > >=, the logical operators && || !, and functions.
 * Booleans are 1 and 0. A null operand gives a null result. Built-in functions are IF, NOT, MAX,
 * MIN, ABS, ROUND, FLOOR, CEILING and SQRT; the meter and weather functions are registered by
 * class.
 */
public class Expression {

	/**
	 * Each row gives a function name, its class and its argument count; every class needs a public
	 * constructor taking (Expression, String, int).
	 */
	private static final Object[][] FUNCTIONS = {
			{ "METERVALUE", MeterValue.class, 1 },
			{ "METERMAXVALUE", MeterMaxValue.class, 2 },
			{ "METERMINVALUE", MeterMinValue.class, 2 },
			{ "METEREXCEEDCOUNT", MeterExceedCount.class, 3 },
			{ "METERTHRESHOLDCOUNT", MeterThresholdCount.class, 4 },
			{ "METERUPPERACTION", MeterUpperAction.class, 1 },
			{ "METERUPPERWARNING", MeterUpperWarning.class, 1 },
			{ "METERLOWERACTION", MeterLowerAction.class, 1 },
			{ "METERLOWERWARNING", MeterLowerWarning.class, 1 },
			{ "WEATHERCURRENTVAL", WeatherCurrentVal.class, 1 },
			{ "WEATHERHISTAVG", WeatherHistAvg.class, 2 },
			{ "WEATHERHISTMAX", WeatherHistMax.class, 2 },
			{ "WEATHERHISTMIN", WeatherHistMin.class, 2 },
			{ "WEATHERHISTTHRESHOLD", WeatherHistThreshold.class, 4 } };

	private final String expression;
	private final ExpressionContext variables;
	/**
	 * DECIMAL64 keeps 16 significant digits, rounding half-even.
	 */
	private MathContext mc = MathContext.DECIMAL64;
	/**
	 * Case-insensitive keys let a formula call metervalue or MeterValue alike.
	 */
	private final Map<String, Function> functions = new TreeMap<String, Function>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Parsed on first use and kept, so later evals reuse the same tree.
	 */
	private Node root;

	public Expression(String expression, ExpressionContext variables) {
		this.expression = expression;
		this.variables = variables;
		for (Object[] f : FUNCTIONS) {
			try {
				Function fn = (Function) ((Class<?>) f[1]).getConstructor(Expression.class, String.class, int.class)
						.newInstance(this, f[0], f[2]);
				addFunction(fn);
			} catch (ReflectiveOperationException e) {
				throw new ExpressionException("formula#invalidfunc#" + f[0]);
			}
		}
	}

	/**
	 * A function with the same name, in any case, replaces the earlier one, including a table
	 * function.
	 */
	public void addFunction(Function function) {
		functions.put(function.getName(), function);
	}

	public ExpressionContext getVariables() {
		return variables;
	}

	public MathContext getMathContext() {
		return mc;
	}

	/**
	 * Number literals are rounded when parsed, so a tree built before this call keeps the old
	 * precision for them.
	 */
	public void setMathContext(MathContext mc) {
		this.mc = mc;
		variables.setMathContext(mc);
	}

	public Map<String, Object> getCalculatedValue() {
		return variables.getCalculatedValueMap();
	}

	public Map<String, Double> getExpValue() {
		return variables.getExpValueMap();
	}

	public void setObjectFormulaInfo(ObjectFormulaInfo info) {
		variables.setObjectFormulaInfo(info);
	}

	public void setAttrFormulaAttrName(String attrName) {
		variables.setAttrFormulaAttrName(attrName);
	}

	/** Evaluates the formula; the result is null when an operand it needs is null. */
	public BigDecimal eval() throws MXException {
		return parse().eval();
	}

	/**
	 * The variables the formula reads, with '$' written as '.', for example count$rel becomes
	 * count.rel. Quoted constants, $sysdate$ and supplied vars are left out.
	 */
	public Set<String> findAttributesInExpression() {
		Set<String> names = new LinkedHashSet<String>();
		parse().collect(names);
		return names;
	}

	private Node parse() {
		if (root == null) {
			Parser p = new Parser(tokenize(expression));
			root = p.expr();
			// Tokens left after one full expression are an error, e.g. "1 2" stops after 1 and
			// fails on 2.
			if (p.pos < p.tokens.size())
				throw new ExpressionException("formula#syntaxerror#" + p.tokens.get(p.pos));
		}
		return root;
	}

	// ---- tokens

	private static List<String> tokenize(String s) {
		List<String> tokens = new ArrayList<String>();
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
				int j = i;
				while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.'))
					j++;
				// An exponent is taken only when digits follow the e and its optional sign, so 2e+
				// yields the token 2 and leaves e and + as later tokens.
				if (j < n && (s.charAt(j) == 'e' || s.charAt(j) == 'E')) {
					int k = j + 1;
					if (k < n && (s.charAt(k) == '+' || s.charAt(k) == '-'))
						k++;
					if (k < n && Character.isDigit(s.charAt(k))) {
						j = k;
						while (j < n && Character.isDigit(s.charAt(j)))
							j++;
					}
				}
				tokens.add(s.substring(i, j));
				i = j;
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				int j = i;
				// Identifiers may hold letters, digits, _, $ and dots, so count$rel or obj.attr is
				// one variable token.
				while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || "_$.".indexOf(s.charAt(j)) >= 0))
					j++;
				tokens.add(s.substring(i, j));
				i = j;
			} else if (c == '"') {
				// A double-quoted text, quotes included, becomes one token; an unclosed quote is a
				// syntax error.
				int j = s.indexOf('"', i + 1);
				if (j < 0)
					throw new ExpressionException("formula#syntaxerror#" + s.substring(i));
				tokens.add(s.substring(i, j + 1));
				i = j + 1;
			} else {
				// Two-character operators are tried first so <= is not split into < and =.
				String two = i + 1 < n ? s.substring(i, i + 2) : "";
				if (two.equals("==") || two.equals("!=") || two.equals("<>") || two.equals("<=") || two.equals(">=")
						|| two.equals("&&") || two.equals("||")) {
					tokens.add(two);
					i += 2;
				} else if ("+-*/%^(),=<>!".indexOf(c) >= 0) {
					tokens.add(String.valueOf(c));
					i++;
				} else {
					throw new ExpressionException("formula#syntaxerror#" + c);
				}
			}
		}
		return tokens;
	}

	/**
	 * Precedence from loosest: ||, &&, comparisons, + and -, * / %, unary signs and !, then ^.
	 * Binary levels group to the left, e.g. 1<2<3 is (1<2)<3, which gives 1<3 and so 1, while ^
	 * groups to the right, so 2^3^2 is 2^9 = 512.
	 */
	private class Parser {
		final List<String> tokens;
		int pos;

		Parser(List<String> tokens) {
			this.tokens = tokens;
		}

		String peek() {
			return pos < tokens.size() ? tokens.get(pos) : null;
		}

		boolean accept(String t) {
			if (t.equals(peek())) {
				pos++;
				return true;
			}
			return false;
		}

		void expect(String t) {
			if (!accept(t))
				throw new ExpressionException("formula#syntaxerror#" + (peek() == null ? t : peek()));
		}

		Node expr() {
			Node left = and();
			while (accept("||"))
				left = new Op("||", left, and());
			return left;
		}

		Node and() {
			Node left = cmp();
			while (accept("&&"))
				left = new Op("&&", left, cmp());
			return left;
		}

		Node cmp() {
			Node left = add();
			String t;
			while ((t = peek()) != null && (t.equals("=") || t.equals("==") || t.equals("!=") || t.equals("<>")
					|| t.equals("<") || t.equals("<=") || t.equals(">") || t.equals(">="))) {
				pos++;
				left = new Op(t, left, add());
			}
			return left;
		}

		Node add() {
			Node left = mul();
			String t;
			while ((t = peek()) != null && (t.equals("+") || t.equals("-"))) {
				pos++;
				left = new Op(t, left, mul());
			}
			return left;
		}

		Node mul() {
			Node left = unary();
			String t;
			while ((t = peek()) != null && (t.equals("*") || t.equals("/") || t.equals("%"))) {
				pos++;
				left = new Op(t, left, unary());
			}
			return left;
		}

		Node unary() {
			// Signs bind looser than ^, so -2^2 is -(2^2) = -4.
			if (accept("-"))
				return new Op("neg", unary(), null);
			if (accept("+"))
				return unary();
			if (accept("!"))
				return new Op("!", unary(), null);
			Node base = primary();
			if (accept("^"))
				return new Op("^", base, unary());
			return base;
		}

		Node primary() {
			String t = peek();
			if (t == null)
				throw new ExpressionException("formula#syntaxerror#" + expression);
			pos++;
			if (t.equals("(")) {
				Node e = expr();
				expect(")");
				return e;
			}
			char c = t.charAt(0);
			if (Character.isDigit(c) || c == '.')
				return new Num(new BigDecimal(t, mc));
			if (c == '"' || Character.isLetter(c) || c == '_' || c == '$') {
				// A name followed by ( is a call and a quoted text never is; a call may have no
				// arguments, as in f().
				if (c != '"' && accept("(")) {
					List<Node> args = new ArrayList<Node>();
					if (!accept(")")) {
						do {
							args.add(expr());
						} while (accept(","));
						expect(")");
					}
					return new Call(t, args);
				}
				// Quoted texts become variables too, looked up in the context by their full text,
				// quotes included.
				return new Var(t);
			}
			throw new ExpressionException("formula#syntaxerror#" + t);
		}
	}

	// ---- tree

	private abstract class Node {
		abstract BigDecimal eval();

		void collect(Set<String> names) {
		}
	}

	private class Num extends Node {
		final BigDecimal value;

		Num(BigDecimal value) {
			this.value = value;
		}

		BigDecimal eval() {
			return value;
		}
	}

	private class Var extends Node {
		final String name;

		Var(String name) {
			this.name = name;
		}

		BigDecimal eval() {
			// A name the context lacks is an error, while one it holds with a null value makes the
			// result null.
			if (!variables.containsKey(name))
				throw new ExpressionException("formula#invalidattr#" + name);
			Object v = variables.get(name);
			if (v == null || v instanceof BigDecimal)
				return (BigDecimal) v;
			// Other value types go through their text, so a Double 2.5 becomes 2.5 under the
			// MathContext.
			return new BigDecimal(v.toString(), mc);
		}

		void collect(Set<String> names) {
			// Skips quoted texts, $sysdate$, supplied vars and keys the context already holds, so
			// only names absent from the context are reported.
			if (name.startsWith("\"") || name.equals("$sysdate$") || variables.getVars() != null
					&& variables.getVars().containsKey(name))
				return;
			for (Object k : variables.keySet())
				if (name.equals(k))
					return;
			names.add(name.replace('$', '.'));
		}
	}

	private class Op extends Node {
		final String op;
		final Node left;
		final Node right;

		Op(String op, Node left, Node right) {
			this.op = op;
			this.left = left;
			this.right = right;
		}

		BigDecimal eval() {
			// && and || short-circuit and treat null as false, so they return 0 or 1, never null,
			// e.g. null || 1 gives 1.
			if (op.equals("&&")) {
				BigDecimal l = left.eval();
				if (l == null || l.signum() == 0)
					return BigDecimal.ZERO;
				BigDecimal r = right.eval();
				return r == null || r.signum() == 0 ? BigDecimal.ZERO : BigDecimal.ONE;
			}
			if (op.equals("||")) {
				BigDecimal l = left.eval();
				if (l != null && l.signum() != 0)
					return BigDecimal.ONE;
				BigDecimal r = right.eval();
				return r != null && r.signum() != 0 ? BigDecimal.ONE : BigDecimal.ZERO;
			}
			BigDecimal l = left.eval();
			if (op.equals("neg"))
				return l == null ? null : l.negate(mc);
			if (op.equals("!"))
				return l == null ? null : (l.signum() == 0 ? BigDecimal.ONE : BigDecimal.ZERO);
			BigDecimal r = right.eval();
			// Every other binary operator gives null when either side is null.
			if (l == null || r == null)
				return null;
			switch (op) {
			case "+":
				return l.add(r, mc);
			case "-":
				return l.subtract(r, mc);
			case "*":
				return l.multiply(r, mc);
			case "/":
				if (r.signum() == 0)
					throw new ExpressionException("formula#divbyzero#" + expression);
				return l.divide(r, mc);
			case "%":
				return l.remainder(r, mc);
			case "^":
				// A whole exponent from 0 to 999 uses exact BigDecimal.pow; any other, such as 0.5
				// or -1, goes through double, so 2^-1 gives 0.5 and 2^0.5 about 1.414.
				if (r.signum() >= 0 && r.stripTrailingZeros().scale() <= 0 && r.compareTo(BigDecimal.valueOf(999)) <= 0)
					return l.pow(r.intValue(), mc);
				return new BigDecimal(Math.pow(l.doubleValue(), r.doubleValue()), mc);
			default:
				// compareTo ignores scale, so 2.0 = 2 gives 1.
				int c = l.compareTo(r);
				boolean b;
				if (op.equals("=") || op.equals("=="))
					b = c == 0;
				else if (op.equals("!=") || op.equals("<>"))
					b = c != 0;
				else if (op.equals("<"))
					b = c < 0;
				else if (op.equals("<="))
					b = c <= 0;
				else if (op.equals(">"))
					b = c > 0;
				else
					b = c >= 0;
				return b ? BigDecimal.ONE : BigDecimal.ZERO;
			}
		}

		void collect(Set<String> names) {
			left.collect(names);
			if (right != null)
				right.collect(names);
		}
	}

	private class Call extends Node {
		final String name;
		final List<Node> args;

		Call(String name, List<Node> args) {
			this.name = name.toUpperCase();
			this.args = args;
		}

		BigDecimal eval() {
			// IF evaluates only the chosen branch; a null or zero condition picks the third
			// argument.
			if (name.equals("IF")) {
				checkCount(3);
				BigDecimal c = args.get(0).eval();
				return (c != null && c.signum() != 0) ? args.get(1).eval() : args.get(2).eval();
			}
			// Arguments are evaluated before the name is looked up, so a failing argument throws
			// even inside an unknown function.
			List<BigDecimal> values = new ArrayList<BigDecimal>();
			for (Node a : args)
				values.add(a.eval());
			// Registered functions are tried first, so one named MAX would shadow the built-in.
			Function f = functions.get(name);
			if (f != null) {
				checkCount(f.getNumParams());
				return f.eval(values);
			}
			switch (name) {
			case "MAX":
			case "MIN": {
				// MAX and MIN take one or more arguments; any null argument makes the result null.
				if (values.isEmpty())
					throw new ExpressionException("formula#invalidparams#" + name);
				BigDecimal best = null;
				for (BigDecimal v : values) {
					if (v == null)
						return null;
					if (best == null || (name.equals("MAX") ? v.compareTo(best) > 0 : v.compareTo(best) < 0))
						best = v;
				}
				return best;
			}
			case "NOT":
				checkCount(1);
				return values.get(0) == null ? null : (values.get(0).signum() == 0 ? BigDecimal.ONE : BigDecimal.ZERO);
			case "ABS":
				checkCount(1);
				return values.get(0) == null ? null : values.get(0).abs(mc);
			case "ROUND":
				checkCount(2);
				// Rounds half up to the given number of places, e.g. ROUND(2.345, 2) gives 2.35; a
				// negative place count rounds to tens and beyond.
				return values.get(0) == null || values.get(1) == null ? null
						: values.get(0).setScale(values.get(1).intValue(), RoundingMode.HALF_UP);
			case "FLOOR":
				checkCount(1);
				// FLOOR and CEILING round to whole numbers toward minus and plus infinity, so
				// FLOOR(-1.5) gives -2.
				return values.get(0) == null ? null : values.get(0).setScale(0, RoundingMode.FLOOR);
			case "CEILING":
				checkCount(1);
				return values.get(0) == null ? null : values.get(0).setScale(0, RoundingMode.CEILING);
			case "SQRT":
				checkCount(1);
				// BigDecimal.sqrt throws ArithmeticException for a negative argument.
				return values.get(0) == null ? null : values.get(0).sqrt(mc);
			default:
				throw new ExpressionException("formula#invalidfunc#" + name);
			}
		}

		void checkCount(int n) {
			// A negative count skips the check, letting a function take any number of arguments.
			if (n >= 0 && args.size() != n)
				throw new ExpressionException("formula#invalidparams#" + name);
		}

		void collect(Set<String> names) {
			for (Node a : args)
				a.collect(names);
		}
	}
}
