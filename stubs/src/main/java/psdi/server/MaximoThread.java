// Stand-in for the server framework's server thread: runs in the server's thread group and can be marked for shutdown.
package psdi.server;

public class MaximoThread extends Thread {
	private volatile boolean shutdown;

	public MaximoThread(String name) {
		super(MaximoThreadGroup.getMXThreadGroup(), name);
		setDaemon(true);
	}

	public MaximoThread(Runnable target, String name) {
		super(MaximoThreadGroup.getMXThreadGroup(), target, name);
		setDaemon(true);
	}

	public void markShutdown() {
		shutdown = true;
	}

	public boolean isShutdown() {
		return shutdown;
	}
}
