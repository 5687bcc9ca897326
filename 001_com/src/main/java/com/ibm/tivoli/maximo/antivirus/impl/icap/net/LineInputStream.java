package com.ibm.tivoli.maximo.antivirus.impl.icap.net;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads CRLF (or LF) terminated lines as bytes, one byte at a time, so that nothing after the
 * line is consumed from the underlying stream.
 */
public class LineInputStream extends FilterInputStream {

	/**
	 * Empty until the first line is read.
	 */
	private byte[] lastTerminator = new byte[0];

	public LineInputStream(InputStream in) {
		super(in);
	}

	/**
	 * The next line without its terminator, or null at the end of the stream. A line longer than
	 * max bytes is returned in parts.
	 */
	public byte[] readLineBytes(int max) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		lastTerminator = new byte[0];
		int c;
		// Reads from the wrapped stream byte by byte, so nothing past the terminator is consumed.
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				lastTerminator = new byte[] { '\n' };
				return line.toByteArray();
			}
			if (c == '\r') {
				// A CR not followed by LF is kept as data and the byte after it goes on as part of
				// the line.
				int next = in.read();
				if (next == '\n') {
					lastTerminator = new byte[] { '\r', '\n' };
					return line.toByteArray();
				}
				line.write(c);
				// A CR right before the end of the stream is kept as data.
				if (next < 0) {
					break;
				}
				c = next;
			}
			line.write(c);
			// A part cut at max bytes comes back with an empty terminator, e.g. max 4 on
			// "abcdef\n" gives "abcd", then "ef" with "\n".
			if (line.size() >= max) {
				return line.toByteArray();
			}
		}
		// Null only when the stream ends before any byte; an empty line still gives an empty
		// array.
		return line.size() == 0 ? null : line.toByteArray();
	}

	/** The terminator of the line read last (empty when it ended without one). */
	public byte[] readLineTerminatorBytes() {
		return lastTerminator;
	}
}
