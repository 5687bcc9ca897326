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
		this(0);
	}

	/** Listens on the given loopback port. */
	public MailSink(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "mail-sink");
		t.setDaemon(true);
		t.start();
	}

	/** Listens where the shipped settings point (mail.smtp.port, 2525) or on the port given, and prints each mail it receives. */
	public static void main(String[] args) throws Exception {
		MailSink sink = new MailSink(Integer.parseInt(args.length > 0 ? args[0] : "2525"));
		System.out.println("Mail sink listening on 127.0.0.1:" + sink.getPort());
		for (int shown = 0;; Thread.sleep(500)) {
			while (shown < sink.getMessages().size()) {
				System.out.println(sink.getMessages().get(shown++));
			}
		}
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
						// Any other command, even an unknown one, gets 250 here, where a mail
						// server would refuse it with 500.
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
