package com.ibm.tivoli.maximo.antivirus.impl.icap.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.ChunkedInputStream;

/**
 * Proxy class for Persistent connections
 */

public class GenericPersistentClient {
	private String serverhostname = new String();
	private int defaultPort = -1;

	public int getDefaultPort() {
		return defaultPort;
	}

	public void setDefaultPort(int defaultPort) {
		this.defaultPort = defaultPort;
	}

	public String getServerhostname() {
		return serverhostname;
	}

	public void setServerhostname(String serverhostname) {
		this.serverhostname = serverhostname;
	}

	/**
	 * Not read anywhere in this class.
	 */
	static final int timeoutKeepAlive = 700;

	private int timeoutFirstRead = 3000;

	private int timeoutSecondRead = 3000;

	public int getFirstReadTimeout() {
		return timeoutFirstRead;
	}

	public int getSecondReadTimeout() {
		return timeoutSecondRead;
	}

	public void setFirstReadTimeout(int i) {
		timeoutFirstRead = i;
	}

	public void setSecondReadTimeout(int i) {
		timeoutSecondRead = i;
	}

	private Socket openServer() throws ConnectException {
		String excmsg = "";
		IOException exclast = null;
		if (serverhostname != null) {
			try {
				Socket socket = new Socket(serverhostname, defaultPort);
				return socket;
			} catch (UnknownHostException e) {
				excmsg = "unknown host";
				exclast = e;
			} catch (IOException e) {
				excmsg = "unexpected server error";
				exclast = e;
			}
		}
		if (exclast instanceof ConnectException)
			throw (ConnectException) exclast;
		else
			throw new ConnectException(excmsg);
	}

	/**
	 * Sends the data to the ICAP server and reads the response header.
	 * 
	 * @param data
	 *            content of file
	 * @param chunkSize
	 *            size of the chunks the data is sent in
	 * @throws ConnectException
	 *             server connect fault
	 * @return a valid client Response
	 */
	public GenericClientResponse askServerPersistent(InputStream data,int chunkSize) throws IOException,
			ConnectException {
		// Open connect to server.
		Socket socket;
		InputStream sis = null;

		try {
			socket = openServer();
		} catch (ConnectException exc) {
			throw exc;
		}
		
		// Extract readers and writers
		// Send all data in chunked mode.
		String retstring;
		LineInputStream lis;
		try {
			OutputStream sos = socket.getOutputStream();
			// This null check runs after getOutputStream has already been called on the socket.
			if (socket != null) {
				if (socket.isConnected()) {
					String optionsRequest = "OPTIONS icap://"
							+ socket.getInetAddress().getHostAddress() + ":"
							+ socket.getPort() + "/SYMCScanResp-AV ICAP/1.0\r\n\r\n";
					byte[] headerBytes = optionsRequest.getBytes();
					sos.write(headerBytes);

					InputStream optionsReplyStream = socket.getInputStream();
					BufferedReader optionsReplyReader = new BufferedReader(
							new InputStreamReader(optionsReplyStream));
					// The OPTIONS reply header is consumed up to its empty line before the
					// RESPMOD request goes out on the same connection.
					String optionsLine;
					while ((optionsLine = optionsReplyReader.readLine()) != null
							&& optionsLine.length() > 0) {
					}
				}
			}

				byte[] headerBytes = Header.getHeader(null, null,
						socket.getInetAddress().getHostAddress(), socket
								.getPort(), Policy.DEFAULT, "RESPMOD", null,
						false, false);
				sos.write(headerBytes);
	
			 boolean firstSend=false;
			    byte[] readBuf=new byte[chunkSize];
			    if(data!=null){
			    	// Sending stops early once the server has bytes waiting, so a reply sent
			    	// before the whole file arrives is not blocked by further writes.
			    	while(socket.getInputStream().available()<=0){	

					        int rdlen=0;
					        rdlen= data.read(readBuf,0,chunkSize);
					        if (rdlen < 0) {
					              break;
					        }
					        if (rdlen > 0) {
					           // begin a new chunk with new line separator (RFC 3507, ABNF:
					                // header-crlf chunk chunk-data-crlf).
					                String chunkSeparator="\r\n";
									byte[] chunkSeparatorBytes = chunkSeparator.getBytes();
									// Every chunk after the first is preceded by the CRLF that
									// closes the previous chunk's data.
									if (firstSend) {
										sos.write(chunkSeparatorBytes);
					                }
					                firstSend=true;
					               // Chunk size is written in hex, so a 4096-byte read is sent as
					               // "1000".
					               String chunkSizeLine=Long.toHexString(rdlen) + "\r\n";
					        		byte[] chunkSizeBytes = chunkSizeLine
					        				.getBytes();
					        		sos.write(chunkSizeBytes);
					                sos.write(readBuf, 0, rdlen);
					   }
				        
				 }
			    }
			   // end stream with a zero-length chunk and an empty header (RFC 3507,
			    // ABNF: last-chunk header-crlf).
			    // The last CRLF serve to close the zero-length chunk (RFC 2616).
			    byte[] endOfFileBytes = "\r\n0\r\n\r\n".getBytes();
	            sos.write(endOfFileBytes);
			    sos.flush();
				 retstring=null;
		 	     lis=null; 
		
//			Detect broken channel on write operation
		} catch (SocketException exc) {
			closeServer(socket);
			return new GenericClientResponse(
					GenericClientResponse.STATUS_CODES.WRITE_FAIL, null, null);
		} catch (IOException exc) {
			closeServer(socket);
			return new GenericClientResponse(
					GenericClientResponse.STATUS_CODES.WRITE_FAIL, null, null);
		} catch (Exception exc) {
			closeServer(socket);
			return new GenericClientResponse(
					GenericClientResponse.STATUS_CODES.WRITE_FAIL, null, null);
		}

		// Read response : split to header and body...
				try {
					sis = socket.getInputStream();
					StringBuilder sb = new StringBuilder();
					try {
						socket.setSoTimeout(timeoutFirstRead);
						lis = new LineInputStream(sis);
						byte[] inbytes = null;
						// read the ICAP answer header line by line.
						while ((inbytes = lis.readLineBytes(7000)) != null) {
							// An empty line ends the ICAP header; its terminator is appended so
							// the text can end in CRLF CRLF.
							if (inbytes.length == 0) { // empty line is start of part of
														// HTTP header response.
								byte[] term = lis.readLineTerminatorBytes();
								sb.append(new String(term));
								break;
							}
							try {
								// After the first header line, the second read timeout applies to
								// the rest.
								socket.setSoTimeout(timeoutSecondRead);
							} catch (IOException _io) {
							}
							String ns = new String(inbytes);
							sb.append(ns);
							sb.append("\r\n");
						}
					} finally {
						// Whatever was collected is kept even when the read throws, so the catch
						// blocks can test it.
						retstring = sb.toString();
					}
				} catch (SocketException exc) {
					// Keep the collected response if the header is complete,
					// otherwise report a read failure.
					if (retstring.indexOf("\r\n\r\n") < 0) {
						closeServer(socket);
						return new GenericClientResponse(
								GenericClientResponse.STATUS_CODES.READ_FAIL,
								null, null);
					}
				} catch (IOException exc) {
					if (retstring.indexOf("\r\n\r\n") < 0) {
						closeServer(socket);
						return new GenericClientResponse(
								GenericClientResponse.STATUS_CODES.READ_FAIL,
								null, null);
					}
				}

				if (retstring.length() == 0) {
					closeServer(socket);
					return new GenericClientResponse(
							GenericClientResponse.STATUS_CODES.NULL_RESPONSE, null,
							null);
						}

				// Check whether the whole header was collected.
				int idxEndOfHeaders = retstring.indexOf("\r\n\r\n");
				// A header boundary at index 0 or missing counts as incomplete.
				if (idxEndOfHeaders <= 0) {
					closeServer(socket);
					return new GenericClientResponse(
							GenericClientResponse.STATUS_CODES.INCOMPLETE_RESPONSE,
							null, null);
							}

				Matcher encapsulated = Pattern.compile(
						"Encapsulated:.*res-body=(\\d+).*").matcher(retstring);

				SocketInputStream stream;
				// With 204 allowed and cleaned content not allowed, no body stream is built even
				// if res-body is present.
				if (!_allowCleanedContent && _allow204) {
					stream = null;
				} else {
					if (encapsulated.find()) {
						// res-body is the byte offset of the body within the encapsulated part,
						// and that many bytes are skipped before chunked decoding.
						int skip = Integer.parseInt(encapsulated.group(1));
						sis.skip(skip);
						// return chunked stream from socketIn stream...
						stream = new SocketInputStream(socket, new ChunkedInputStream(
								sis));
					} else {
						// encapsulated field not found
						stream = null;
					}
				}

				GenericClientResponse retval = new GenericClientResponse(
						GenericClientResponse.STATUS_CODES.SUCCEED, retstring, stream);
				if (stream == null) {
					lis.close();
					closeServer(socket);
				}
				return retval;
    }

	public void closeServer(Socket aSocket) {
		if (aSocket == null)
			return;
		try {
			aSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only the local parameter is cleared; the caller's reference is unchanged.
		aSocket = null;
	}

	private int _chunkSize = 4096;

	public void setChunkSize(int chunkSize) {
		this._chunkSize = chunkSize;
	}

	private boolean _allowCleanedContent = false;

	public void setAllowCleanedContent() {
		_allowCleanedContent = true;
	}

	private boolean _allow204 = false;

	public void setAllow204() {
		_allow204 = true;
	}

	public GenericClientResponse askServerPersistent(InputStream data)
			throws IOException {
		// Uses the chunk size set through setChunkSize; it defaults to 4096 if never set.
		return askServerPersistent(data, _chunkSize);
	}
}
