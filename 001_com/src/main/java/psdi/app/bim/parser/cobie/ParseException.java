package psdi.app.bim.parser.cobie;

/** A COBie file could not be read. */
public class ParseException extends Exception {
	public ParseException(String message, Throwable cause) {
		// The cause keeps the underlying failure for the caller to report.
		super(message, cause);
	}
}
