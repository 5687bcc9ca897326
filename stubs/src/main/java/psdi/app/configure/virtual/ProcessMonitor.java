// Stand-in for the server framework's long-running process monitor: the completion states a monitored process reports.
package psdi.app.configure.virtual;

public class ProcessMonitor {
	public static final int PROCESS_NOTSTARTED = 0;
	public static final int PROCESS_RUNNING = 1;
	public static final int PROCESS_SUCCESS = 2;
	public static final int PROCESS_ERROR = 3;
}
