package psdi.app.bim.loader;

import psdi.app.bim.parser.cobie.Page;

/** Loads (or only checks) the items of one COBie page into the database; both return the number of items done. */
public interface Loader {
	int loadPage(Page page);

	/**
	 * Checks the page without writing to the database; returns the number of items checked.
	 */
	int validatePage(Page page);
}
