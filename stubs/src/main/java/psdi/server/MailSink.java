// Stand-in for an outside mail server: a local SMTP sink on loopback that keeps the messages it receives.
package psdi.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MailSink implements AutoCloseable {
	private final ServerSocket server;
	private final List<String> messages = new CopyOnWriteArrayList<String>();

	/** Listens on a free loopback port. */
	public MailSink() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "mail-sink");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The messages received so far: headers and body, as sent. */
	public List<String> getMessages() {
		return messages;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
				reply(out, "220 localhost");
				String line;
				while ((line = in.readLine()) != null) {
					if (line.toUpperCase().startsWith("DATA")) {
						reply(out, "354 go on");
						StringBuilder msg = new StringBuilder();
						while ((line = in.readLine()) != null && !line.equals(".")) {
							msg.append(line.startsWith("..") ? line.substring(1) : line).append('\n');
						}
						messages.add(msg.toString());
						reply(out, "250 kept");
					} else if (line.toUpperCase().startsWith("QUIT")) {
						reply(out, "221 bye");
						break;
					} else {
						reply(out, "250 ok");
					}
				}
			} catch (IOException e) {
				// closed, or a client went away
			}
		}
	}

	private static void reply(Writer out, String text) throws IOException {
		out.write(text + "\r\n");
		out.flush();
	}

	public void close() throws IOException {
		server.close();
	}
}
