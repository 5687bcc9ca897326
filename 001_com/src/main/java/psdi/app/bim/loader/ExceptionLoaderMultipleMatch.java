package psdi.app.bim.loader;

/** More than one record matched an item; the reason code says by what (1 model id, 2 name or key). */
public class ExceptionLoaderMultipleMatch extends Exception {
	private final int reason;

	public ExceptionLoaderMultipleMatch(int reason) {
		// E.g. reason 2 gives the message "multiple-match-2".
		super("multiple-match-" + reason);
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}
}
