// Stand-in for the framework's client session to a running server.
package psdi.util;

public abstract class MXSession {
	public abstract void disconnect() throws MXException;
}
