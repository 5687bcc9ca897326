package com.ibm.tivoli.maximo.antivirus.interfaces;

/**
 * A policy violation the scanner reports.
 */
public interface Violation
{
	/**
	 * The kind of policy violation, as the scanner reports it.
	 */
	String getViolationType();
}
