package psdi.app.bim.loader;

import psdi.app.bim.parser.cobie.ItemBase;
import psdi.app.bim.parser.cobie.ItemFACILITY;

/** Follows the writing of an export file: each row written counts as an item processed on the export's logger. */
public class ExportTracker {
	private final ProgressLogger<ItemFACILITY> logger;

	/** The tracker of the export; logger null takes the export's own logger. */
	public ExportTracker(ModelExporter exporter, ProgressLogger<ItemFACILITY> logger) {
		// A tracker made with no logger needs an exporter.
		this.logger = logger != null ? logger : exporter.getLogger();
	}

	public void rowWritten(String pageName, ItemBase item) {
		// Every row counts as one item, whatever its page.
		logger.itemProcessed();
	}
}
