/*
 * Sends a document to an ICAP server through a new client on each scan and judges it by the
 * response header text alone. A refused connection is reported as ConfigException and other I/O
 * failures as AVScannerException.
 */
package com.ibm.tivoli.maximo.antivirus.impl.icap;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.ibm.tivoli.maximo.antivirus.exceptions.AVScannerException;
import com.ibm.tivoli.maximo.antivirus.exceptions.ConfigException;
import com.ibm.tivoli.maximo.antivirus.impl.icap.net.GenericClientResponse;
import com.ibm.tivoli.maximo.antivirus.impl.icap.net.GenericPersistentClient;
import com.ibm.tivoli.maximo.antivirus.interfaces.AVScanner;
import com.ibm.tivoli.maximo.antivirus.interfaces.AVScannerResult;
import com.ibm.tivoli.maximo.antivirus.interfaces.Infection;
import com.ibm.tivoli.maximo.antivirus.interfaces.Violation;

/**
 * A scanner reached over ICAP: the document is sent with RESPMOD; an answer "204" (no
 * modification) means clean, any other answer means the document was refused.
 */
public class AVScannerICAP implements AVScanner
{
	private final String host;
	private final int port;

	public AVScannerICAP(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public AVScannerResult scan(InputStream in) throws ConfigException, AVScannerException
	{
		GenericPersistentClient client = new GenericPersistentClient();
		client.setServerhostname(host);
		client.setDefaultPort(port);
		final GenericClientResponse resp;
		try {
			// Only the header is used, so any body stream the server sent is closed at once.
			resp = client.askServerPersistent(in, 4096);
			if (resp.getStream() != null)
				resp.getStream().close();
		} catch (java.net.ConnectException e) {
			// ConnectException is an IOException, so this catch has to stay before the general one
			// for the code to compile.
			throw new ConfigException(e.getMessage(), e);
		} catch (IOException e) {
			throw new AVScannerException(e.getMessage(), e);
		}
		// (?s) lets .* run across the header's CRLF lines. "ICAP/1.0 204 No Content" gives clean;
		// a null header or "ICAP/1.0 200 OK" gives INFECTED.
		final boolean clean = resp.getHeader() != null && resp.getHeader().matches("(?s)ICAP/\\d\\.\\d 204.*");
		return new AVScannerResult() {
			public GenericClientResponse.STATUS_CODES getServerStatus() { return resp.getStatus(); }
			public STATUS getStatus() { return clean ? STATUS.OK : STATUS.INFECTED; }
			// No violation or infection details are extracted, so both getters return null.
			public List<Violation> getViolationsFound() { return null; }
			public Infection getInfectionFound() { return null; }
		};
	}
}
