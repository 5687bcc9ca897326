// Stand-in for an outside ICAP antivirus server (RFC 3507), listening on loopback: answers OPTIONS with 200, and RESPMOD
// with 204 for clean content, or with 200 and X-Infection-Found when the chunked body contains the marker text.
package local.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class IcapStubServer implements AutoCloseable {
	private final ServerSocket server;
	private final String marker;
	private volatile int scans;

	/** Starts on a free loopback port; content containing the marker counts as infected. */
	public IcapStubServer(String marker) throws IOException {
		this(0, marker, true);
	}

	/** Starts on the given loopback port (0: a free one), serving from a daemon thread or from a thread that keeps the JVM up. */
	public IcapStubServer(int port, String marker, boolean daemon) throws IOException {
		this.marker = marker;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "icap-stub");
		t.setDaemon(daemon);
		t.start();
	}

	/** [port [marker]]: by default where mxe.doclink.VirusScannerIPAddress/VirusScannerPort point; content holding the
	 * marker (by default the standard antivirus test string) counts as infected. */
	public static void main(String[] args) throws IOException {
		String eicar = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
		IcapStubServer s = new IcapStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 1344, args.length > 1 ? args[1] : eicar, false);
		System.out.println("virus scanner on 127.0.0.1:" + s.getPort());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public int getScanCount() {
		return scans;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				handle(s.getInputStream(), s.getOutputStream());
			} catch (IOException e) {
				// closed or client gone: take the next connection
			}
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c < 0 && b.size() == 0 ? null : b.toString("ISO-8859-1");
	}

	private void handle(InputStream in, OutputStream out) throws IOException {
		String request;
		while ((request = line(in)) != null) {
			if (request.isEmpty()) {
				continue;
			}
			String l;
			int resBody = -1;
			while ((l = line(in)) != null && !l.isEmpty()) {
				if (l.startsWith("Encapsulated:") && l.contains("res-body=")) {
					resBody = Integer.parseInt(l.replaceAll(".*res-body=(\\d+).*", "$1"));
				}
			}
			if (request.startsWith("OPTIONS")) {
				// Sends no Methods or ISTag header, though RFC 3507 requires both in an OPTIONS
				// reply.
				out.write("ICAP/1.0 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				continue;
			}
			for (int i = 0; i < resBody; i++) {
				in.read();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String size;
			while ((size = line(in)) != null) {
				if (size.isEmpty()) {
					continue;
				}
				int n = Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					line(in);
					break;
				}
				for (int i = 0; i < n; i++) {
					body.write(in.read());
				}
			}
			scans++;
			String content = body.toString("ISO-8859-1");
			String answer;
			if (content.contains(marker)) {
				String httpHdr = "HTTP/1.1 403 Forbidden\r\n\r\n";
				String text = "infected";
				answer = "ICAP/1.0 200 OK\r\nISTag: \"stub\"\r\nX-Infection-Found: Type=0; Resolution=2; Threat=Stub-Test-Signature;\r\n"
						+ "Encapsulated: res-hdr=0, res-body=" + httpHdr.length() + "\r\n\r\n" + httpHdr
						+ Integer.toHexString(text.length()) + "\r\n" + text + "\r\n0\r\n\r\n";
			} else {
				// Sent whether or not the request carried Allow: 204, which RFC 3507 requires
				// before a 204 outside a preview.
				answer = "ICAP/1.0 204 No Content\r\nISTag: \"stub\"\r\nEncapsulated: null-body=0\r\n\r\n";
			}
			out.write(answer.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			return;
		}
	}

	public void close() throws IOException {
		server.close();
	}
}
