/*
 * Wraps one call to BIMClassification.parse with the UniFormat factory. execute must run before
 * getRootClass, which returns null until then.
 */
package psdi.app.bim.parser.cobie;

import psdi.app.bim.loader.ProgressLogger;

/** Reads a UniFormat table file (see BIMClassification for its form). */
public class UniFormatParser {
	private final ProgressLogger<BIMClassification> logger;
	private final String fileName;
	private UniFormat rootClass;

	public UniFormatParser(ProgressLogger<BIMClassification> logger, String fileName) {
		this.logger = logger;
		this.fileName = fileName;
	}

	public void execute() {
		rootClass = BIMClassification.parse(logger, fileName, UniFormat::new);
	}

	public UniFormat getRootClass() {
		return rootClass;
	}
}
