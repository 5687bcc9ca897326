package com.ibm.tivoli.maximo.skd.max.model;

/** A filter of the activity pages: a column, an operation and the value it is compared with (bound as a parameter). */
public class Filter {
	/**
	 * The operator text keeps its surrounding spaces so it can sit between a column and a
	 * parameter marker. IsNull has no value to compare with.
	 */
	public enum Operation {
		Equals(" = "), NotEquals(" <> "), LessThan(" < "), LessThanOrEquals(" <= "), GreaterThan(" > "), GreaterThanOrEquals(" >= "),
		BeginsWith(" LIKE "), DoesNotBeginWith(" NOT LIKE "), EndsWith(" LIKE "), DoesNotEndWith(" NOT LIKE "),
		Contains(" LIKE "), DoesNotContain(" NOT LIKE "), IsNull(" IS NULL");

		private final String operand;

		Operation(String operand) {
			this.operand = operand;
		}
	}

	private final String column;
	private final Operation operation;
	private final Object value;

	public Filter(String column, Operation operation, Object value) {
		this.column = column;
		this.operation = operation;
		this.value = value;
	}

	public String getColumn() { return column; }

	public Operation getOperation() { return operation; }

	public Object getValue() { return value; }

	/** The SQL operator that goes between the column and the bound value. */
	public String toSQLOperand() {
		return operation.operand;
	}

	/** The value to bind: text matches are lower case with their wildcards. */
	public String toSQLValue() {
		// The four text matches lower-case the value, and a null value counts as empty text. For
		// example, BeginsWith "Pump" binds "pump%".
		String s = value == null ? "" : value.toString().toLowerCase();
		switch (operation) {
		case BeginsWith:
		case DoesNotBeginWith:
			return s + "%";
		case EndsWith:
		case DoesNotEndWith:
			return "%" + s;
		case Contains:
		case DoesNotContain:
			return "%" + s + "%";
		default:
			// The other operations bind the value as it is, and null stays null.
			return value == null ? null : value.toString();
		}
	}
}
