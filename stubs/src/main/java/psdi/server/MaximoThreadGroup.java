// Stand-in for the server framework's thread group of server threads.
package psdi.server;

public class MaximoThreadGroup extends ThreadGroup {
	private static final MaximoThreadGroup GROUP = new MaximoThreadGroup();

	private MaximoThreadGroup() {
		super("MAXIMO");
	}

	public static MaximoThreadGroup getMXThreadGroup() {
		return GROUP;
	}
}
