// Stand-in for the server framework's condition: a named SQL where expression (maxcondition row).
package psdi.common.condition;

public class MaxCondition {
	private final String name;
	private final String expression;

	public MaxCondition(String name, String expression) {
		this.name = name;
		this.expression = expression;
	}

	public String getConditionNum() {
		return name;
	}

	public String getExpression() {
		return expression;
	}
}
