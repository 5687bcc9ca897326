/*
 * A fresh server starts with the named cache factory, together with an embedded Jetty that serves
 * ToolClientServlet at /mbo/toolclient on a free local port. System.out and System.err both go
 * into one buffer so that ToolClient's printed output can be searched. The tests cover a
 * successful cache reload, refusals for a wrong password and an unknown command, and an answer
 * carrying an object of an unexpected class. A final test covers the -ssl option producing an
 * https address.
 */
package psdi.tools;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;
import psdi.servlet.ToolClientServlet;

/** ToolClient posts a command to the started server's tool path (/mbo/toolclient, as web.xml maps it) and prints the answer. */
public class ToolClientTest {
	private Server jetty;
	private int port;
	private PrintStream oldOut;
	private PrintStream oldErr;
	/**
	 * Both output streams write here, so messages appear in the order they were printed.
	 */
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		FreshServer.start("mxe.server.caches=psdi.mbo.MaximoDDFactory");
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		// No port is set, so the connector binds a free port on the loopback address; it is read
		// back after start.
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(ToolClientServlet.class, "/mbo/toolclient");
		jetty.setHandler(context);
		jetty.start();
		port = connector.getLocalPort();
		// Kept so that tearDown restores the console first, before stopping Jetty and the server.
		oldOut = System.out;
		oldErr = System.err;
		System.setOut(new PrintStream(console, true));
		// System.out already points at the buffer, so errors land in the same place.
		System.setErr(System.out);
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(oldOut);
		System.setErr(oldErr);
		jetty.stop();
		FreshServer.stop();
	}

	/**
	 * Clears the buffer first, so each call returns only the output of its own command.
	 */
	private String run(String password, String command) {
		console.reset();
		new ToolClient().execute(new String[] { "-hostname", "127.0.0.1", "-port", String.valueOf(port), "-username", "maxadmin",
			"-password", password, "-command", command, "MAXIMODD" });
		return console.toString();
	}

	@Test
	public void reloadcacheIsAnsweredByTheServerAndAWrongPasswordOrCommandRefused() {
		String out = run("maxadmin", "reloadcache");
		assertTrue(out, out.contains("Cache MAXIMODD reloaded on server MXServer."));
		out = run("wrong", "reloadcache");
		assertTrue(out, out.contains("Failed to perform: details:User maxadmin could not be signed in") && !out.contains("reloaded"));
		out = run("maxadmin", "dance");
		assertTrue(out, out.contains("Failed to perform: details:Unknown command: dance"));
	}

	/** An answer holding an object of a class tool answers do not carry is refused, not read. */
	@Test
	public void answerOfAnotherClassIsNotRead() throws Exception {
		// A JDK HttpServer on a free port takes the tool path and answers with two ints and then a
		// java.awt.Point. The client must report the failure without printing the Point's text.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mbo/toolclient", x -> {
			// A length of 0 sends the body chunked, so the handler can write any amount before
			// closing.
			x.sendResponseHeaders(200, 0);
			try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(x.getResponseBody())) {
				out.writeInt(1);
				out.writeInt(1);
				out.writeObject(new java.awt.Point(1, 2));
			}
		});
		server.start();
		try {
			new ToolClient().execute(new String[] { "-hostname", "127.0.0.1", "-port", String.valueOf(server.getAddress().getPort()),
				"-username", "maxadmin", "-password", "maxadmin", "-command", "reloadcache", "MAXIMODD" });
		} finally {
			// Stopped in finally with no delay, so a throwing client still frees the port.
			server.stop(0);
		}
		String out = console.toString();
		assertTrue(out, out.contains("Failed to run reloadcache") && !out.contains("java.awt.Point["));
	}

	@Test
	public void sslOptionConnectsOverHttps() {
		// Only the line announcing an https address is checked: the Jetty connector serves plain
		// HTTP, so the call itself is not expected to succeed.
		new ToolClient().execute(new String[] { "-hostname", "127.0.0.1", "-port", String.valueOf(port), "-username", "maxadmin",
			"-password", "maxadmin", "-ssl", "true", "-command", "reloadcache", "MAXIMODD" });
		String out = console.toString();
		assertTrue(out, out.contains("Invoking reloadcache through https://127.0.0.1:"));
	}
}
