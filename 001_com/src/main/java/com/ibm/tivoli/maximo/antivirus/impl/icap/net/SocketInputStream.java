package com.ibm.tivoli.maximo.antivirus.impl.icap.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * A body stream read from an ICAP connection; closing it closes the connection.
 */
public class SocketInputStream extends FilterInputStream {

	private final Socket socket;

	public SocketInputStream(Socket socket, InputStream in) {
		super(in);
		this.socket = socket;
	}

	/**
	 * The socket is closed in finally, so the connection is released even when closing the wrapped
	 * stream throws.
	 */
	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			socket.close();
		}
	}
}
