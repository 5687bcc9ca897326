package com.ibm.tivoli.maximo.antivirus.impl.icap.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import local.stubs.IcapStubServer;

/** ICAP scan against a local ICAP server: 204 for clean content, 200 with the infection for a marked file. */
public class GenericPersistentClientTest {

	private static GenericPersistentClient client(int port) {
		GenericPersistentClient c = new GenericPersistentClient();
		c.setServerhostname("127.0.0.1");
		c.setDefaultPort(port);
		return c;
	}

	@Test
	public void scanAnswers204ForCleanAnd200ForInfectedContent() throws Exception {
		try (IcapStubServer icap = new IcapStubServer("STUB-VIRUS-MARKER")) {
			byte[] clean = new byte[10000];
			GenericClientResponse r = client(icap.getPort()).askServerPersistent(new ByteArrayInputStream(clean));
			assertEquals(GenericClientResponse.STATUS_CODES.SUCCEED, r.getStatus());
			assertEquals(204, r.getICAPStatusCode());
			assertNull(r.getStream());

			GenericClientResponse infected = client(icap.getPort())
					.askServerPersistent(new ByteArrayInputStream("x STUB-VIRUS-MARKER y".getBytes(StandardCharsets.ISO_8859_1)), 8);
			assertEquals(200, infected.getICAPStatusCode());
			assertEquals("Type=0; Resolution=2; Threat=Stub-Test-Signature;", infected.getHeaderField("X-Infection-Found"));
			assertNotNull(infected.getStream());
			assertEquals(2, icap.getScanCount());
		}
	}

	@Test(expected = ConnectException.class)
	public void noServerIsAConnectError() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		client(port).askServerPersistent(new ByteArrayInputStream(new byte[1]));
	}
}
