/*
 * Wraps one call to BIMClassification.parse with the OmniClass factory. execute must run before
 * getRootClass, which returns null until then.
 */
package psdi.app.bim.parser.cobie;

import psdi.app.bim.loader.ProgressLogger;

/** Reads a OmniClass table file (see BIMClassification for its form). */
public class OmniClassParser {
	private final ProgressLogger<BIMClassification> logger;
	private final String fileName;
	private OmniClass rootClass;

	public OmniClassParser(ProgressLogger<BIMClassification> logger, String fileName) {
		this.logger = logger;
		this.fileName = fileName;
	}

	public void execute() {
		rootClass = BIMClassification.parse(logger, fileName, OmniClass::new);
	}

	public OmniClass getRootClass() {
		return rootClass;
	}
}
