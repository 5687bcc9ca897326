package psdi.tools;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ToolClient posts a command to a server's tool path and prints the answer. */
public class ToolClientTest {
	private Server server;
	private int port;
	private PrintStream oldOut;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();

	/** The server end of the tool path, as far as the client's exchange needs: it answers with what it was sent. */
	public static class ToolPath extends HttpServlet {
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			ObjectInputStream in = new ObjectInputStream(req.getInputStream());
			String user = in.readUTF();
			in.readUTF();
			String tenant = in.readUTF();
			String command = in.readUTF();
			in.readUTF();
			Object[] params;
			try {
				params = (Object[]) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
			ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
			out.writeInt(1);
			out.writeInt(1);
			out.writeObject(command + " by " + user + " (tenant " + tenant + ") with " + Arrays.toString(params));
			out.flush();
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/mbo");
		context.addServlet(new ServletHolder(new ToolPath()), "/toolclient");
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		oldOut = System.out;
		System.setOut(new PrintStream(console, true));
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(oldOut);
		server.stop();
	}

	@Test
	public void printsTheServersAnswerToTheCommand() {
		new ToolClient().execute(new String[] { "-hostname", "localhost", "-port", String.valueOf(port), "-username", "wilson",
			"-password", "wilson", "-command", "reloadcache", "MAXPROP" });
		assertTrue(console.toString(), console.toString().contains("reloadcache by wilson (tenant -1) with [MAXPROP]"));
	}
}
