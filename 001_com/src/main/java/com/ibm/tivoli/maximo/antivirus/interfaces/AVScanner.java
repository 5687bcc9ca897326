package com.ibm.tivoli.maximo.antivirus.interfaces;

import java.io.InputStream;

import com.ibm.tivoli.maximo.antivirus.exceptions.AVScannerException;
import com.ibm.tivoli.maximo.antivirus.exceptions.ConfigException;

/**
 * A virus scanner that checks a document.
 */
public interface AVScanner
{
	/**
	 * Scans the document read from in and reports what was found.
	 */
	AVScannerResult scan(InputStream in) throws ConfigException, AVScannerException;
}
