package psdi.app.bim.loader;

/** The default classification (a CLASSSTRUCTUREID) the site's BIM configuration gives one COBie object type. */
public class Mapping {
	private final String key;
	private final String classification;

	/**
	 * The owner is not kept; a mapping holds only its key and classification.
	 */
	public Mapping(ClassificationMgr owner, String key, String classification) {
		this.key = key;
		this.classification = classification;
	}

	public String getKey() {
		return key;
	}

	public String getClassification() {
		return classification;
	}
}
