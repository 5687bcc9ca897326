package com.ibm.tivoli.maximo.antivirus.interfaces;

import java.util.List;

import com.ibm.tivoli.maximo.antivirus.exceptions.ParsingException;
import com.ibm.tivoli.maximo.antivirus.impl.icap.net.GenericClientResponse;

/**
 * What a scan found: the exchange's status, the document's status, violations and infection.
 */
public interface AVScannerResult
{
	/**
	 * The document's verdict; the status of the exchange with the server is kept apart in
	 * getServerStatus.
	 */
	enum STATUS { OK, INFECTED, NO_LICENSE, ERROR }

	GenericClientResponse.STATUS_CODES getServerStatus();
	STATUS getStatus();
	List<Violation> getViolationsFound() throws ParsingException;
	Infection getInfectionFound() throws ParsingException;
}
