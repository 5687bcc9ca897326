package psdi.tools;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Log of the XML tools: messages go to <name>.log in the working directory (appended; opened again after close).
 */
public class Logger {

	private final String name;
	private PrintWriter out;

	public Logger(String name) {
		this.name = name;
	}

	/**
	 * The file is opened on first use, so a message after close() opens it again in append mode.
	 * When it cannot be opened, messages go to standard error.
	 */
	private PrintWriter out() {
		if (out == null) {
			try {
				out = new PrintWriter(new FileWriter(name + ".log", true));
			} catch (IOException e) {
				System.err.println(name + ": cannot open log: " + e.getMessage());
				out = new PrintWriter(System.err);
			}
		}
		return out;
	}

	public void showMsg(String msg) {
		out().println(msg);
	}

	public void showTime(String prefix) {
		out().println(prefix + new Date());
	}

	public void close() {
		if (out != null) {
			// Cleared so that the next message reopens the file.
			out.close();
			out = null;
		}
	}
}
