/*
 * Drives the ICAP client against local servers. A stub server answers 204 for content without its
 * marker and 200 with an infection header for content containing the marker, and it counts the
 * scans it receives. The server's file check is pointed at the same stub through its settings. Two
 * cases use raw sockets: one server replies to OPTIONS but then stays silent, which must end in a
 * read failure. A port with no listener must raise ConnectException.
 */
package com.ibm.tivoli.maximo.antivirus.impl.icap.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.ibm.tivoli.maximo.oslc.OslcUtils;

import local.stubs.IcapStubServer;
import psdi.server.FreshServer;
import psdi.util.MXApplicationException;

/** ICAP scan against a local ICAP server: 204 for clean content, 200 with the infection for a marked file. */
public class GenericPersistentClientTest {

	/**
	 * A new client per call, aimed at the loopback address on the given port.
	 */
	private static GenericPersistentClient client(int port) {
		GenericPersistentClient c = new GenericPersistentClient();
		c.setServerhostname("127.0.0.1");
		c.setDefaultPort(port);
		return c;
	}

	@Test
	public void scanAnswers204ForCleanAnd200ForInfectedContent() throws Exception {
		try (IcapStubServer icap = new IcapStubServer("STUB-VIRUS-MARKER")) {
			// 10000 zero bytes contain no marker, so the stub treats them as clean.
			byte[] clean = new byte[10000];
			GenericClientResponse r = client(icap.getPort()).askServerPersistent(new ByteArrayInputStream(clean));
			assertEquals(GenericClientResponse.STATUS_CODES.SUCCEED, r.getStatus());
			assertEquals(204, r.getICAPStatusCode());
			// A 204 reply has no body, so there is no stream.
			assertNull(r.getStream());

			GenericClientResponse infected = client(icap.getPort())
					.askServerPersistent(new ByteArrayInputStream("x STUB-VIRUS-MARKER y".getBytes(StandardCharsets.ISO_8859_1)), 8);
			assertEquals(200, infected.getICAPStatusCode());
			assertEquals("Type=0; Resolution=2; Threat=Stub-Test-Signature;", infected.getHeaderField("X-Infection-Found"));
			assertNotNull(infected.getStream());
			// One scan for each of the two askServerPersistent calls above.
			assertEquals(2, icap.getScanCount());
		}
	}

	/** The server's file check (OslcUtils.fileVirusScanner, settings mxe.doclink.*) passes clean content and refuses a marked file. */
	@Test
	public void serversFileCheckRefusesAnInfectedFile() throws Exception {
		try (IcapStubServer icap = new IcapStubServer("STUB-VIRUS-MARKER")) {
			// These settings switch scanning on and point it at the stub's port.
			FreshServer.start("mxe.doclink.isVirusScanEnabled=true", "mxe.doclink.VirusScannerIPAddress=127.0.0.1",
					"mxe.doclink.VirusScannerPort=" + icap.getPort());
			OslcUtils.fileVirusScanner("clean.txt", new ByteArrayInputStream(new byte[5000]));
			try {
				OslcUtils.fileVirusScanner("bad.txt", new ByteArrayInputStream("x STUB-VIRUS-MARKER y".getBytes(StandardCharsets.ISO_8859_1)));
				fail("infected file accepted");
			} catch (MXApplicationException e) {
				assertEquals("fileaffectedwithvirus", e.getErrorKey());
			}
			// Both the clean and the marked file reached the stub.
			assertEquals(2, icap.getScanCount());
		} finally {
			// Stopping in finally shuts the server down even when an assertion fails.
			FreshServer.stop();
		}
	}

	/** A server that answers OPTIONS but never RESPMOD gives a read failure once the first read timeout passes. */
	@Test(timeout = 20000)
	public void silentServerIsAReadFailureAfterTheFirstReadTimeout() throws Exception {
		// Port 0 lets the system choose a free port.
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					// A bare 200 with no headers answers OPTIONS; the loop then drains input until
					// the client closes and never replies to RESPMOD.
					s.getOutputStream().write("ICAP/1.0 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					while (s.getInputStream().read() >= 0) {
					}
				} catch (IOException e) {
				}
			}).start();
			GenericPersistentClient c = client(server.getLocalPort());
			// 500 ms before the first read gives up; the test's own 20 s timeout catches a client
			// that hangs.
			c.setFirstReadTimeout(500);
			assertEquals(GenericClientResponse.STATUS_CODES.READ_FAIL, c.askServerPersistent(new ByteArrayInputStream(new byte[10])).getStatus());
		}
	}

	@Test(expected = ConnectException.class)
	public void noServerIsAConnectError() throws Exception {
		int port;
		// The socket is bound only to learn a free port and is closed at once, leaving nothing
		// listening there.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		client(port).askServerPersistent(new ByteArrayInputStream(new byte[1]));
	}
}
