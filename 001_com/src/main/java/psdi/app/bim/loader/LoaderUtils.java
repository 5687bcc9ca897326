package psdi.app.bim.loader;

import java.util.Locale;

import psdi.app.bim.parser.cobie.ItemFACILITY;

/** Base of the model loaders: the process they work for, its logger and options, and text helpers. */
public class LoaderUtils<LoaderType extends ModelProcessIntf> {
	private final LoaderType _loader;
	protected ProgressLogger<ItemFACILITY> _logger;
	protected final ModelLoaderOptions _options;

	public LoaderUtils(LoaderType loader) {
		_loader = loader;
		// The logger and options are taken once, when the loader is built.
		_logger = loader.getLogger();
		_options = loader.getOptions();
	}

	public LoaderType getLoader() {
		return _loader;
	}

	/** Logs an exception of an item of the page. */
	protected void logException(psdi.app.bim.parser.cobie.Page page, psdi.app.bim.parser.cobie.Item item, Throwable t) {
		_logger.exception(page.getPageName(), item == null ? "" : item.getName(), t);
	}

	/** The text of an exception for a log line: its message, or its class when it has none. */
	public static String messageFromException(Throwable t) {
		String message = t.getMessage();
		// An empty message counts as none: the exception's toString is used.
		return message == null || message.length() == 0 ? t.toString() : message;
	}

	/** True for a value that is not an Internet e-mail address (no name@domain.tld). */
	public static boolean isNotInternetEmail(String email) {
		return email == null || !email.trim().toLowerCase(Locale.ROOT).matches("[^@\\s]+@[^@\\s]+\\.[a-z]{2,}");
	}

	/** A value that is not null, not blank and not the COBie "n/a". */
	public static boolean valueHasContent(String value) {
		// "  N/A " has no content, nor has "   ".
		return value != null && value.trim().length() > 0 && !value.trim().equalsIgnoreCase("n/a");
	}
}
