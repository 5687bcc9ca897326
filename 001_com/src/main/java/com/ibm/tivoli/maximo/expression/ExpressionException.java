package com.ibm.tivoli.maximo.expression;

/**
 * Unchecked error raised while a formula is parsed or evaluated. The message has the form
 * group#key#detail, for example formula#invalidattr#ASSET.XYZ.
 */
public class ExpressionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed on unchanged, so callers can split it on #.
	 */
	public ExpressionException(String message) {
		super(message);
	}
}
