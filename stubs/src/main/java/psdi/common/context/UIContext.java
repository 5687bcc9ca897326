// Stand-in for the web UI framework's per-request context: there is no UI request on this server.
package psdi.common.context;

public class UIContext {
	public static UIContext getCurrentContext() {
		return null;
	}

	public Object getWebClientSession() {
		return null;
	}
}
