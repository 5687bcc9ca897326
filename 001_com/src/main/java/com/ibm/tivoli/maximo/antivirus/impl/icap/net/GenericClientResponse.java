package com.ibm.tivoli.maximo.antivirus.impl.icap.net;

/**
 * Outcome of an ICAP exchange: a status, the ICAP response header text and, when the server sent
 * a body, the stream of that body.
 */
public class GenericClientResponse {

	public enum STATUS_CODES {
		SUCCEED, WRITE_FAIL, READ_FAIL, NULL_RESPONSE, INCOMPLETE_RESPONSE
	}

	private final STATUS_CODES status;
	private final String header;
	/**
	 * Null when the server sent no body.
	 */
	private final SocketInputStream stream;

	public GenericClientResponse(STATUS_CODES status, String header, SocketInputStream stream) {
		this.status = status;
		this.header = header;
		this.stream = stream;
	}

	public STATUS_CODES getStatus() {
		return status;
	}

	public String getHeader() {
		return header;
	}

	public SocketInputStream getStream() {
		return stream;
	}

	/** The ICAP status code of the header's first line (for example 204), or -1. */
	public int getICAPStatusCode() {
		if (header == null) {
			return -1;
		}
		// Only the first line counts: "ICAP/1.0 204 No Content" gives parts[1] "204" and so 204; a
		// line without a space gives -1.
		String[] parts = header.split("\r\n", 2)[0].split(" ");
		try {
			return parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The value of an ICAP header field, or null. */
	public String getHeaderField(String name) {
		if (header == null) {
			return null;
		}
		for (String line : header.split("\r\n")) {
			int colon = line.indexOf(':');
			// Names match in any case and the first matching line wins; colon > 0 skips lines that
			// start with a colon.
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}
}
