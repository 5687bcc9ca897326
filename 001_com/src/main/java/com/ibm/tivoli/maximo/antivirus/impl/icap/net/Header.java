package com.ibm.tivoli.maximo.antivirus.impl.icap.net;

import java.nio.charset.StandardCharsets;

/**
 * Builds the header of an ICAP request (RFC 3507) whose body follows chunked.
 */
public class Header {

	private Header() {
	}

	/**
	 * @param fileName name of the scanned file, sent in the encapsulated request line when given
	 * @param requestHeader encapsulated HTTP request header, or null
	 * @param host ICAP server address
	 * @param port ICAP server port
	 * @param policy the scan service
	 * @param method ICAP method, RESPMOD or REQMOD
	 * @param responseHeader encapsulated HTTP response header, or null
	 * @param preview whether a preview of 0 bytes is offered
	 * @param allow204 whether the server may answer 204 for unmodified content
	 */
	public static byte[] getHeader(String fileName, String requestHeader, String host, int port, Policy policy, String method,
			String responseHeader, boolean preview, boolean allow204) {
		// With a file name and no request header a minimal GET request is made up; with neither,
		// no request part is sent.
		String req = requestHeader != null ? requestHeader
				: fileName != null ? "GET /" + fileName + " HTTP/1.1\r\nHost: " + host + "\r\n\r\n" : "";
		String res = responseHeader != null ? responseHeader : "";
		StringBuilder enc = new StringBuilder();
		int offset = 0;
		// Encapsulated offsets count bytes from the start of the encapsulated part, e.g. a 40-byte
		// request header and no response header give "req-hdr=0, res-body=40".
		if (!req.isEmpty()) {
			enc.append("req-hdr=0, ");
			// Counted in ISO_8859_1, the same encoding the whole header is turned into below, so
			// offsets match the bytes sent.
			offset += req.getBytes(StandardCharsets.ISO_8859_1).length;
		}
		if (!res.isEmpty()) {
			enc.append("res-hdr=").append(offset).append(", ");
			offset += res.getBytes(StandardCharsets.ISO_8859_1).length;
		}
		enc.append("res-body=").append(offset);
		StringBuilder h = new StringBuilder();
		h.append(method).append(" icap://").append(host).append(':').append(port).append('/').append(policy.getService()).append(" ICAP/1.0\r\n");
		h.append("Host: ").append(host).append("\r\n");
		if (allow204) {
			h.append("Allow: 204\r\n");
		}
		if (preview) {
			h.append("Preview: 0\r\n");
		}
		// The blank line ends the ICAP header; the encapsulated headers follow at once and the
		// caller's chunked body after them.
		h.append("Encapsulated: ").append(enc).append("\r\n\r\n");
		h.append(req).append(res);
		return h.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
