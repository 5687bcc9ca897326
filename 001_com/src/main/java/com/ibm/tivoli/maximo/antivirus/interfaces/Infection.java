package com.ibm.tivoli.maximo.antivirus.interfaces;

/**
 * An infection the scanner reports.
 */
public interface Infection
{
	/**
	 * The name of the threat the scanner found.
	 */
	String getThreat();
}
